package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import helperClass.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The runs' side of the stand-ins: starts the server stand-in and points AppConfig at it, builds
 * Export.zip files, reports USB and Wi-Fi as a device does, pulls views and waits on the looper.
 */
public final class NetRig {
    private NetRig() {
    }

    /** The server stand-in on 127.0.0.1 with AppConfig pointed at it. */
    public static InspectionServer server() throws IOException {
        InspectionServer server = new InspectionServer().start();
        pointAppConfig(server.url());
        return server;
    }

    /** AppConfig's URLs are built once at class load, so each one is set. */
    public static void pointAppConfig(String url) {
        AppConfig.URL_SERVER = url;
        AppConfig.URL_LOGIN = url + "Home/LoginRequest";
        AppConfig.URL_LOGOUT = url + "Home/LogoutRequest";
        AppConfig.URL_FETCH_USER_IMAGE = url + "Home/FetchImage";
        AppConfig.URL_GENERATE_SAS_TOKEN = url + "Inspection/GenerateSASToken";
        AppConfig.URL_IRZIP_DETAILS = url + "Inspection/IRZipDetails";
        AppConfig.URL_HISTORY_IMAGES = url + "Inspection/DownloadHistoryImages";
    }

    /** The sticky USB_STATE broadcast the device sends when a cable is (dis)connected. */
    public static void usb(boolean connected) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", connected));
    }

    /** Wi-Fi connected (and the active network) or down with no active network. */
    public static void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
    }

    /** The sample export moved to another inspection id and title. */
    public static JSONObject inspection(String sampleJson, long id, String title) throws Exception {
        JSONObject json = new JSONObject(sampleJson.replace("\"501\"", "\"" + id + "\""));
        json.getJSONArray("InspectionListEntity").getJSONObject(0).put("INSPECTION_TITLE", title);
        return json;
    }

    public static JSONObject row(JSONObject export) throws Exception {
        return export.getJSONArray("InspectionListEntity").getJSONObject(0);
    }

    /** An Export.zip as the laptop / server make it: Export.json and the cover photo. */
    public static File exportZip(JSONObject export, File zip) throws IOException {
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Export.json"));
            out.write(export.toString().getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("cover.jpg"));
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return zip;
    }

    public static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        return bitmap;
    }

    /**
     * A finger dragging the view down from its top by 400 px, then the frame in which its spinner's
     * settle animation ends (Robolectric draws no frames by itself).
     */
    public static void pullDown(ViewGroup view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 410, 0));
        for (int i = 0; i < view.getChildCount(); i++) {
            Animation animation = view.getChildAt(i).getAnimation();
            if (animation != null) animation.setStartTime(view.getDrawingTime() - animation.getDuration() - 1);
        }
        View root = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.draw(canvas); // the animation's last frame
        root.draw(canvas); // the one after it, where the view hears that it ended
    }

    /** Runs the main looper until cond holds; fails after 60 s. */
    public static void await(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** The texts of the TextViews under view that are on screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
