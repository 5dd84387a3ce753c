/*
 * Robolectric test of answering questions in SectionActivity for section 20 of the imported test
 * data, plus static helpers that SectionRulesTest and SectionHistoryTest reuse. setUp imports the
 * data and makes AsyncTask work run inline on the calling thread. open builds the activity with
 * the extras the overview sends and idles the main looper. answerRow expands a question and builds
 * its answer row, and stored reads one value straight from the database, so each action in the UI
 * can be checked against what was saved without any explicit save step.
 */
package com.zalranor.inspectionreporttool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import renviVik.TestData;
import renviVik.dbHelper;

/** Answering a section's questions in SectionActivity. */
@RunWith(RobolectricTestRunner.class)
public class SectionActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.importExport(RuntimeEnvironment.getApplication());
        // With the inline executor, background work from the activity's AsyncTasks finishes during
        // the call that starts it, so idling the main looper is enough to see its results.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Opens the section as the inspection overview does. */
    static SectionActivity open(int sectionId, long secCommentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionActivity.class);
        intent.putExtra("SectionID", sectionId);
        intent.putExtra("SecMainCommentId", secCommentId);
        // IsValidation NO keeps the validation text hidden, as the test checks on txtValidation.
        intent.putExtra("IsValidation", "NO");
        intent.putExtra("NoSecComm", 0);
        intent.putExtra("QuesCount", 0);
        intent.putExtra("SecImgCount", 0);
        intent.putExtra("NoSecCImgComm", 0);
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
        // Runs work that setup posted, so the list is already filled when open returns.
        idle();
        return activity;
    }

    static void idle() {
        // Robolectric's paused main looper does not run posted tasks on its own; idle runs every
        // task that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answer row of a question, as the list shows it once the question is expanded. */
    static View answerRow(SectionActivity activity, int group) {
        ExpandableListView list = activity.findViewById(R.id.lvQuestions);
        list.expandGroup(group);
        idle();
        // Only child 0 is requested; passing null builds a new view, and the second idle runs
        // anything that binding posted.
        View row = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
        idle();
        return row;
    }

    /**
     * Opens a new helper on each call and returns the first column of the first row, or null when
     * no row matches or that column is NULL.
     */
    static String stored(String sql) {
        SQLiteDatabase db = new dbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Only works for views whose background is a ColorDrawable; any other background throws
     * ClassCastException.
     */
    static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void answeringAQuestionStoresEachChoiceAndRatesTheSection() {
        // Section 20 is paired with section comment row 61.
        SectionActivity activity = open(20, 61);
        TextView score = activity.findViewById(R.id.txtSectionScore);
        assertEquals("Hull and Deck", activity.getSupportActionBar().getTitle());
        assertEquals("2", score.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.txtValidation).getVisibility());

        View row = answerRow(activity, 0);
        TabLayout tabs = row.findViewById(R.id.sliding_tabs);
        assertEquals("Yes", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // Tab 1 picks the second answer, which is stored as answer id 2 straight away.
        tabs.getTabAt(1).view.performClick();
        assertEquals("2", stored("SELECT QUESTION_ANSWER_ID FROM INSP_QuestionsEntity WHERE ID = 201"));

        // Tapping txtThree stores score id 103 for question 201.
        row.findViewById(R.id.txtThree).performClick();
        assertEquals("103", stored("SELECT RISK_SCORE_ID FROM INSP_QuestionsEntity WHERE ID = 201"));
        // Both questions now score 3.
        assertEquals("3", stored("SELECT RISK_RATING FROM INSP_SEC_MainComments WHERE ID = 61"));
        assertEquals("3", score.getText().toString());
        assertEquals(0xFFF5A623, colour(score));

        Spinner severity = row.findViewById(R.id.spnSeverity);
        // The listener is invoked directly with position 2, which the activity stores as severity
        // id 12.
        severity.getOnItemSelectedListener().onItemSelected(severity, null, 2, 2);
        assertEquals("12", stored("SELECT SEVERITY_ID FROM INSP_QuestionsEntity WHERE ID = 201"));
        ((EditText) row.findViewById(R.id.comments)).setText("Hatch 3 leaks");
        assertEquals("Hatch 3 leaks", stored("SELECT COMMENT FROM INSP_QuestionsEntity WHERE ID = 201"));

        View textRow = answerRow(activity, 1);
        // Question 202 takes free text, so its row shows a text field instead of the answer tabs.
        assertEquals(View.GONE, textRow.findViewById(R.id.linViewPager).getVisibility());
        assertEquals(View.VISIBLE, textRow.findViewById(R.id.linTextEntry).getVisibility());
        ((EditText) textRow.findViewById(R.id.edtTextEntry)).setText("Coating renewed");
        assertEquals("Coating renewed", stored("SELECT FREE_TEXT_ANSWER FROM INSP_QuestionsEntity WHERE ID = 202"));

        ExpandableListView list = activity.findViewById(R.id.lvQuestions);
        // The section comment block is looked up inside the question list.
        EditText secComments = list.findViewById(R.id.secComments).findViewById(R.id.comments);
        assertEquals("Deck generally sound", secComments.getText().toString());
        secComments.setText("Deck sound, hatch 3 leaks");
        assertEquals("Deck sound, hatch 3 leaks", stored("SELECT COMMENTS FROM INSP_SEC_MainComments WHERE ID = 61"));
        // The placeholder, the two section images and the inspection's additional photo.
        assertEquals(4, ((android.widget.Gallery) list.findViewById(R.id.secGallery)).getAdapter().getCount());
    }
}
