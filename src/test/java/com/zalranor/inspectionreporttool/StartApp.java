package com.zalranor.inspectionreporttool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import renviVik.TestData;
import stubs.InspectionServer;
import stubs.NetRig;

/**
 * The start command (not a test: its name does not end in Test, so `mvn test` skips it):
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the server stand-in holding the sample inspection as pending (with its Export.zip),
 * points AppConfig at it, reports Wi-Fi up and no USB cable, launches the manifest's launcher
 * activity as the device would, prints what the first screen shows and saves it to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Needs Wi-Fi on, no USB cable and a server holding inspection 501 as pending with its
     * Export.zip, all set before launch so the first screen sees them.
     */
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        InspectionServer server = NetRig.server();
        JSONObject sample = TestData.json();
        server.addPending(NetRig.row(sample));
        server.addExport(501, NetRig.exportZip(sample, new File("target/stand-in/Export.zip")));
        NetRig.usb(false);
        NetRig.wifi(true);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Only this package's MAIN/LAUNCHER activity is resolved, so a new entry screen in the
        // manifest needs no change here. If none is declared, entry is null and the next line
        // throws.
        ResolveInfo entry = app.getPackageManager().resolveActivity(launcher, 0);
        // Naming the component makes the intent match what the launcher sends.
        launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // Runs work posted during setup, such as fragment transactions, before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The AppCompat action bar title is what the user sees. The activity title is used only
        // when there is no support action bar.
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("Server stand-in: " + server.url());
        System.out.println("Launcher activity: " + entry.activityInfo.name);
        System.out.println("Title: " + title);
        System.out.println("Shows: " + NetRig.texts(decor));

        // Relies on setup() having laid out the decor. A width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }
}
