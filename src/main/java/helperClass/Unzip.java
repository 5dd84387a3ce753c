package helperClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zipName from folder into folder/Images, where the import reads Export.json and the
 * attachments are looked up by file name. Entries are stored by their file name only. On success
 * the caller's asyncResponse gets "Success"; otherwise "Failed" and a message is shown.
 */
public class Unzip extends AsyncTask<Void, Integer, String> {

	public AsyncResponse asyncResponse;
	private String zipName, folder;
	private Context context;
	private ProgressDialog progressDialog;

	public Unzip(String zipName, String folder, Context context, ProgressDialog progressDialog) {
		this.zipName = zipName;
		this.folder = folder;
		this.context = context;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is the caller's; showing it again keeps it up with the new message.
		progressDialog.setMessage("Extracting " + zipName + "...");
		progressDialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		File zipFile = new File(folder, zipName);
		File target = new File(folder, "Images");
		// Created first, so the entries can be written even when the folder is new.
		target.mkdirs();
		byte[] buffer = new byte[8192];
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				// Only the last name segment is kept. Two entries with the same name in different
				// folders end up as one file, holding the later entry's content.
				File out = new File(target, new File(entry.getName()).getName());
				try (FileOutputStream fos = new FileOutputStream(out)) {
					int count;
					// read gives -1 at the end of the current entry, not at the end of the zip.
					while ((count = zis.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Files extracted before the error stay in Images.
			return "Failed";
		}
		return "Success";
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialog.dismiss();
		if (!result.equals("Success")) {
			Toast.makeText(context, "Couldn't extract " + zipName, Toast.LENGTH_LONG).show();
		}
		// Called on success and on failure alike, so it must be set before execute.
		asyncResponse.processFinish(result);
	}
}
