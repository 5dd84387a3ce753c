/*
 * Robolectric tests of the ExecutiveSummary screen for section 10. Each list row shows one
 * sub-section with its name and an editable comments field. Typing into a row writes its
 * DESCRIPTION at once, which the tests check with the stored query helper from
 * SectionActivityTest, and reopening the screen shows the stored texts. The row's mic icon opens
 * the recorder with FileType EXE and the row's index, and a result code 200 carrying Comments is
 * stored for that row and shown in it.
 */
package com.zalranor.inspectionreporttool;

import static com.zalranor.inspectionreporttool.SectionActivityTest.idle;
import static com.zalranor.inspectionreporttool.SectionActivityTest.stored;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import renviVik.TestData;

/** The executive summary of the sub-sections. */
@RunWith(RobolectricTestRunner.class)
public class ExecutiveSummaryTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test. The sub-section rows with IDs 1 and 2 that the assertions read
        // must exist after this call.
        TestData.importExport(RuntimeEnvironment.getApplication());
    }

    /** Opens the summary as the inspection overview does. */
    private static ActivityController<ExecutiveSummary> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExecutiveSummary.class)
                .putExtra("SectionName", "Executive Summary").putExtra("CommentsError", 0).putExtra("SectionID", 10);
        ActivityController<ExecutiveSummary> controller = Robolectric.buildActivity(ExecutiveSummary.class, intent).setup();
        // Draining the main looper lets posted work fill the list before any row is read.
        idle();
        return controller;
    }

    private static EditText text(ExecutiveSummary activity, int row) {
        ListView list = activity.findViewById(R.id.executiveSummaryView);
        // getChildAt indexes the views that are laid out, not adapter positions, so only rows on
        // screen can be reached. Rows 0 and 1 are.
        return list.getChildAt(row).findViewById(R.id.comments);
    }

    @Test
    public void theTextsTypedAreStoredAndShownAgain() {
        ActivityController<ExecutiveSummary> controller = open();
        ExecutiveSummary activity = controller.get();
        ListView list = activity.findViewById(R.id.executiveSummaryView);
        assertEquals("1 General", ((TextView) list.getChildAt(0).findViewById(R.id.txtSubSectionName)).getText().toString());
        assertEquals("Vessel in fair condition.", text(activity, 0).getText().toString());
        text(activity, 0).setText("Vessel well kept.");
        text(activity, 1).setText("Crew rested and trained.");
        // The database already holds the typed texts before the screen pauses, so storing happens
        // on each edit.
        assertEquals("Vessel well kept.", stored("SELECT DESCRIPTION FROM INSP_SubSectionsEntity WHERE ID = 1"));
        assertEquals("Crew rested and trained.", stored("SELECT DESCRIPTION FROM INSP_SubSectionsEntity WHERE ID = 2"));
        // The first activity is fully torn down, so the texts shown by the second screen must come
        // from the database.
        controller.pause().stop().destroy();

        ExecutiveSummary again = open().get();
        assertEquals("Vessel well kept.", text(again, 0).getText().toString());
        assertEquals("Crew rested and trained.", text(again, 1).getText().toString());
    }

    @Test
    public void theMicResultOfTypeExeIsStoredForItsRow() {
        ExecutiveSummary activity = open().get();
        ListView list = activity.findViewById(R.id.executiveSummaryView);
        list.getChildAt(1).findViewById(R.id.icon).performClick();
        Intent recorder = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("EXE", recorder.getStringExtra("FileType"));
        // The index is the clicked row's position, 1, which the result sends back unchanged.
        assertEquals(1, recorder.getIntExtra("Index", -1));
        Intent result = new Intent().putExtra("Comments", "Crew fully certified").putExtra("Type", "EXE").putExtra("Index", 1);
        // 200 is the result code the recorder sets when it pauses.
        shadowOf(activity).receiveResult(recorder, 200, result);
        idle();
        assertEquals("Crew fully certified", stored("SELECT DESCRIPTION FROM INSP_SubSectionsEntity WHERE ID = 2"));
        assertEquals("Crew fully certified", text(activity, 1).getText().toString());
    }
}
