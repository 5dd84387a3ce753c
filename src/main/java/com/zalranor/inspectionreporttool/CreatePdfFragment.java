/*
 * Runs the export and upload screen of an inspection, which lists validation results and offers an
 * export button; the class must run inside HomeActivity, since it casts its activity to it. Export
 * asks for confirmation, then BuildJson reads five entity sets from CommonDAO into one JSON object
 * off the main thread and writes the report PDF. Back on the UI thread it saves that JSON as
 * entities.json and starts Zip. For upload, getSASTokenAndAzureURL fetches a SAS token and blob
 * URI, runAzureTask starts an AzureUploadTask and parks it on HomeActivity, and progress and
 * completion return through setProgressBar and processFinish.
 */
package com.zalranor.inspectionreporttool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import helperClass.AppConfig;
import helperClass.AsyncResponse;
import helperClass.AzureUploadTask;
import helperClass.CommonFunctions;
import helperClass.FileUploadDownload;
import helperClass.IRPdfWriter;
import helperClass.SessionManager;
import helperClass.Zip;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renviVik.CommonDAO;
import renviVik.InspectionListDAO;
import renviVik.SectionsListDAO;

public class CreatePdfFragment extends Fragment implements AsyncResponse {

    /**
     * Bundle key under which newInstance stores the navigation position that onCreateView reads
     * back.
     */
    private static final String ARG_POSITION = "position";

    //widgets declaration
    LinearLayout pdfPreviewLayout, linValidation,btnExport,syncToPal,syncProgress;
    ImageView imgPdfPreview;
    ListView validatedList;
    ProgressDialog progressDialog;
    CommonDAO commonDAO;
    CommonFunctions commonFunc;
    SectionsListDAO sectionsListDAO;
    SessionManager session;
    ArrayList<ValidationListModel> validatedSectionList;

    //Variable declaration
    View view;
    View viewSeparator;
    private int mPosition;
    AlertDialog dialog;
    AlertDialog.Builder builder1;
    TextView heading, txtSyncedOn,txtPercentage;
    ProgressBar progressBar;

    /*variables for azure*/
    public String sasToken,azureUrl,zippedFilePath,zippedFileName, checkSum;
    private String lastSyncDate;
    private boolean blnSynced;
    public AsyncResponse asyncResponse;
    private boolean isUserDelete,isDataCleared;
    AzureUploadTask azureUploadTask;

    IRPdfWriter pdfwriter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pdf_creation_fragment, container, false);
        progressDialog = new ProgressDialog(getActivity());
        // Arguments exist only when the fragment came from newInstance; otherwise mPosition stays
        // 0 and HomeActivity is not told which section is attached.
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_POSITION);
            ((HomeActivity) getActivity()).onSectionAttached(mPosition);
        }

        linValidation = (LinearLayout) view.findViewById(R.id.linValidation);
        validatedList = (ListView) view.findViewById(R.id.validatedSectionlistview);

        sectionsListDAO = new SectionsListDAO(getActivity());
        session = new SessionManager(getActivity());
        commonFunc = new CommonFunctions(getActivity());
        commonDAO = new CommonDAO(getActivity());
        builder1 = new AlertDialog.Builder(getActivity());
        // The upload task reference lives on HomeActivity, so it outlives this fragment; reading
        // it here lets a recreated fragment find an upload started by an earlier instance.
        azureUploadTask = ((HomeActivity)getActivity()).azureUploadTask;
        isUserDelete = false;
        isDataCleared = false;

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtPercentage = (TextView) view.findViewById(R.id.txtPercentage);
        btnExport = (LinearLayout) view.findViewById(R.id.btnExport);

        // A laptop session hides export, and getValidatedSectionsList shows an empty list for it
        // as well.
        if (session.getIsFromLaptop())
            btnExport.setVisibility(View.GONE);

        blnSynced = ((HomeActivity) getActivity()).blnSynced;
        lastSyncDate = ((HomeActivity) getActivity()).lastSyncDate;

        // reattach a still running upload to this fragment
        if (azureUploadTask!= null && azureUploadTask.getStatus() == AsyncTask.Status.RUNNING){
            azureUploadTask.asyncResponse = this;
        }

        getValidatedSectionsList();

        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.export_dialog);
                builder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A fresh task is built on every confirmation because an AsyncTask
                        // instance can be executed only once.
                        BuildJson buildJsonTask = new BuildJson();
                        buildJsonTask.asyncResponse = CreatePdfFragment.this;
                        buildJsonTask.execute();

                    }
                });
                builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });

        return view;
    }


    /**
     * Reads the sticky USB_STATE broadcast without registering a receiver. The result is the
     * "connected" extra of the last broadcast, which is passed to Zip; without one, no cable.
     */
    public static boolean isConnected(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
        return intent != null && intent.getBooleanExtra("connected", false);
    }

    /**
     * Splits the export so the database reads and PDF rendering run in doInBackground, while the
     * file write, Zip start and dialog handling run in onPostExecute on the UI thread.
     */
    public class BuildJson extends AsyncTask<String,Integer,JSONObject> {

        JSONObject obj;
        public AsyncResponse asyncResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Building json...");
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            obj = new JSONObject();
            JSONArray sectionsCommentsJsonArray, subSectionsJsonArray, imageJsonArray, questionsJsonArray, processJsonArray;

            sectionsCommentsJsonArray = commonDAO.getSectionCommentsEntityJson();
            subSectionsJsonArray = commonDAO.getSubSectionEntityJson();
            imageJsonArray = commonDAO.getImageEntityJson();
            questionsJsonArray = commonDAO.getQuestionsEntityJson();
            processJsonArray = commonDAO.geActionDetailsProcessJson();

            // If a put throws, the stack trace is printed and the object keeps only the keys added
            // before the failure; the export still goes ahead with that partial JSON.
            try {

                obj.put("INSP_SEC_MainComments", sectionsCommentsJsonArray);
                obj.put("INSP_SubSectionsEntity", subSectionsJsonArray);
                obj.put("Attachment", imageJsonArray);
                obj.put("INSP_QuestionsEntity", questionsJsonArray);
                obj.put("ActionDetailProcessList", processJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The report PDF goes into the Images folder too, so Zip packs it with the json. With
            // no inspection stored there is no report to write.
            if (new InspectionListDAO(getActivity()).getInspection(session.getInspecID()).getId() != 0) {
                pdfwriter = new IRPdfWriter();
                pdfwriter.createPDF(getActivity(), new FileUploadDownload(getActivity()).getFile(getActivity(), "/VesselInspection/Images/InspectionReport.pdf"));
            }

            return obj;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            try {

                FileUploadDownload fileUpload = new FileUploadDownload(getActivity());

                // The JSON is placed in the same Images folder as the report PDF, so both end up
                // in the archive Zip builds.
                String path = fileUpload.getPath(getActivity(), "/VesselInspection/Images/entities.json");

                // try-with-resources closes, and so flushes, the writer before Zip starts; an
                // IOException skips Zip and shows the toast instead.
                try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(path))) {
                    bufferedWriter.write(jsonObject.toString());
                }

                // The USB state is sampled once, at the moment the export is written.
                Zip zip = new Zip(CreatePdfFragment.this, getContext(), isConnected(getActivity()));
                zip.execute();


            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Couldn't write the export", Toast.LENGTH_LONG).show();
            }
            // Runs on both paths, so the dialog closes whether or not the write succeeded.
            progressDialog.dismiss();

        }
    }

    /**
     * Posts the session's user and device ids to the SAS token endpoint and, on an authenticated
     * reply, stores the token and blob URI and calls runAzureTask. The upload therefore only ever
     * starts from inside this callback.
     */
    public void getSASTokenAndAzureURL() {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("UserId", String.valueOf(session.getUserID()));
            jsonBody.put("DeviceId", String.valueOf(session.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ProgressDialog.show creates and shows a new dialog and replaces the field, so later
        // dismiss calls act on this one, not on the dialog built in onCreateView.
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
        progressDialog.show();

        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        JsonObjectRequest obreq = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_GENERATE_SAS_TOKEN, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only an authenticated response proceeds; if the expected keys are
                        // missing, the JSONException is logged, no upload starts and the dialog is
                        // still dismissed.
                        if (commonFunc.isAutenticateUser(response)) {
                            try {

                                JSONObject sasTokenObject = response.getJSONObject("AzureAccess");
                                sasToken = sasTokenObject.getString("SASToken");
                                azureUrl = sasTokenObject.getString("BlobUri");

                                runAzureTask();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                Log.d("PANDA", error.toString());

                Toast.makeText(getActivity(), AppConfig.NO_INTERNET, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();

            }
        });

        // Each attempt waits up to 250000 ms. With Volley's default single retry and a backoff
        // multiplier of 1, the retry's timeout becomes 250000 + 250000 × 1 = 500000 ms.
        obreq.setRetryPolicy(new DefaultRetryPolicy(250000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Declaring a variable for the volley and use it to make post request
        requestQueue.add(obreq);


    }

    @Override
    public void processSectionFinish(List<QuestionModel> result) {
    }

    /**
     * Stores the navigation position in the arguments, so it survives recreation of the fragment
     * by the framework.
     */
    public static CreatePdfFragment newInstance(int position) {
        CreatePdfFragment fragment = new CreatePdfFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Starts the upload with the current token, URL and zip fields and routes its callbacks to
     * this fragment. It must follow a successful token fetch, since it reads sasToken and azureUrl
     * as they stand.
     */
    public void runAzureTask()
    {
        azureUploadTask = new AzureUploadTask(sasToken, azureUrl, zippedFilePath, zippedFileName, checkSum,getActivity());
        azureUploadTask.asyncResponse = this;

        azureUploadTask.execute();

        // update azureUploadTask to homeActivity for background
        ((HomeActivity) getActivity()).azureUploadTask = azureUploadTask;

    }

    /**
     * Rebuilds the list and its adapter from scratch on each call, from onCreateView and again
     * from onResume.
     */
    private void getValidatedSectionsList() {
        validatedSectionList = new ArrayList<>();

        if (session.getIsFromLaptop())
            validatedSectionList = new ArrayList<>();
        else
            validatedSectionList = commonDAO.getValidationList();

        validatedSectionsAdapter = new ValidatedSectionsAdapter(getActivity(), validatedSectionList);
        validatedList.setAdapter(validatedSectionsAdapter);
    }

    ValidatedSectionsAdapter validatedSectionsAdapter;

    @Override
    public void onResume() {
        // Refreshing here shows validation changes made on other screens when the user returns.
        super.onResume();
        getValidatedSectionsList();
    }

    @Override
    public void processFinish(String result) {
        // Any result other than "Success" leaves the dialog, the tables and the screen unchanged.
        if (result.equals("Success")) {
                progressDialog.hide();
                commonDAO.clearAllTables(false);

                InspectionList inspectionList = new InspectionList();
                // After the local tables are cleared, the inspection list replaces this fragment
                // in the activity's container.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.container, inspectionList);
                transaction.commit();

        }
    }

    private void buildJson() {
    }

    @Override
    public void setProgressBar(int percent) {
        progressBar.setProgress(percent);
        txtPercentage.setText(percent + "%");
    }
}
