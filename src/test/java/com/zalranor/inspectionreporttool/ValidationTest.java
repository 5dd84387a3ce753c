/*
 * Checks the validation list on the imported sample inspection with the cover image comment
 * cleared: which rows it names, which screen each row title starts and with what extras, and how
 * rows drop out as image comments are filled. It also checks that the list empties when the
 * inspection is marked as from the laptop. The statically imported helpers device, app, start,
 * drawer, idle and shown drive the activity. The single test runs its steps in order on the same
 * home field, so each assertion depends on the data changed before it.
 */
package com.zalranor.inspectionreporttool;

import static com.zalranor.inspectionreporttool.HomeTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import helperClass.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renviVik.CommonDAO;
import renviVik.TestData;

/** The validation list of CreatePdfFragment on the imported test inspection. */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    /**
     * Set by the test before rows() or tap() runs; both read their views from it, so calling
     * either one earlier would fail on null.
     */
    private HomeActivity home;

    /**
     * Opens drawer position 2 again and joins each row's section text and error text as
     * "Section:count", e.g. "Engine Room:3".
     */
    private List<String> rows() {
        drawer(home, 2);
        ListView list = home.findViewById(R.id.validatedSectionlistview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a new row for every position, so rows
            // that are not laid out on screen are still read.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txtSection)).getText() + ":" + ((TextView) row.findViewById(R.id.txtError)).getText());
        }
        return rows;
    }

    /** Taps the title of the validation row at position and returns the screen it started. */
    private Intent tap(int position) {
        ListView list = home.findViewById(R.id.validatedSectionlistview);
        // The row is built apart from the list and never attached to it, so the tap reaches only a
        // listener set on txtSection itself.
        list.getAdapter().getView(position, null, list).findViewById(R.id.txtSection).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so each tap reads only what that
        // tap started.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void validationListNamesWhatIsMissingAndEachRowOpensItsScreen() throws Exception {
        device(false);
        TestData.importExport(app());
        CommonDAO commonDAO = new CommonDAO(app());
        // An empty comment on image 81, the inspection's cover image, is what brings the Cover
        // Page Image row into the list.
        commonDAO.updateImageComments("", 81);
        home = start();

        // Engine Room: no answer or score on question 301, no section comment, no section images.
        assertEquals(List.of("Cover Page Image:1", "Executive Summary:1", "Hull and Deck:1", "Engine Room:3",
                "Additional Images:1"), rows());
        assertEquals("Validation & Export", home.getSupportActionBar().getTitle().toString());

        // Positions follow the row order asserted above: 1 is Executive Summary, 3 is Engine Room
        // and 4 is Additional Images.
        Intent intent = tap(1);
        assertEquals(ExecutiveSummary.class.getName(), intent.getComponent().getClassName());
        assertEquals(10, intent.getIntExtra("SectionID", 0));
        assertEquals(1, intent.getIntExtra("CommentsError", 0));
        intent = tap(3);
        assertEquals(SectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(30, intent.getIntExtra("SectionID", 0));
        assertEquals("YES", intent.getStringExtra("IsValidation"));
        assertEquals(1, intent.getIntExtra("NoSecComm", 0));
        assertEquals(1, intent.getIntExtra("QuesCount", 0));
        assertEquals(0, intent.getIntExtra("SecImgCount", -1));
        intent = tap(4);
        assertEquals(AdditionalImages.class.getName(), intent.getComponent().getClassName());
        assertEquals("YES", intent.getStringExtra("IsValidation"));
        // The intent is replayed into a real AdditionalImages activity to check that the screen
        // opened for validation lists one photo.
        AdditionalImages photos = Robolectric.buildActivity(AdditionalImages.class, intent).setup().get();
        assertEquals(1, ((ListView) photos.findViewById(R.id.additionalImages)).getAdapter().getCount());
        // The cover page is set on the inspection overview.
        tap(0);
        assertTrue(shown(home) instanceof InspectionFragment);

        // Described cover and additional photos leave the list.
        commonDAO.updateImageComments("Starboard view", 81);
        commonDAO.updateImageComments("Bridge wing", 84);
        assertEquals(List.of("Executive Summary:1", "Hull and Deck:1", "Engine Room:3"), rows());

        // An inspection received from the laptop is neither validated nor exported here.
        new SessionManager(app()).setIsFromLaptop(true);
        // The flag is read when rows() reopens the page; the activity is not restarted.
        assertEquals(List.of(), rows());
        assertEquals(View.GONE, home.findViewById(R.id.btnExport).getVisibility());
    }
}
