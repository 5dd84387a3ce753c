/*
 * Drives HomeActivity through Robolectric to check the footer button under the inspection list.
 * The first press imports Export.zip and opens the inspection, a later press offers to cancel the
 * download, and with no cable seen it walks through the wifi, IP address and port checks. The
 * static helpers imported from HomeTestKit (start, shown, idle, exportZip, device,
 * vesselInspection) set the scene. clickDownload and answer press a button and then idle the main
 * looper, so posted work and dialogs settle before each assertion. Each test reads the outcome
 * back through the DAOs, SessionManager, the images folder and the latest toast or dialog.
 */
package com.zalranor.inspectionreporttool;

import static com.zalranor.inspectionreporttool.HomeTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import helperClass.SessionManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import renviVik.CommonDAO;
import renviVik.HistoryDAO;
import renviVik.InspectionListDAO;
import renviVik.SectionsListDAO;
import renviVik.TestData;

/** The inspection list, the import of Export.zip, Cancel Download and the import settings. */
@RunWith(RobolectricTestRunner.class)
public class InspectionListTest {

    /**
     * Image names packed into the zip and expected afterwards in the Images folder; the loop over
     * them proves each one was extracted, and cover.jpg is the one the cover image record must
     * point to.
     */
    private static final String[] FILES = {"cover.jpg", "hatch1.jpg", "hatch2.jpg", "bridge.jpg", "seal.jpg", "hist1.jpg"};

    /**
     * Looks the button up in the view of whichever fragment is shown, so it works on the list and
     * again after Back; its label is what the tests read as Download or Cancel Download.
     */
    private static Button footerButton(HomeActivity home) {
        return shown(home).getView().findViewById(R.id.btnImportFromLaptop);
    }

    /**
     * Idling after the click lets the import, toast or dialog posted to the main looper finish
     * before the test asserts.
     */
    private static void clickDownload(HomeActivity home) {
        footerButton(home).performClick();
        idle();
    }

    /**
     * Presses the given button, AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE, on the newest
     * AlertDialog and idles; the answered dialog is returned.
     */
    private static AlertDialog answer(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        idle();
        return dialog;
    }

    @Test
    public void downloadImportsExportZipThenCancelDownloadClearsIt() throws Exception {
        device(false);
        // exportZip gets the test inspection's JSON text and the FILES names; the returned zip
        // must be gone once the import below succeeds.
        File zip = exportZip(TestData.text(), FILES);
        HomeActivity home = start();
        assertEquals("Download", footerButton(home).getText().toString());

        clickDownload(home);
        // The import ends on the inspection screen, with the vessel name and session inspection id
        // 501 taken from the test data.
        assertTrue(shown(home) instanceof InspectionFragment);
        assertEquals("MV Northern Star", ((TextView) home.findViewById(R.id.txtVesselName)).getText().toString());
        assertEquals(501L, new SessionManager(home).getInspecID());
        // These counts (one inspection, four sections, two questions in section 20, one history
        // image for 401 and 20) all follow from TestData, so changing it changes them.
        assertEquals(1, new InspectionListDAO(home).getInspectionList().size());
        assertEquals(4, new SectionsListDAO(home).getSectionsList().size());
        assertEquals(2, new SectionsListDAO(home).getQuestionList("20").size());
        assertEquals(1, new HistoryDAO(home).getSecHistoryImages(401, 20).size());
        File images = new File(vesselInspection(), "Images");
        assertEquals(new File(images, "cover.jpg").getAbsolutePath(), new CommonDAO(home).fetchCoverImage().getFile_path());
        for (String name : FILES) {
            assertTrue(name, new File(images, name).exists());
        }
        // Export.json must not be left among the images, and the zip itself is removed after a
        // successful import.
        assertFalse(new File(images, "Export.json").exists());
        assertFalse(zip.exists());

        // Back to the list: the stored inspection is listed and the footer offers to cancel it.
        home.onBackPressed();
        idle();
        ListView list = shown(home).getView().findViewById(R.id.insplistview);
        assertEquals("MV Northern Star", ((InspectionModel) list.getAdapter().getItem(0)).getVesselName());
        assertEquals("Cancel Download", footerButton(home).getText().toString());

        // The second press on the relabelled footer asks with the cancel_download string;
        // answering No must leave the stored inspection in place.
        clickDownload(home);
        assertEquals(home.getString(R.string.cancel_download), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, new InspectionListDAO(home).getInspectionList().size());

        clickDownload(home);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Download", footerButton(home).getText().toString());
        assertEquals(1, list.getCount()); // only the footer
        assertEquals(0, new InspectionListDAO(home).getInspectionList().size());
        assertEquals(0, new SectionsListDAO(home).getQuestionList("20").size());
        assertEquals(0L, new SessionManager(home).getInspecID());
        // Yes empties the tables, resets the session id to 0, deletes every extracted image and
        // turns the footer back to Download.
        assertEquals(0, images.list().length);

        // A later export without Export.json doesn't bring the cleared inspection back.
        exportZip(null, "cover.jpg");
        clickDownload(home);
        assertEquals("Couldn't read Export.json", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new InspectionListDAO(home).getInspectionList().size());
    }

    @Test
    public void importWithMissingOrBadExportJsonSaysSoStoresNothingAndKeepsTheZip() throws Exception {
        device(false);
        HomeActivity home = start();
        File zip = null;

        // A zip with no Export.json (null) and one whose JSON stops after the opening bracket must
        // both fail the same way.
        for (String json : new String[] {null, "{\"InspectionListEntity\": ["}) {
            zip = exportZip(json, "cover.jpg");
            clickDownload(home);
            assertEquals("Couldn't read Export.json", ShadowToast.getTextOfLatestToast());
            assertTrue(shown(home) instanceof InspectionList);
            assertEquals(0, new InspectionListDAO(home).getInspectionList().size());
            assertEquals(0L, new SessionManager(home).getInspecID());
            // A failed import leaves the zip on disk, unlike the successful import, which deletes
            // it.
            assertTrue(zip.exists());
            assertEquals("Download", footerButton(home).getText().toString());
        }

        // With a USB cable but no Export.zip, the user is told where to copy it and the list stays.
        zip.delete();
        device(true);
        clickDownload(home);
        // Only the start of this toast is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Couldn't find the file to download"));
        assertTrue(shown(home) instanceof InspectionList);
    }

    @Test
    public void importSettingsKeepIpAndPortThatDownloadAsksFor() {
        // No USB_STATE broadcast yet: the device has never seen a cable.
        HomeActivity home = start();
        clickDownload(home);
        // With no network reported the press stops at this toast.
        assertEquals("Please connect to wifi", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks TYPE_WIFI as connected in the shadow ConnectivityManager, which moves the check on
        // to the missing IP address.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        clickDownload(home);
        assertEquals("Please set the IP Address", ShadowToast.getTextOfLatestToast());

        // An empty port is saved along with the IP, so the next press stops at the socket-number
        // check instead.
        setSettings(home, "127.0.0.1", "");
        assertEquals("127.0.0.1", new SessionManager(home).getIpAddress());
        clickDownload(home);
        assertEquals("Please set the socket num", ShadowToast.getTextOfLatestToast());

        // Passing null leaves the IP field as the activity filled it, so the assertion below shows
        // the saved IP was loaded back into the form; 5050 is then stored as an int.
        ImportSettingsActivity settings = setSettings(home, null, "5050");
        assertEquals("127.0.0.1", ((EditText) settings.findViewById(R.id.edtIpAddress)).getText().toString());
        assertEquals(5050, new SessionManager(home).getSocketNum());
    }

    /** Opens the settings from the list's menu, types the values given (null keeps a field) and saves. */
    private static ImportSettingsActivity setSettings(HomeActivity home, String ip, String port) {
        // The menu click must start ImportSettingsActivity; Robolectric does not launch it by
        // itself, so the started intent is used to build it.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ImportSettingsActivity.class.getName(), intent.getComponent().getClassName());
        ImportSettingsActivity settings = Robolectric.buildActivity(ImportSettingsActivity.class, intent).setup().get();
        if (ip != null) {
            ((EditText) settings.findViewById(R.id.edtIpAddress)).setText(ip);
        }
        ((EditText) settings.findViewById(R.id.edtSocketNum)).setText(port);
        // Saving must finish the activity; the instance is still returned so the caller can read
        // its fields.
        settings.findViewById(R.id.btnSave).performClick();
        assertTrue(settings.isFinishing());
        return settings;
    }
}
