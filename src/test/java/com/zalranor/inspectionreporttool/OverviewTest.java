/*
 * Robolectric tests of the inspection overview, reached through the home drawer and run against
 * the imported test inspection. Before each test, openOverview imports the test data and grants
 * storage and camera permissions. Each test then calls open, which starts the home activity,
 * switches the drawer to entry 1 and keeps the section list. The row, text, colour and click
 * helpers read that list, and read the intents the home activity starts. The tests check the
 * header and section rows and what each row opens, a PDF menu item that depends on a file being
 * present, and a flash menu item that needs both a flash feature and a camera.
 */
package com.zalranor.inspectionreporttool;

import static com.zalranor.inspectionreporttool.HomeTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import renviVik.CommonDAO;
import renviVik.TestData;

/** The inspection overview on the imported test inspection (501, MV Northern Star). */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    /**
     * Set by open; every helper below reads these fields, so open must run before any of them.
     */
    private HomeActivity home;
    private ListView list;

    @Before
    public void openOverview() throws Exception {
        device(false);
        TestData.importExport(app());
        // Both permissions are granted before any activity starts, so the code under test finds
        // them already held.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * May be called more than once in a test; each call starts a new home activity and replaces
     * home and list, which the PDF test relies on to rebuild the options menu.
     */
    private void open() {
        home = start();
        drawer(home, 1);
        list = home.findViewById(R.id.sectionlistview);
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so the result reflects the
     * adapter's data at call time, not what the list has laid out.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads, through its shadow, the last colour set on the view's GradientDrawable background; a
     * background of any other drawable type throws ClassCastException.
     */
    private static int colour(View parent, int id) {
        return shadowOf((GradientDrawable) parent.findViewById(id).getBackground()).getLastSetColor();
    }

    /**
     * Clicks the item at this position using a freshly built row, then returns the next activity
     * the home activity started, or null when the click started none.
     */
    private Intent click(int position) {
        list.performItemClick(row(position), position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void overviewShowsTheInspectionAndEachRowOpensItsScreen() {
        new CommonDAO(app()).updateImageComments("Bridge wing", 84);
        open();
        assertEquals("Inspection", home.getSupportActionBar().getTitle().toString());
        assertEquals("MV Northern Star", text(home.getWindow().getDecorView(), R.id.txtVesselName));
        assertEquals("03/01/2024 09:00:00 AM", text(home.getWindow().getDecorView(), R.id.txtDate));
        assertEquals("2", text(home.findViewById(R.id.header1), R.id.txtScore));
        int percent = ((ProgressBar) home.findViewById(R.id.progressBar)).getProgress();
        // Only the range is fixed; the exact value comes from the progress bar and must match the
        // label, so a progress of 40 must read "40%".
        assertTrue(percent > 0 && percent < 100);
        assertEquals(percent + "%", text(home.getWindow().getDecorView(), R.id.txtPercentage));

        // Header, four sections (T first, then Q by order, then the additional photos), footer.
        assertEquals(6, list.getCount());
        // Position 0 is the header and position 5 the footer, so positions 1 to 4 are the sections
        // in the stated order.
        View summary = row(1), hull = row(2), engine = row(3), photos = row(4);
        assertEquals("Executive Summary", text(summary, R.id.txtSection));
        // The executive summary row hides its score, unlike the question sections.
        assertEquals(View.GONE, summary.findViewById(R.id.txtScore).getVisibility());
        assertEquals(Color.parseColor("#C7C7C9"), colour(summary, R.id.txtComplete));
        assertEquals("Hull and Deck", text(hull, R.id.txtSection));
        assertEquals("2", text(hull, R.id.txtScore));
        assertEquals(Color.parseColor("#F8E71C"), colour(hull, R.id.txtScore));
        // The history link shows for Hull and Deck and is hidden for Engine Room; clicking it is
        // checked at the end of this test.
        assertEquals(View.VISIBLE, hull.findViewById(R.id.inspAlertHistory).getVisibility());
        assertEquals("Engine Room", text(engine, R.id.txtSection));
        assertEquals("0", text(engine, R.id.txtScore));
        assertEquals(View.GONE, engine.findViewById(R.id.inspAlertHistory).getVisibility());
        assertEquals("Additional Photos", text(photos, R.id.txtSection));
        assertEquals(Color.parseColor("#5BDC72"), colour(photos, R.id.txtComplete));

        Intent intent = click(1);
        assertEquals(ExecutiveSummary.class.getName(), intent.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so a missing SectionID fails the check instead of
        // passing.
        assertEquals(10, intent.getIntExtra("SectionID", 0));
        intent = click(2);
        assertEquals(SectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(20, intent.getIntExtra("SectionID", 0));
        assertEquals("NO", intent.getStringExtra("IsValidation"));
        assertEquals(AdditionalImages.class.getName(), click(4).getComponent().getClassName());
        // The footer row starts no activity, so click returns null.
        assertNull(click(5));
        // The header row holds the cover image, which opens in the image editor.
        intent = click(0);
        assertEquals(EditImage.class.getName(), intent.getComponent().getClassName());
        assertEquals("Cover", intent.getStringExtra("PageName"));

        // The click goes to the link view, not the list item; the intent uses the key SectionId,
        // cased differently from SectionID, and carries the critical inspection id as a long.
        hull.findViewById(R.id.inspAlertHistory).performClick();
        intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SectionHistoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(20, intent.getIntExtra("SectionId", 0));
        assertEquals(401L, intent.getLongExtra("CriticalInspId", 0));
    }

    @Test
    public void openPdfIsOfferedOnlyWhenIntroductionPdfIsThere() throws Exception {
        open();
        Menu menu = shadowOf(home).getOptionsMenu();
        // Without the file the item is hidden.
        assertFalse(menu.findItem(R.id.open_pdf).isVisible());

        // The empty file is enough, since only its presence is checked.
        File pdf = new File(vesselInspection(), "Introduction.pdf");
        pdf.createNewFile();
        // A new activity is started so its menu is built after the file exists.
        open();
        menu = shadowOf(home).getOptionsMenu();
        assertTrue(menu.findItem(R.id.open_pdf).isVisible());
        shadowOf(home).clickMenuItem(R.id.open_pdf);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        // The URI must use the app's provider authority, and the read-grant flag lets the viewing
        // app open it.
        assertEquals("com.zalranor.inspectionreporttool.tomini.provider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void flashSaysWhenTheDeviceHasNoneElseTogglesTheTorch() {
        open();
        // No flash feature is declared yet, so the click only shows this alert.
        shadowOf(home).clickMenuItem(R.id.action_flash);
        assertEquals("Sorry, your device doesn't support flash light!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Declaring the feature and adding camera info for id 0 lets the next click open a camera.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(home).clickMenuItem(R.id.action_flash);
        Camera camera = ((InspectionFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)).camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        // A second click turns the torch off and releases the camera.
        shadowOf(home).clickMenuItem(R.id.action_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());

        // Leaving the overview with the torch on gives the camera back.
        shadowOf(home).clickMenuItem(R.id.action_flash);
        // The camera is read again because the torch was turned back on.
        camera = ((InspectionFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)).camera;
        // Switching to drawer entry 0 leaves the overview, and the camera held with the torch on
        // must end up off and released.
        drawer(home, 0);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
    }
}
