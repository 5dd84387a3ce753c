package helperClass;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helpers shared by the screens: network state, progress dialogs, permissions, list sizing,
 * packing the export and checking the server's answer.
 */
public class CommonFunctions {
	private static final int BUFFER = 8192;

	Context context;

	public CommonFunctions(Context context) {
		this.context = context;
	}

	/**
	 * The server's verdict on the user and device a request was sent for: every reply of the
	 * inspection server carries "IsAuthenticated" (true when the user and device are signed in).
	 * A reply without it, or with any other value, is not authenticated.
	 */
	public boolean isAutenticateUser(JSONObject response) {
		return response != null && response.optBoolean("IsAuthenticated", false);
	}

	/**
	 * Packs the given files (each under its own name, at the top of the archive) into zipFilePath
	 * and returns the archive's MD5 checksum as lower-case hex, or "" when it could not be written.
	 */
	public String zip(ArrayList<String> files, String zipFilePath) {
		byte[] data = new byte[BUFFER];
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFilePath));
			for (String path : files) {
				File file = new File(path);
				// the archive itself may sit in the folder being packed
				if (file.isDirectory() || file.getAbsolutePath().equals(new File(zipFilePath).getAbsolutePath())) {
					continue;
				}
				InputStream origin = new BufferedInputStream(new FileInputStream(file), BUFFER);
				try {
					out.putNextEntry(new ZipEntry(file.getName()));
					int count;
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
					out.closeEntry();
				} finally {
					origin.close();
				}
			}
			out.close();
			out = null;
			return md5(new File(zipFilePath));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** MD5 of a file's bytes as lower-case hex. */
	public static String md5(File file) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[BUFFER];
				int count;
				while ((count = in.read(buffer)) != -1) {
					digest.update(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isConnectedViaWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void showDialog(ProgressDialog dialog) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public static void hideDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** dp to pixels on this device's screen. */
	public static int getdipsToPixels(Context context, int dips) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * True when the permissions of type ("CAMERA": camera and storage; anything else: storage) are
	 * all held. Otherwise asks for the missing ones with requestCode (the answer comes to the
	 * activity's onRequestPermissionsResult) and returns false.
	 */
	public static boolean checkAndRequestPermissions(Activity activity, String type, int requestCode) {
		List<String> needed = new ArrayList<>();
		needed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		if ("CAMERA".equals(type)) {
			needed.add(Manifest.permission.CAMERA);
		}
		List<String> missing = new ArrayList<>();
		for (String permission : needed) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
		return false;
	}

	/**
	 * Sets a list's height to the sum of its rows (and dividers), so a list nested in another
	 * list's row shows all its rows.
	 */
	public static void setDynamicHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int height = listView.getPaddingTop() + listView.getPaddingBottom();
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
