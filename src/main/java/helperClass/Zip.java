package helperClass;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalranor.inspectionreporttool.CreatePdfFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Packs the export once BuildJson has written entities.json and the report PDF into the Images
 * folder. With USB connected, the Images folder is zipped into the VesselInspection folder for
 * the laptop to take, and the fragment gets "Success". Without, the fragment is given the zip's
 * path and name and asks the server for a SAS token; AzureUploadTask then zips and uploads.
 */
public class Zip extends AsyncTask<Void, Void, String> {

    private CreatePdfFragment createPdf;
    private Context context;
    private boolean isConnected;
    private String zippedFileName, zippedFilePath;

    public Zip(CreatePdfFragment createPdf, Context context, boolean isConnected) {
        this.createPdf = createPdf;
        this.context = context;
        this.isConnected = isConnected;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        FileUploadDownload fileUploadDownload = new FileUploadDownload(context);
        // E.g. IR_<inspection id>_<yyyyMMddHHmmss>.zip; Locale.US keeps the digits ASCII. It is
        // built here on the UI thread, so both paths use the same name.
        zippedFileName = "IR_" + new SessionManager(context).getInspecID() + "_"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".zip";
        // The upload's zip goes to the Import folder, which clearing the data empties.
        zippedFilePath = fileUploadDownload.getPath(context,
                (isConnected ? "/VesselInspection/" : "/VesselInspection/Import/") + zippedFileName);
    }

    @Override
    protected String doInBackground(Void... params) {
        if (!isConnected) {
            // Without USB nothing is zipped here, and the null result is never read.
            return null;
        }
        File[] files = new FileUploadDownload(context).getFile(context, "/VesselInspection/Images").listFiles();
        ArrayList<String> filesToZip = new ArrayList<>();
        for (File file : files) {
            filesToZip.add(file.toString());
        }
        // An empty result from zip counts as a failure.
        return new CommonFunctions(context).zip(filesToZip, zippedFilePath).isEmpty() ? "Failed" : "Success";
    }

    @Override
    protected void onPostExecute(String result) {
        if (isConnected) {
            if (!result.equals("Success")) {
                Toast.makeText(context, "Couldn't write the export", Toast.LENGTH_LONG).show();
            }
            createPdf.processFinish(result);
        } else {
            // The fragment gets the path and name before it requests the token, so they are in
            // place when the upload runs.
            createPdf.zippedFilePath = zippedFilePath;
            createPdf.zippedFileName = zippedFileName;
            createPdf.getSASTokenAndAzureURL();
        }
    }
}
