/*
 * Robolectric test of the section history screen for section 20, reached along the same path a
 * user takes. It imports the test data, writes a small PNG where the history images are looked up,
 * and inserts an older inspection, 400, together with its section row. It then builds the
 * overview's SectionsListAdapter in a bare host activity, clicks the Hull and Deck history link,
 * and starts SectionHistoryActivity from the intent that the click produced. The checks cover one
 * tab per past inspection, the page selected first, and the header and answer rows of the newest
 * inspection's list.
 */
package com.zalranor.inspectionreporttool;

import static com.zalranor.inspectionreporttool.SectionActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import helperClass.FileUploadDownload;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renviVik.TestData;
import renviVik.dbHelper;

/** The history of a section, a tab per past inspection. */
@RunWith(RobolectricTestRunner.class)
public class SectionHistoryTest {

    @Test
    public void theHistoryLinkShowsEachPastInspectionWithItsAnswers() throws Exception {
        TestData.importExport(RuntimeEnvironment.getApplication());
        // The file is placed where the app resolves its images folder, so the header's first
        // section image can load as a BitmapDrawable.
        File image = new File(new FileUploadDownload(RuntimeEnvironment.getApplication()).getPath(
                RuntimeEnvironment.getApplication(), "/VesselInspection/Images" + File.separator + "hist1.jpg"));
        // The folder may not exist yet in a fresh test environment.
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An older inspection before the critical one (401).
        SQLiteDatabase db = new dbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The date is stored without a time, and the tab shows it exactly as stored.
        db.execSQL("INSERT INTO INSP_HistoryEntity (ID, INSPECTED_BY, INSPECTED_PORT, INSPECTION_COMMENCED) VALUES (400, 'K. Berg', 'Oslo', '02/01/2022')");
        // Links section 20 to inspection 400 with risk rating 1.
        db.execSQL("INSERT INTO INSP_SEC_HistoryEntity (INSPECTION_ID, INSP_REPORT_SECTION_ID, SECTION_COMMENTS, RISK_RATING) VALUES (400, 20, 'Fine', 1)");

        // The alert link of "Hull and Deck" in the inspection overview.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SectionsListAdapter sections = new SectionsListAdapter(host, 0);
        // Stays -1 when no item has id 20, which makes getView below fail; if several match, the
        // last one wins.
        int row = -1;
        for (int i = 0; i < sections.getCount(); i++) {
            // Compares by value and yields false, without throwing, when an item's id is null.
            if (Integer.valueOf(20).equals(((SectionModel) sections.getItem(i)).getId())) {
                row = i;
            }
        }
        // Passing a null convertView and a null parent builds a fresh row.
        View link = sections.getView(row, null, null).findViewById(R.id.inspAlertHistory);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        SectionHistoryActivity activity = Robolectric.buildActivity(SectionHistoryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();

        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // The inserted older inspection comes first and the critical one second, so the tabs run
        // from oldest to newest.
        assertEquals(2, tabs.getTabCount());
        assertEquals("02/01/2022", tabs.getTabAt(0).getText().toString());
        assertEquals("03/15/2023 10:00:00 AM", tabs.getTabAt(1).getText().toString());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The pager opens on the last tab, the newest inspection.
        assertEquals(1, pager.getCurrentItem());

        // instantiateItem returns the fragment for page 1, whose view already exists after setup
        // and idle.
        ListView list = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.historyList);
        // Child 0 is the header with the section details; the answer row is built from the adapter
        // at position 1.
        View header = list.getChildAt(0);
        assertEquals("Hull and Deck", text(header, R.id.txtSectionName));
        assertEquals("J. Smith", text(header, R.id.txtInspectedBy));
        assertEquals("Hamburg", text(header, R.id.txtInspectedPort));
        assertEquals("03/15/2023 10:00:00 AM", text(header, R.id.txtDate));
        assertEquals("Hatch seals worn", text(header, R.id.txtdetails));
        assertEquals("3", text(header, R.id.txtRiskScore));
        assertTrue(((ImageView) header.findViewById(R.id.secImgOne)).getDrawable() instanceof BitmapDrawable);

        View answer = list.getAdapter().getView(1, null, list);
        assertEquals("1. Are the hatch covers weathertight?", text(answer, R.id.txtQuestion));
        assertEquals("No", text(answer, R.id.txtAnswer));
        assertEquals("Seal worn on hatch 3", text(answer, R.id.txtComment));
        assertEquals("3", text(answer, R.id.txtQuesRiskScore));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
