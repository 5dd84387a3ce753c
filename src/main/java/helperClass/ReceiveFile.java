package helperClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalranor.inspectionreporttool.InspectionList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Receives the export the laptop sends over Wi-Fi: connects to the IP address and socket number
 * held by the session and writes what arrives, until the laptop closes the connection, to
 * VesselInspection/Export.zip. The list then imports it as it imports a copied zip (extractZip).
 */
public class ReceiveFile extends AsyncTask<Void, Integer, String> {

    /**
     * Must be set before execute, because the failure path calls it. On success, extractZip
     * carries on instead.
     */
    public AsyncResponse asyncResponse = null;
    private InspectionList inspectionList;
    private Context context;
    private ProgressDialog progressDialog;

    public ReceiveFile(InspectionList inspectionList, Context context) {
        this.inspectionList = inspectionList;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Receiving the inspection from the laptop...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        SessionManager session = new SessionManager(context);
        File file = new FileUploadDownload(context).getFile(context, "/VesselInspection/Export.zip");
        try (Socket socket = new Socket()) {
            // The 15 s limit bounds only the connecting. After that, the read loop waits as long
            // as the laptop keeps the connection open.
            socket.connect(new InetSocketAddress(session.getIpAddress(), session.getSocketNum()), 15000);
            InputStream in = socket.getInputStream();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                // read gives -1 only when the laptop closes its side, which marks the end of the
                // file.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return "Success";
        } catch (Exception e) {
            e.printStackTrace();
            // a partial zip would be taken for a copied export by the next Download
            file.delete();
            return "Failed";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismissed in both outcomes, before extractZip runs.
        progressDialog.dismiss();
        if (result.equals("Success")) {
            inspectionList.extractZip();
        } else {
            Toast.makeText(context, "Couldn't receive the file from the laptop", Toast.LENGTH_LONG).show();
            asyncResponse.processFinish(result);
        }
    }
}
