/*
 * Lists the sub-sections with an editable summary for each. getView labels each row and points the
 * row's CommentsCustom at the sub-section id, type and row position. It then fills the text box
 * from getDesc. A TextWatcher copies each later change back into the same SubSectionsModel, so the
 * list in this adapter always holds the edited text.
 */
package com.zalranor.inspectionreporttool;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import helperClass.CommentsCustom;

import java.util.ArrayList;

/**
 * One row per sub-section: its name and its executive summary text. Every edit is stored at once
 * through SubSectionsModel.setComment; the mic returns its text as type "EXE" with the row index.
 */
public class ExecutiveSummaryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SubSectionsModel> subSections;

    public ExecutiveSummaryAdapter(Context context, ArrayList<SubSectionsModel> subSections) {
        this.context = context;
        this.subSections = subSections;
    }

    @Override
    public int getCount() {
        return subSections.size();
    }

    @Override
    public SubSectionsModel getItem(int position) {
        return subSections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids match rows only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row each time, so no text watcher is left on a reused row.
        View row = LayoutInflater.from(context).inflate(R.layout.executive_summary_row, parent, false);
        final SubSectionsModel model = subSections.get(position);
        TextView txtName = (TextView) row.findViewById(R.id.txtSubSectionName);
        // With no serial number only the name is shown; serial "2.1" and name "Hull" give "2.1
        // Hull".
        txtName.setText(model.getSerialNum() != null ? model.getSerialNum() + " " + model.getSectionName() : model.getSectionName());

        CommentsCustom commentsCustom = (CommentsCustom) row.findViewById(R.id.exeComments);
        commentsCustom.setRefRowId(model.getId());
        commentsCustom.setFileType("EXE");
        commentsCustom.setIndex(position);
        EditText edtComment = (EditText) commentsCustom.findViewById(R.id.comments);
        // The text is set before the watcher is added, so filling the box does not fire
        // afterTextChanged and write the model's own text back into it.
        edtComment.setText(model.getDesc());
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Storing the text in desc means a rebuilt row shows the latest edit, because
                // getView reads getDesc.
                model.setDesc(s.toString());
                model.setComment(s.toString());
            }
        });
        return row;
    }
}
