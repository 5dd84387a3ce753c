package com.zalranor.inspectionreporttool;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.giljulio.imagepicker.ui.ImagePickerActivity;
import com.giljulio.imagepicker.utils.ImageInternalFetcher;

import helperClass.CommentsCustom;
import helperClass.CustomGallery;
import helperClass.IdNameObject;

import java.text.DecimalFormat;
import java.util.ArrayList;

import renviVik.DefectListDAO;
import renviVik.SectionsListDAO;

/**
 * The questionnaire of one section: its questions (QuestionListAdapter) with a search box, the
 * section's comments and rating, and its images. With "IsValidation" = "YES" it lists what the
 * validation found missing in the section.
 */
public class SectionActivity extends AppCompatActivity implements TaskCompleted, GalleryAdapter.LoadImageSelectedCallback {
    /** The mic of a comment box (AudioRecorder) returns with this code. */
    private static final int SET_COMMENTS = 200;
    /** The attachments screen of a question. */
    private static final int FROM_QUESTION = 546;
    private static final int RESULT_IMAGE_PICKER = 9000;
    private static final int EDIT_IMAGE = 1;

    int sectionId;
    long secMainCommentId;
    SectionModel sectionModel;
    ArrayList<QuestionModel> questionList;
    ArrayList<RiskScoreModel> riskScoreList;
    ArrayList<IdNameObject> severityList;
    QuestionListAdapter questionListAdapter;
    ExpandableListView expListView;
    EditText edtSearch, edtSecComments;
    TextView txtSectionScore, txtValidation;
    CustomGallery gallery;
    GalleryAdapter galleryAdapter;
    ImageInternalFetcher imageFetcher;
    SectionsListDAO sectionsListDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.section_activity);
        Bundle b = getIntent().getExtras();
        String isValidation = "NO";
        if (b != null) {
            sectionId = b.getInt("SectionID");
            secMainCommentId = b.getLong("SecMainCommentId");
            if (b.getString("IsValidation") != null) {
                isValidation = b.getString("IsValidation");
            }
        }

        sectionsListDAO = new SectionsListDAO(this);
        sectionModel = sectionsListDAO.getSectionDetails(String.valueOf(sectionId));
        // The validation list does not pass the comment row's id; the section's own row has it.
        secMainCommentId = sectionModel.getSec_Main_Comm_Id();
        questionList = sectionsListDAO.getQuestionList(String.valueOf(sectionId));
        riskScoreList = sectionsListDAO.getScoreList();
        severityList = new DefectListDAO(this).fetchSeverityList("SVI");
        // Position 0 is the prompt: the adapter stores it as severity 0.
        severityList.add(0, new IdNameObject(-1, getString(R.string.q_select_severity)));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(sectionModel.getDesc());

        expListView = (ExpandableListView) findViewById(R.id.lvQuestions);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        txtSectionScore = (TextView) findViewById(R.id.txtSectionScore);
        txtValidation = (TextView) findViewById(R.id.txtValidation);

        View header = LayoutInflater.from(this).inflate(R.layout.section_activity_header, expListView, false);
        CommentsCustom secComments = (CommentsCustom) header.findViewById(R.id.secComments);
        secComments.setRefRowId(secMainCommentId);
        secComments.setFileType("SEC");
        edtSecComments = (EditText) secComments.findViewById(R.id.comments);
        edtSecComments.setText(sectionModel.getComments());
        edtSecComments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sectionModel.setComments(s.toString());
            }
        });

        imageFetcher = new ImageInternalFetcher(this, 200);
        gallery = (CustomGallery) header.findViewById(R.id.secGallery);
        galleryAdapter = new GalleryAdapter(this);
        galleryAdapter.setSelectedCallback(this);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first item adds images through the picker; any other opens the image
                // screen on it (its pager has no placeholder, hence position - 1).
                if (position == 0) {
                    startActivityForResult(new Intent(SectionActivity.this, ImagePickerActivity.class), RESULT_IMAGE_PICKER);
                } else {
                    Intent intent = new Intent(SectionActivity.this, EditImage.class);
                    intent.putExtra("PageName", "Section");
                    intent.putExtra("Position", position - 1);
                    intent.putExtra("secCommentId", secMainCommentId);
                    startActivityForResult(intent, EDIT_IMAGE);
                }
            }
        });
        expListView.addHeaderView(header);

        questionListAdapter = new QuestionListAdapter(this, questionList, riskScoreList, severityList,
                getSupportFragmentManager(), sectionId);
        expListView.setAdapter(questionListAdapter);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                questionListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        showSectionScore();

        if (isValidation.equals("YES")) {
            showMissing(b.getInt("NoSecComm"), b.getInt("QuesCount"), b.getInt("SecImgCount"), b.getInt("NoSecCImgComm"));
        } else {
            txtValidation.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Images may have been added or changed on the image screen.
        new AsyncTaskLoadFiles(galleryAdapter, this).execute(secMainCommentId);
    }

    /**
     * Lists what the validation found missing in this section, one line a count.
     */
    private void showMissing(int noSecComm, int quesCount, int secImgCount, int noSecImgComm) {
        StringBuilder text = new StringBuilder();
        if (noSecComm > 0) {
            text.append(getString(R.string.q_missing_sec_comment));
        }
        if (quesCount > 0) {
            text.append(text.length() > 0 ? "\n" : "").append(getString(R.string.q_missing_questions, quesCount));
        }
        if (secImgCount != 2) {
            text.append(text.length() > 0 ? "\n" : "").append(getString(R.string.q_missing_images, secImgCount));
        }
        if (noSecImgComm > 0) {
            text.append(text.length() > 0 ? "\n" : "").append(getString(R.string.q_missing_img_comments, noSecImgComm));
        }
        txtValidation.setText(text);
        txtValidation.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The section rating is the mean of the numeric risk codes of the scored questions, 0 when
     * none is scored. It is stored and shown.
     */
    public void setSectionScore() {
        double total = 0;
        int scored = 0;
        for (QuestionModel question : questionList) {
            RiskScoreModel score = findRiskScore(question.getRiskScoreId());
            if (score != null) {
                try {
                    total += Integer.parseInt(score.getCode());
                    scored++;
                } catch (NumberFormatException e) {
                    // A score without a number (e.g. not applicable) does not count.
                }
            }
        }
        sectionModel.setRisk_Rating(scored == 0 ? 0 : total / scored);
        showSectionScore();
    }

    /**
     * Shows the rating with the colour of the risk score of its rounded value; the plain divider
     * colour while no question is scored.
     */
    private void showSectionScore() {
        double rating = sectionModel.getRisk_Rating();
        txtSectionScore.setText(new DecimalFormat("0.##").format(rating));
        int colour = getResources().getColor(R.color.list_divider_bg);
        if (rating > 0) {
            for (RiskScoreModel score : riskScoreList) {
                if (String.valueOf(Math.round(rating)).equals(score.getCode())) {
                    colour = Color.parseColor(score.getColourCode());
                    break;
                }
            }
        }
        txtSectionScore.setBackgroundColor(colour);
    }

    private RiskScoreModel findRiskScore(Integer riskScoreId) {
        if (riskScoreId != null && riskScoreId != 0) {
            for (RiskScoreModel score : riskScoreList) {
                if (score.getId() != null && score.getId().intValue() == riskScoreId) {
                    return score;
                }
            }
        }
        return null;
    }

    @Override
    public void onTaskComplete(ArrayList<ImageModel> result) {
        galleryAdapter.clear();
        galleryAdapter.addAll(result);
    }

    @Override
    public void loadGalleryImage(Object resId, ImageView imageView) {
        imageFetcher.loadImage(resId, imageView);
    }

    @Override
    public void setPageText(int val) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FROM_QUESTION) {
            // The image count of the question may have changed.
            questionListAdapter.notifyDataSetChanged();
            return;
        }
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case SET_COMMENTS:
                Bundle bStr = data.getExtras();
                String comments = bStr.getString("Comments");
                String type = bStr.getString("Type");
                if ("QUES".equals(type)) {
                    questionListAdapter.getGroup(bStr.getInt("Index")).setComment(comments);
                    questionListAdapter.notifyDataSetChanged();
                } else if ("SEC".equals(type)) {
                    // The text watcher stores it.
                    edtSecComments.setText(comments);
                }
                break;
            case RESULT_IMAGE_PICKER:
                Parcelable[] uris = data.getParcelableArrayExtra("TAG_IMAGE_URI");
                if (uris != null && uris.length > 0) {
                    Intent intent = new Intent(this, EditImage.class);
                    intent.putExtra("PageName", "Section");
                    intent.putExtra("ParcelableURI", uris);
                    // With no image yet, -1 makes the image screen take the first two picked as
                    // the section images; otherwise it opens on the first new one.
                    intent.putExtra("Position", galleryAdapter.getCount() <= 1 ? -1 : galleryAdapter.getCount() - 1);
                    intent.putExtra("secCommentId", secMainCommentId);
                    startActivityForResult(intent, EDIT_IMAGE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
