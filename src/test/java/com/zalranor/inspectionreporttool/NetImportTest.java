/*
 * Checks the network import paths of HomeActivity against an InspectionServer and a LaptopSender
 * on 127.0.0.1. Pulling the list down fetches the pending inspections, and tapping one clears the
 * stored data and downloads its export. The footer button receives a zip over a socket from the
 * laptop. setUp starts the server and sets USB off and wifi on; each test stages the server or
 * session before calling start. Results are awaited with NetRig.await and read back from
 * InspectionListDAO, SessionManager, the InspectionFragment tag and the absence of Export.zip.
 */
package com.zalranor.inspectionreporttool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import helperClass.AppConfig;
import helperClass.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import renviVik.InspectionListDAO;
import renviVik.SectionsListDAO;
import renviVik.TestData;
import stubs.InspectionServer;
import stubs.LaptopSender;
import stubs.NetRig;

/**
 * Refreshing the pending list, opening an inspection from the server and receiving from the
 * laptop, against their stand-ins on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NetImportTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private InspectionServer server;
    private HomeActivity home;
    /**
     * Set by start; row counts subtract getFooterViewsCount because the list carries a footer.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = NetRig.server();
        NetRig.usb(false);
        NetRig.wifi(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Called after a test has staged pending rows, exports or session values, so the screen sees
     * them when it is built.
     */
    private void start() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = home.findViewById(R.id.insplistview);
    }

    /**
     * Titles of the stored inspections in the order the DAO returns them.
     */
    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (InspectionModel m : new InspectionListDAO(app).getInspectionList()) out.add(m.getName());
        return out;
    }

    /**
     * An inspection counts as opened once a fragment tagged InspectionFragment has been added.
     */
    private boolean opened() {
        return home.getSupportFragmentManager().findFragmentByTag("InspectionFragment") != null;
    }

    /**
     * Where the downloaded export lands; the import tests assert it is gone afterwards.
     */
    private File exportZip() {
        return new File(Environment.getExternalStorageDirectory(), "VesselInspection/Export.zip");
    }

    @Test
    public void pullingTheListDownShowsAndStoresThePendingInspections() throws Exception {
        JSONObject sample = TestData.json();
        server.addPending(NetRig.row(sample));
        // One row for the sample 501 and one for 502, built from the same text with a new title;
        // both must be stored after the refresh.
        server.addPending(NetRig.row(NetRig.inspection(TestData.text(), 502, "Dry Dock Survey")));
        start();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);

        NetRig.pullDown(swipe);
        // Waits for refreshing to stop and for exactly two rows besides the footer.
        NetRig.await("the pending list", () -> !swipe.isRefreshing() && list.getCount() - list.getFooterViewsCount() == 2);

        assertEquals(List.of("Annual Hull Survey", "Dry Dock Survey"), titles());
        List<String> shown = NetRig.texts(list);
        // The row text joins the title with a second field, here Hull and Machinery.
        assertTrue(shown.toString(), shown.contains("Dry Dock Survey - Hull and Machinery"));
    }

    @Test
    public void pullingDownWithTheServerDownKeepsTheStoredListAndSaysOffline() throws Exception {
        // The inspection is stored first and the server then stopped, so a failed refresh must
        // keep that one row rather than empty the list.
        TestData.importExport(app);
        server.stop();
        start();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);

        NetRig.pullDown(swipe);
        NetRig.await("the offline message", () -> AppConfig.NO_INTERNET.equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(swipe.isRefreshing());
        assertEquals(List.of("Annual Hull Survey"), titles());
        assertEquals(1, list.getCount() - list.getFooterViewsCount());
    }

    @Test
    public void tappingAnotherInspectionClearsTheStoredOneThenDownloadsImportsAndOpensIt() throws Exception {
        TestData.importExport(app);
        JSONObject other = NetRig.inspection(TestData.text(), 502, "Dry Dock Survey");
        server.addPending(NetRig.row(TestData.json()));
        server.addPending(NetRig.row(other));
        // Only 502 has an export on the server; tapping its row, the second, must prompt first
        // because 501 is stored.
        server.addExport(502, NetRig.exportZip(other, File.createTempFile("server", ".zip")));
        start();
        NetRig.pullDown(home.findViewById(R.id.swipeContainer));
        NetRig.await("the pending list", () -> list.getCount() - list.getFooterViewsCount() == 2);

        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear data and download", shadowTitle(prompt));
        // The message is checked by its ending, which carries the download size text.
        assertTrue(String.valueOf(shadowOf(prompt).getMessage()).endsWith("Continue? Download size: 2 MB ?"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes clears 501, then downloads, imports and opens 502, and the Export.zip used for that
        // is removed.
        NetRig.await("the inspection to open", this::opened);

        assertEquals(502L, new SessionManager(app).getInspecID());
        assertEquals(List.of("Dry Dock Survey"), titles());
        assertEquals(4, new SectionsListDAO(app).getSectionsList().size());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VesselInspection/Images/cover.jpg").length() > 0);
        assertFalse(exportZip().exists());
    }

    @Test
    public void anInspectionTheServerHasNoExportForOpensWithoutImport() throws Exception {
        // No export is staged for 501, so the tap opens the inspection with the session set but at
        // most one section stored.
        server.addPending(NetRig.row(TestData.json()));
        start();
        NetRig.pullDown(home.findViewById(R.id.swipeContainer));
        NetRig.await("the pending list", () -> list.getCount() - list.getFooterViewsCount() == 1);

        list.performItemClick(list.getChildAt(0), 0, 0);
        NetRig.await("the inspection to open", this::opened);

        assertEquals(501L, new SessionManager(app).getInspecID());
        assertTrue(new SectionsListDAO(app).getSectionsList().size() <= 1);
        assertFalse(exportZip().exists());
    }

    @Test
    public void aFailedDownloadOrRequestLeavesTheInspectionToDownloadAgain() throws Exception {
        server.addPending(NetRig.row(TestData.json()));
        // The staged export points at a file that does not exist, so the download fails and the
        // session id stays 0.
        server.addExport(501, new File("no-such.zip"));
        start();
        NetRig.pullDown(home.findViewById(R.id.swipeContainer));
        NetRig.await("the pending list", () -> list.getCount() - list.getFooterViewsCount() == 1);

        list.performItemClick(list.getChildAt(0), 0, 0);
        NetRig.await("the failure message", () -> "Couldn't download the inspection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0L, new SessionManager(app).getInspecID());

        // With the server stopped a second tap fails at the request with the offline toast, and
        // nothing opens.
        server.stop();
        list.performItemClick(list.getChildAt(0), 0, 0);
        NetRig.await("the offline message", () -> AppConfig.NO_INTERNET.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0L, new SessionManager(app).getInspecID());
        assertFalse(opened());
    }

    @Test
    public void downloadOverWifiReceivesTheLaptopsExportAndImportsIt() throws Exception {
        // LaptopSender serves a zip built from TestData on its own port; the IP and that port go
        // into the session before start so the footer press connects there.
        LaptopSender laptop = new LaptopSender(NetRig.exportZip(TestData.json(), File.createTempFile("laptop", ".zip")));
        SessionManager session = new SessionManager(app);
        session.setIpAddress("127.0.0.1");
        session.setSocketNum(laptop.port());
        start();
        Button download = home.findViewById(R.id.btnImportFromLaptop);

        download.performClick();
        NetRig.await("the inspection to open", this::opened);
        // Stopped only after the inspection has opened, when the transfer is over.
        laptop.stop();

        assertEquals(501L, session.getInspecID());
        assertEquals(List.of("Annual Hull Survey"), titles());
        assertEquals(4, new SectionsListDAO(app).getSectionsList().size());
        assertFalse(exportZip().exists());
    }

    @Test
    public void downloadWithTheLaptopNotListeningSaysSoAndLeavesNoZip() throws Exception {
        // The sender is stopped before the tap, so its port is known but the connection to it
        // fails.
        LaptopSender laptop = new LaptopSender(File.createTempFile("laptop", ".zip"));
        SessionManager session = new SessionManager(app);
        session.setIpAddress("127.0.0.1");
        session.setSocketNum(laptop.port());
        laptop.stop();
        start();

        ((Button) home.findViewById(R.id.btnImportFromLaptop)).performClick();
        // Waits for any toast and then checks its exact text, so a different failure message shows
        // up in the assertion.
        NetRig.await("the failure message", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Couldn't receive the file from the laptop", ShadowToast.getTextOfLatestToast());
        assertFalse(exportZip().exists());
        assertFalse(opened());
        assertTrue(titles().isEmpty());
    }

    /**
     * Reads the dialog's title through its Robolectric shadow as a string.
     */
    private static String shadowTitle(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }
}
