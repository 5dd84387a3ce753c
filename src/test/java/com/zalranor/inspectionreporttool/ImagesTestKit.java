package com.zalranor.inspectionreporttool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.giljulio.imagepicker.ui.ImagePickerActivity;

import helperClass.FileUploadDownload;
import helperClass.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import renviVik.CommonDAO;
import renviVik.TestData;

/** Shared set-up of the image and voice-comment tests: an imported inspection, image files, dialogs. */
public class ImagesTestKit {

    /**
     * The application of the current Robolectric test, which every helper here works on.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Imports the test inspection, grants the picker's permissions and runs AsyncTasks inline. */
    public static void setUp() throws Exception {
        TestData.importExport(app());
        // The image picker checks these two permissions, so they are granted before any picker
        // starts.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // AsyncTask background work now runs on the calling thread. Results posted back to the
        // main looper still need idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** A PNG of w x h filled with outer, with the middle 80% (the default crop) filled with inner. */
    public static File picture(File dir, String name, int w, int h, int outer, int inner) throws IOException {
        dir.mkdirs();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // With w = 100, columns 10 to 89 are inner, which is 80 of 100, and rows work the
                // same way. When w or h is under 10, w / 10 is 0, so the whole picture is inner.
                boolean middle = x >= w / 10 && x < w - w / 10 && y >= h / 10 && y < h - h / 10;
                pixels[y * w + x] = middle ? inner : outer;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static File picturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static File imagesDir() {
        return new FileUploadDownload(app()).getFile(app(), FileUploadDownload.IMAGES_FOLDER);
    }

    /** Stores an image file of the open inspection with the given attachment type; returns its id. */
    public static long storeImage(File file, String type) {
        long inspection = new SessionManager(app()).getInspecID();
        // Ties the image to the session's inspection id, so setUp must have imported the
        // inspection first.
        return new CommonDAO(app()).insertImage(inspection, 0, file.getName(), "", type, file.getAbsolutePath()).getId();
    }

    /** Opens EditImage as its callers do for a page of stored images. */
    public static EditImage openEditImage(String page, long secCommentId) {
        Intent intent = new Intent(app(), EditImage.class);
        intent.putExtra("PageName", page);
        intent.putExtra("Position", 0);
        intent.putExtra("Id", new SessionManager(app()).getInspecID());
        intent.putExtra("secCommentId", secCommentId);
        return start(EditImage.class, intent);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. idle() then runs what those
        // steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the picker that from just started: taps the images at the given positions, then
     * Done (or Back when no position is given), and hands the result back to from.
     */
    public static void answerPicker(Activity from, int... picks) {
        // Takes the picker's intent from the started-for-result queue. It must be called once for
        // each picker that from started.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = start(ImagePickerActivity.class, request);
        GridView grid = picker.findViewById(android.R.id.list);
        for (int pick : picks) {
            // The position also serves as the item id. No row view is passed.
            grid.performItemClick(null, pick, pick);
        }
        if (picks.length > 0) {
            picker.findViewById(android.R.id.button1).performClick();
        } else {
            // With no picks, Back leaves the picker's cancel result in place.
            picker.onBackPressed();
        }
        // The result is handed back by hand, because the two activities were built separately.
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Throws if no dialog has been shown, or if the last dialog has no standard message view.
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers the dialog shown last with its positive button. */
    public static void clickYes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
