/*
 * Zips the inspection images, uploads the zip to an Azure blob with a shared access signature,
 * reports progress, and then posts the zip's details to the server. onPreExecute builds the zip
 * and its checksum on the UI thread before doInBackground uploads it. doInBackground returns
 * "Success" or "Failed". onPostExecute then sends the details request for a success and passes the
 * result to asyncResponse. The checksum reaches that request through a field, so the zip, the
 * upload and the details request must all run in the same task instance.
 */
package helperClass;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zalranor.inspectionreporttool.CreatePdfFragment;
import com.microsoft.azure.storage.StorageCredentialsSharedAccessSignature;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AzureUploadTask extends AsyncTask<String,Integer,String> {

    /**
     * Receives progress and the final result. It must be assigned before execute, because
     * onProgressUpdate and onPostExecute call it without a null check.
     */
    public AsyncResponse asyncResponse = null;
    private SessionManager session;

    /**
     * An empty sasToken makes doInBackground skip the upload and return "Failed". checkSum is set
     * only by onPreExecute.
     */
    private String sasToken, azurefileUrl, zippedFilePath, zippedFileName,checkSum;
    private Context context;
    private CommonFunctions commonFunctions;

    private CreatePdfFragment createPdf;

    /**
     * Only stores its arguments and builds helpers. No file work starts until execute runs
     * onPreExecute.
     */
    public AzureUploadTask(String sasToken, String azurefileUrl, String zippedFilePath, String zippedFileName, String pdfFilePath, Context context) {

        this.sasToken = sasToken;
        this.azurefileUrl = azurefileUrl;
        this.zippedFilePath = zippedFilePath;
        this.zippedFileName = zippedFileName;
        this.context = context;

        commonFunctions = new CommonFunctions(context);
        createPdf = new CreatePdfFragment();
    }

    //to get the upload progress
    private int currentProgress=0;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        FileUploadDownload fileUploadDownload = new FileUploadDownload(context);
        String targetPath = fileUploadDownload.getPath(context, "/VesselInspection/Images");

        Log.d("Files", "Path: " + targetPath);
        File f = new File(targetPath);
        File file[] = f.listFiles();


        // Each entry in the images folder is added by its full path, in the order listFiles
        // returns, which the platform does not guarantee.
        ArrayList<String> filesToZip = new ArrayList<>();

        Log.d("Files", "Size: "+ file.length);
        for (int i=0; i < file.length; i++)
        {
            filesToZip.add(i, file[i].toString());
        }

        // The returned checksum is kept for IRZipDetailsTask, which sends it together with the
        // file name.
        checkSum = commonFunctions.zip(filesToZip,zippedFilePath);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The details request goes out only for an uploaded zip, before the listener is
        // notified: a "Success" clears the session's inspection id the request sends.
        if ("Success".equals(result))
            IRZipDetailsTask();
        asyncResponse.processFinish(result);
    }

    protected void onProgressUpdate(Integer... values) {
        // Keeps the latest percent so getCurrentProgress can report it to callers that poll
        // instead of listening.
        currentProgress =values[0];
        asyncResponse.setProgressBar(values[0]);
    }

    @Override
    protected String doInBackground(String... params) {

        try{

            if(!sasToken.isEmpty()){

                StorageCredentialsSharedAccessSignature storageCredentialsSharedAccessSignature = new StorageCredentialsSharedAccessSignature(sasToken);
                // The blob address is the container URL, a slash and the zip name. For example, a
                // name of report.zip makes the blob path end in /report.zip.
                URI uri = new URI(azurefileUrl + "/" + zippedFileName);
                CloudBlockBlob cloudBlockBlob = new CloudBlockBlob(uri, storageCredentialsSharedAccessSignature);
                cloudBlockBlob.uploadFromFile(zippedFilePath);

                // Read the uploaded blob back to report progress
                URL url = uri.toURL();
                URLConnection connection = url.openConnection();
                try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192)) {
                    byte data[] = new byte[1024];
                    // Progress is the share of bytes read so far. With a 2048-byte blob, reading
                    // 512 bytes publishes 25, and the last read publishes 100.
                    int lenghtOfFile = connection.getContentLength();

                    long total = 0;
                    // count is the class field declared below, reused here as the length of each
                    // chunk read, up to 1024 bytes.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        publishProgress((int) ((total * 100) / lenghtOfFile));
                    }
                }
                // Reached only after both the upload and the full read-back finish without an
                // exception.
                return "Success";
            }

        } catch (Exception ex){
        }
        // An empty token or a failed upload or read-back is reported as such.
        return "Failed";
    }

    /**
     * Set on the UI thread by onProgressUpdate and can be polled by the task's owner.
     */
    public int getCurrentProgress(){
        return currentProgress;
    }

    int count=0;

    /**
     * Posts the user, device and inspection ids as strings, plus the zip name and checksum, to the
     * zip details endpoint. The reply goes to isAutenticateUser and errors are only logged, so the
     * task's result is already decided before this request completes.
     */
    public void IRZipDetailsTask(){
        session = new SessionManager(context);
        commonFunctions = new CommonFunctions(context);

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("UserId", String.valueOf(session.getUserID()));
            jsonObject.put("DeviceId", String.valueOf(session.getDeviceID()));
            jsonObject.put("InspectionId", String.valueOf(session.getInspecID()));
            jsonObject.put("FileName", zippedFileName);
            jsonObject.put("CheckSum",checkSum);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_IRZIP_DETAILS, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    commonFunctions.isAutenticateUser(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                Log.d("PANDA",error.toString());
            }
        });

        // Gives the request a 250000 ms (250 s) initial timeout, with Volley's default retry count
        // and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(250000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjReq);
    }
}
