/*
 * Static helpers shared by the Robolectric tests of the home, list, overview and validation
 * screens. They cover the application context, draining the main looper, preparing device state,
 * starting HomeActivity, finding the fragment in its container, and clicking a drawer item, all of
 * which idle the looper so follow-up checks see the result. They also build a
 * VesselInspection/Export.zip under external storage.
 */
package com.zalranor.inspectionreporttool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared set-up of the home, inspection list, overview and validation tests. */
public class HomeTestKit {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs AsyncTasks inline and sends the sticky USB_STATE broadcast a device holds. */
    public static void device(boolean usbConnected) {
        // With the inline executor, AsyncTask work runs on the calling thread. Its results are
        // therefore in place by the time idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The broadcast is sticky, so a receiver registered later, for example when the activity
        // starts, still gets the connected flag.
        app().sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", usbConnected));
    }

    public static HomeActivity start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    public static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static void drawer(HomeActivity home, int item) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        // The item index serves as both the position and the id. getChildAt needs the drawer list
        // to be laid out, which start() ensures by idling.
        drawer.performItemClick(drawer.getChildAt(item), item, item);
        idle();
    }

    public static File vesselInspection() {
        return new File(Environment.getExternalStorageDirectory(), "VesselInspection");
    }

    /** Writes VesselInspection/Export.zip holding Export.json (when json is not null) and small files. */
    public static File exportZip(String json, String... files) throws Exception {
        File zip = new File(vesselInspection(), "Export.zip");
        // Creates VesselInspection when it is missing, so the FileOutputStream can open the zip.
        zip.getParentFile().mkdirs();
        // try-with-resources closes the stream, which writes the zip's central directory. Without
        // that, the archive could not be read.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (json != null) {
                out.putNextEntry(new ZipEntry("Export.json"));
                out.write(json.getBytes("UTF-8"));
            }
            for (String name : files) {
                out.putNextEntry(new ZipEntry(name));
                // Each extra entry holds only the text "image " plus its name, not real image
                // data.
                out.write(("image " + name).getBytes("UTF-8"));
            }
        }
        return zip;
    }
}
