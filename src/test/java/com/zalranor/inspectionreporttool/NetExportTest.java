/*
 * Runs the Export path of HomeActivity end to end and checks the zip it produces. Each test
 * imports the test inspection and writes a cover.jpg into VesselInspection/Images. It then selects
 * drawer item 2, confirms Export and polls with NetRig.await until the background work has
 * finished. With a cable the zip is left in VesselInspection; without one, or before any USB state
 * is known, it is uploaded to the InspectionServer started in setUp, whose zipDetails and blob
 * record what arrived. Success shows as the list screen coming back with the tables and session
 * cleared, while the failing cases must keep both.
 */
package com.zalranor.inspectionreporttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.TextView;

import helperClass.AppConfig;
import helperClass.CommonFunctions;
import helperClass.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renviVik.CommonDAO;
import renviVik.InspectionListDAO;
import renviVik.TestData;
import stubs.InspectionServer;
import stubs.NetRig;

/** Export packs entities.json, the report PDF and the images, for the laptop or the server. */
@RunWith(RobolectricTestRunner.class)
public class NetExportTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh for each test and stopped in tearDown; the offline test stops it early.
     */
    private InspectionServer server;
    private HomeActivity home;
    /**
     * Read after export to check the upload progress text: 100% after an upload, 0% when the
     * upload is refused.
     */
    private TextView percentage;

    @Before
    public void setUp() throws Exception {
        server = NetRig.server();
        TestData.importExport(app);
        // Writes a JPEG named cover.jpg so the export has an image to pack; assertExport looks for
        // it by name.
        File images = new File(Environment.getExternalStorageDirectory(), "VesselInspection/Images");
        images.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(images, "cover.jpg"))) {
            NetRig.photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the validation screen and confirms Export; null: no USB_STATE broadcast yet. */
    private void export(Boolean usb) throws Exception {
        if (usb != null) NetRig.usb(usb);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onNavigationDrawerItemSelected(2);
        // The validation screen is built asynchronously, so the Export button is polled for rather
        // than read straight after the drawer selection.
        NetRig.await("the validation screen", () -> home.findViewById(R.id.btnExport) != null);
        percentage = home.findViewById(R.id.txtPercentage);
        home.findViewById(R.id.btnExport).performClick();
        // Confirms the prompt that Export shows; every result after this point is checked by
        // polling.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private boolean listShown() {
        // InspectionList coming back into the container is the sign that a successful export has
        // finished.
        return home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InspectionList;
    }

    /**
     * Collects a zip's entry names in order and closes the stream even if reading fails.
     */
    private static List<String> entries(InputStream zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(zip)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        return names;
    }

    private void assertExport(List<String> names) {
        // containsAll rather than equals, so extra entries do not fail it; the names are printed
        // on failure.
        assertTrue(names.toString(), names.containsAll(List.of("entities.json", "InspectionReport.pdf", "cover.jpg")));
    }

    private void assertCleared() {
        assertTrue(new InspectionListDAO(app).getInspectionList().isEmpty());
        assertEquals(0L, new SessionManager(app).getInspecID());
    }

    @Test
    public void exportWithUsbLeavesTheZipForTheLaptopAndClears() throws Exception {
        export(true);
        NetRig.await("the inspection list", this::listShown);

        // The laptop zip is named IR_501_ with the inspection id and ends in .zip; exactly one
        // must be present.
        File[] zips = new File(Environment.getExternalStorageDirectory(), "VesselInspection")
                .listFiles((dir, name) -> name.startsWith("IR_501_") && name.endsWith(".zip"));
        assertEquals(1, zips.length);
        assertExport(entries(new FileInputStream(zips[0])));
        assertCleared();
        // With a cable nothing reaches the server.
        assertTrue(server.zipDetails().isEmpty());
    }

    @Test
    public void exportWithoutUsbUploadsReachesHundredPercentReportsTheChecksumAndClears() throws Exception {
        export(false);
        NetRig.await("the inspection list and the zip details", () -> listShown() && !server.zipDetails().isEmpty());

        assertEquals("100%", percentage.getText().toString());
        // The details posted after the upload name the blob and carry the inspection id, the app's
        // checksum and the server's ChecksumMatches flag.
        JSONObject details = server.zipDetails().get(0);
        String name = details.getString("FileName");
        assertTrue(name, name.startsWith("IR_501_") && name.endsWith(".zip"));
        assertTrue(details.getBoolean("ChecksumMatches"));
        assertEquals("501", details.getString("InspectionId"));
        // The received bytes go to a temp file so CommonFunctions.md5, which takes a File, can
        // recompute the checksum the app reported.
        File sent = File.createTempFile("sent", ".zip");
        try (FileOutputStream out = new FileOutputStream(sent)) {
            out.write(server.blob(name));
        }
        assertEquals(CommonFunctions.md5(sent), details.getString("CheckSum"));
        assertExport(entries(new ByteArrayInputStream(server.blob(name))));
        assertCleared();
    }

    @Test
    public void exportBeforeAnyUsbStateUploads() throws Exception {
        export(null);
        NetRig.await("the inspection list and the zip details", () -> listShown() && !server.zipDetails().isEmpty());
        assertCleared();
    }

    @Test
    public void exportWithNothingStoredGoesOnWithoutTheReport() throws Exception {
        // With every table cleared the file name carries 0 in place of 501, and the export still
        // completes with only entities.json, without the report.
        new CommonDAO(app).clearAllTables(false);
        export(true);
        NetRig.await("the inspection list", this::listShown);

        File[] zips = new File(Environment.getExternalStorageDirectory(), "VesselInspection")
                .listFiles((dir, name) -> name.startsWith("IR_0_") && name.endsWith(".zip"));
        assertEquals(List.of("entities.json"), entries(new FileInputStream(zips[0])));
    }

    @Test
    public void exportWithTheServerDownSaysOfflineAndClosesTheLoadingDialog() throws Exception {
        // Stopped before export so the upload fails; the loading dialog must be closed, the list
        // not shown and the stored inspection kept.
        server.stop();
        export(false);
        NetRig.await("the offline message", () -> AppConfig.NO_INTERNET.equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(listShown());
        assertEquals(1, new InspectionListDAO(app).getInspectionList().size());
    }

    @Test
    public void aRefusedUploadKeepsTheDataAndTheScreenAndReportsNoZip() throws Exception {
        // A zero token lifetime makes the upload fail; azureUploadTask is polled until FINISHED,
        // and the short sleep after it leaves room for a stray details post to show up.
        server.tokenLifetimeMs = 0;
        export(false);
        NetRig.await("the upload's end", () -> home.azureUploadTask != null
                && home.azureUploadTask.getStatus() == AsyncTask.Status.FINISHED);
        Thread.sleep(1000); // time for a details request, were one sent

        assertTrue(server.zipDetails().isEmpty());
        // The screen stays on CreatePdfFragment, whose zippedFileName names the blob that must be
        // absent; progress stays at 0% and the data and session id 501 are kept.
        CreatePdfFragment screen = (CreatePdfFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNull(server.blob(screen.zippedFileName));
        assertFalse(listShown());
        assertEquals("0%", percentage.getText().toString());
        assertEquals(501L, new SessionManager(app).getInspecID());
        assertEquals(1, new InspectionListDAO(app).getInspectionList().size());
    }
}
