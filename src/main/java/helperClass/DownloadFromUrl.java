/*
 * Downloads the file at url on a background thread into VesselInspection/Export.zip under external
 * storage, while a horizontal progress dialog shows the percent received. On success it hands the
 * same dialog to an Unzip task on the VesselInspection folder and passes asyncResponse on to it,
 * so the listener hears the extraction's result. On failure it dismisses the dialog, shows a toast
 * and reports "Failed" itself. asyncResponse must be set before the task finishes, since both
 * paths call it.
 */
package helperClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an inspection's export from the server into VesselInspection/Export.zip, showing the
 * progress, then extracts it with Unzip, whose result goes to asyncResponse ("Success" starts the
 * import).
 */
public class DownloadFromUrl extends AsyncTask<Void, Integer, String> {

    /**
     * On success this listener is given to Unzip, so it is told the extraction's result rather
     * than the download's.
     */
    public AsyncResponse asyncResponse = null;
    private String url;
    private Context context;
    private ProgressDialog progressDialog;

    public DownloadFromUrl(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setMessage("Downloading the inspection...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        File file = new FileUploadDownload(context).getFile(context, "/VesselInspection/Export.zip");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Failed";
            }
            // This is -1 when the server sends no length; then no progress is published and the
            // bar stays at 0.
            long length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    total += count;
                    if (length > 0) {
                        // The product is taken in long before dividing, so 4,096 of 8,192 bytes
                        // gives 50 rather than 0.
                        publishProgress((int) (total * 100 / length));
                    }
                }
            }
            return "Success";
        } catch (Exception e) {
            e.printStackTrace();
            // a partial zip would be taken for a copied export by the next Download
            file.delete();
            return "Failed";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.equals("Success")) {
            FileUploadDownload fileUploadDownload = new FileUploadDownload(context);
            // Unzip reuses this still-open dialog, so it is dismissed only when extraction ends.
            Unzip unzip = new Unzip("Export.zip", fileUploadDownload.getPath(context, "/VesselInspection"), context, progressDialog);
            unzip.asyncResponse = asyncResponse;
            unzip.execute();
        } else {
            progressDialog.dismiss();
            Toast.makeText(context, "Couldn't download the inspection", Toast.LENGTH_LONG).show();
            asyncResponse.processFinish(result);
        }
    }
}
