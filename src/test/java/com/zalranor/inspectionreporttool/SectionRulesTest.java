/*
 * Robolectric tests of rules the section questionnaire keeps, reusing SectionActivityTest's
 * helpers to open a section, build answer rows, idle the looper and read stored values. Each test
 * starts from freshly imported data, with AsyncTask work run inline. The tests cover how a default
 * answer stores its score and locks the others, and that binding two rows keeps each row's own
 * state and notifies no observer. They also cover search and the help text popup, where a
 * recorder's result is written according to its type and index, and the message shown when a
 * section is opened from the validation list.
 */
package com.zalranor.inspectionreporttool;

import static com.zalranor.inspectionreporttool.SectionActivityTest.answerRow;
import static com.zalranor.inspectionreporttool.SectionActivityTest.colour;
import static com.zalranor.inspectionreporttool.SectionActivityTest.idle;
import static com.zalranor.inspectionreporttool.SectionActivityTest.open;
import static com.zalranor.inspectionreporttool.SectionActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import renviVik.CommonDAO;
import renviVik.TestData;
import renviVik.dbHelper;

/** The rules the section questionnaire rests on. */
@RunWith(RobolectricTestRunner.class)
public class SectionRulesTest {

    @Before
    public void setUp() throws Exception {
        TestData.importExport(RuntimeEnvironment.getApplication());
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @Test
    public void theDefaultAnswerBringsItsDefaultScoreAndLocksTheScoreAnotherAnswerUnlocksIt() {
        // "Is the engine room clean?" has no answer yet; its default answer Yes scores 1.
        new dbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE INSP_SEC_MainComments SET RISK_RATING = 4 WHERE ID = 62");
        // Rating 4 was written directly, so the score first shows the stored value, not one worked
        // out from the answers.
        SectionActivity activity = open(30, 62);
        TextView score = activity.findViewById(R.id.txtSectionScore);
        assertEquals("4", score.getText().toString());
        // With no question scored the rating is 0.
        activity.setSectionScore();
        // setSectionScore recomputes the rating from the questions and writes it back, replacing
        // the 4.
        assertEquals("0", stored("SELECT RISK_RATING FROM INSP_SEC_MainComments WHERE ID = 62"));
        assertEquals("0", score.getText().toString());

        View row = answerRow(activity, 0);
        TabLayout tabs = row.findViewById(R.id.sliding_tabs);
        assertEquals(0, tabs.getSelectedTabPosition());
        // The first tab shows as selected, yet nothing is stored: the answer id column is still
        // NULL.
        assertEquals(null, stored("SELECT QUESTION_ANSWER_ID FROM INSP_QuestionsEntity WHERE ID = 301"));
        // Tapping the shown, not yet chosen, answer chooses it.
        tabs.getTabAt(0).view.performClick();
        assertEquals("1", stored("SELECT QUESTION_ANSWER_ID FROM INSP_QuestionsEntity WHERE ID = 301"));
        // Choosing the default answer also stores its default score, id 101, which raises the
        // section rating to 1.
        assertEquals("101", stored("SELECT RISK_SCORE_ID FROM INSP_QuestionsEntity WHERE ID = 301"));
        assertEquals("1", stored("SELECT RISK_RATING FROM INSP_SEC_MainComments WHERE ID = 62"));
        assertEquals("1", score.getText().toString());
        assertEquals(0xFF5BDC72, colour(score));
        assertEquals(0xFF5BDC72, colour(row.findViewById(R.id.txtOne)));
        // While the default score holds, other scores such as 3 are disabled.
        assertFalse(row.findViewById(R.id.txtThree).isEnabled());

        tabs.getTabAt(1).view.performClick();
        // Switching to answer 2 keeps score id 101 but enables the other scores again.
        assertEquals("2", stored("SELECT QUESTION_ANSWER_ID FROM INSP_QuestionsEntity WHERE ID = 301"));
        assertEquals("101", stored("SELECT RISK_SCORE_ID FROM INSP_QuestionsEntity WHERE ID = 301"));
        assertTrue(row.findViewById(R.id.txtThree).isEnabled());
    }

    /** Rows bound together: each shows its own stored answer and score, and binding refreshes no list. */
    @Test
    public void rowsBoundTogetherShowTheirOwnAnswerAndScoreWithoutRefreshingTheList() {
        SQLiteDatabase db = new dbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The two questions get different stored states before opening: 201 is answered 2, shown
        // as No, and 202 has score id 105.
        db.execSQL("UPDATE INSP_QuestionsEntity SET QUESTION_ANSWER_ID = 2 WHERE ID = 201");
        db.execSQL("UPDATE INSP_QuestionsEntity SET RISK_SCORE_ID = 105 WHERE ID = 202");
        SectionActivity activity = open(20, 61);
        ExpandableListView list = activity.findViewById(R.id.lvQuestions);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A one-element array, so the anonymous observer can increment a count that the test
        // reads.
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        View row = adapter.getChildView(0, 0, true, null, list);
        // Binding the second row right after the first checks that its state does not leak into
        // the first row.
        adapter.getChildView(1, 0, true, null, list);
        idle();
        TabLayout tabs = row.findViewById(R.id.sliding_tabs);
        assertEquals("No", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // The critical score 5 of the second question is not put on the first.
        assertFalse(((QuestionModel) adapter.getGroup(0)).getIsCriticalScore());
        // Binding alone sent no change notification.
        assertEquals(0, changes[0]);
        // A tapped score refreshes the list, so the header strip shows it.
        row.findViewById(R.id.txtThree).performClick();
        // Exactly one refresh follows the tap.
        assertEquals(1, changes[0]);
    }

    @Test
    public void searchNarrowsTheQuestionsAndHelpTextShows() throws Exception {
        SectionActivity activity = open(20, 61);
        ExpandableListView list = activity.findViewById(R.id.lvQuestions);
        EditText search = activity.findViewById(R.id.edtSearch);
        search.setText("COATING");
        // Filtering finishes asynchronously, so this waits up to 100 rounds of 20 ms, about two
        // seconds, idling each round until the count matches; the assert after the loop fails if
        // it never does.
        for (int i = 0; i < 100 && list.getExpandableListAdapter().getGroupCount() != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(202L, (long) ((QuestionModel) list.getExpandableListAdapter().getGroup(0)).getId());
        // Clearing the search brings back both questions.
        search.setText("");
        for (int i = 0; i < 100 && list.getExpandableListAdapter().getGroupCount() != 2; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        // The second question has no help text, so no more button; the first has.
        View second = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        assertEquals(View.GONE, second.findViewById(R.id.imgMore).getVisibility());
        ((QuestionModel) list.getExpandableListAdapter().getGroup(1)).setHelpText(null);
        // A null help text is checked separately and also hides the button.
        second = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        assertEquals(View.GONE, second.findViewById(R.id.imgMore).getVisibility());
        // Takes the first group's laid-out view rather than building a new one, so the click
        // reaches the button wired up in the live list.
        View first = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)));
        first.findViewById(R.id.imgMore).performClick();
        idle();
        // The popup content is searched for its ListView, and item 0 opens the help dialog.
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, 0, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView help = dialog.findViewById(R.id.txtHelpText);
        // The help text is loaded into the WebView as HTML data and compared as given.
        assertEquals("<b>Hose test</b>", shadowOf(help).getLastLoadDataWithBaseURL().data);
    }

    /**
     * Depth-first search: returns the view itself if it is a ListView, otherwise the first
     * ListView found among its descendants in child order, or null; for a view that is not a
     * ViewGroup the loop ends at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theMicResultGoesToTheQuestionAtIndexOrToTheSection() {
        SectionActivity activity = open(20, 61);
        View row = answerRow(activity, 1);
        // The mic icon on question row 1, which belongs to question 202.
        row.findViewById(R.id.icon).performClick();
        Intent recorder = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("QUES", recorder.getStringExtra("FileType"));
        // The result echoes the Index given to the recorder, so the comment goes to the question
        // that started the recording.
        Intent result = new Intent().putExtra("Comments", "Rust spreading").putExtra("Type", "QUES")
                .putExtra("Index", recorder.getIntExtra("Index", -1));
        shadowOf(activity).receiveResult(recorder, 200, result);
        assertEquals("Rust spreading", stored("SELECT COMMENT FROM INSP_QuestionsEntity WHERE ID = 202"));

        ExpandableListView list = activity.findViewById(R.id.lvQuestions);
        list.findViewById(R.id.secComments).findViewById(R.id.icon).performClick();
        recorder = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("SEC", recorder.getStringExtra("FileType"));
        // For type SEC the index is 0; the comment goes to section row 61 and also fills the
        // visible field.
        result = new Intent().putExtra("Comments", "Deck sound").putExtra("Type", "SEC").putExtra("Index", 0);
        shadowOf(activity).receiveResult(recorder, 200, result);
        assertEquals("Deck sound", stored("SELECT COMMENTS FROM INSP_SEC_MainComments WHERE ID = 61"));
        assertEquals("Deck sound", ((EditText) list.findViewById(R.id.secComments).findViewById(R.id.comments)).getText().toString());
    }

    @Test
    public void fromTheValidationListItTellsWhatIsMissing() {
        // Engine Room, id 30, is found by its id, not by its position in the list.
        ArrayList<ValidationListModel> missing = new CommonDAO(RuntimeEnvironment.getApplication()).getValidationList();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ValidatedSectionsAdapter adapter = new ValidatedSectionsAdapter(host, missing);
        int engineRoom = -1;
        for (int i = 0; i < missing.size(); i++) {
            if (missing.get(i).getId() == 30) {
                engineRoom = i;
            }
        }
        // Clicking the section name starts SectionActivity with whatever extras the validation
        // adapter sets; the validation text checked below depends on them.
        adapter.getView(engineRoom, null, null).findViewById(R.id.txtSection).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
        idle();
        TextView text = activity.findViewById(R.id.txtValidation);
        assertEquals(View.VISIBLE, text.getVisibility());
        // Each missing item is reported on its own line, here the comment, one question and the
        // section images.
        assertEquals("The section comment is missing.\n"
                + "1 question(s) still need an answer, a risk score or a comment.\n"
                + "The section has 0 image(s); two section images are needed.", text.getText().toString());
    }
}
