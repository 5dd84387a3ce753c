/*
 * Lists the sub-sections of the section given by the "SectionID" extra, using
 * ExecutiveSummaryAdapter. A nonzero "CommentsError" extra shows a prompt to enter comments;
 * otherwise the prompt is hidden. When a comments screen returns with type "EXE", the list is
 * re-read from SubSectionListDAO and a new adapter replaces the old one.
 */
package com.zalranor.inspectionreporttool;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import renviVik.SectionsListDAO;
import renviVik.SubSectionListDAO;

public class ExecutiveSummary extends AppCompatActivity {

    TextView comment;
    ExecutiveSummaryAdapter executiveSummaryAdapter;
    ListView executiveSummaryView;
    String sectionName;
    int sectionId;
    private static final int SET_COMMENTS = 200;
    /**
     * Rows shown in the list; the list is replaced, not edited, when a comment result arrives.
     */
    ArrayList<SubSectionsModel> subSectionsList;
    SubSectionListDAO subSectionListDAO;
    SectionsListDAO sectionListDao;
    TextView txtSecionName;
    int exec_Count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.executive_summary_list);
        restoreActionBar();
        Bundle  bdle = getIntent().getExtras();

        // Without extras, sectionId and exec_Count stay 0, so the prompt is hidden and
        // sub-sections are fetched for id 0.
        if(bdle!=null){
            sectionName = bdle.getString("SectionName");
            sectionId = bdle.getInt("SectionID");
            exec_Count =  bdle.getInt("CommentsError");
        }

        executiveSummaryView = (ListView)findViewById(R.id.executiveSummaryView);
        comment = (TextView)findViewById(R.id.comment);

        if(exec_Count!=0) {
            comment.setText("Please enter comments for the below sub-sections");
        }else{
            comment.setVisibility(View.GONE);
        }


        subSectionListDAO = new SubSectionListDAO(this);
        subSectionsList =  subSectionListDAO.getSubSectionsList(sectionId);
        executiveSummaryAdapter = new ExecutiveSummaryAdapter(this,subSectionsList);
        executiveSummaryView.setAdapter(executiveSummaryAdapter);
    }

    /** Restore Action Bar */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Executive Summary");

    }

    /**
     * Only the Up (home) button is handled; it closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home){
            finish();
            return true;
        }else {
            return false;
        }
    }

    /**
     * For an "EXE" result, the comment is first set on the adapter item at "Index", then the list
     * is reloaded from the database, so the stored value is what shows afterwards. Other types and
     * cancelled results change nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case SET_COMMENTS:
                    Bundle bStr = data.getExtras();
                    String strComments =  bStr.getString("Comments");
                    String type =  bStr.getString("Type");

                    if (type.equals("EXE")) {
                        executiveSummaryAdapter.getItem(bStr.getInt("Index"))
                                .setComment(strComments);
                        subSectionsList =  subSectionListDAO.getSubSectionsList(sectionId);
                        executiveSummaryAdapter = new ExecutiveSummaryAdapter(this,subSectionsList);
                        executiveSummaryView.setAdapter(executiveSummaryAdapter);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;

            }
        }
    }
}
