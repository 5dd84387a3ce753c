/*
 * Shows the inspections stored on the device and brings new ones in, either from the server or
 * from an Export.zip package. onCreateView wires three triggers: swipe-to-refresh pulls the
 * pending list, the footer button imports or clears local data, and a row tap downloads or opens
 * one inspection. The session's inspection ID is set before each download and reset to 0 on every
 * failure path, so it only names an inspection that was actually brought in. ReceiveFile,
 * DownloadFromUrl and Unzip are given this fragment as their AsyncResponse. On "Success",
 * processFinish starts ReadAndInsertJsonData, which loads Export.json into the DAOs, refreshes the
 * list, opens InspectionFragment and deletes the export files.
 */
package com.zalranor.inspectionreporttool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import helperClass.CommonFunctions;
import helperClass.DownloadFromUrl;
import helperClass.FileUploadDownload;
import helperClass.ReceiveFile;
import helperClass.SessionManager;
import helperClass.Unzip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renviVik.CommonDAO;
import renviVik.DefectListDAO;
import renviVik.HistoryDAO;
import renviVik.InspectionListDAO;
import renviVik.SectionsListDAO;

/*
 Inspection List fragment class to display the inspection list and handle downloading and importing inspections
 */
public class InspectionList extends Fragment implements AsyncResponse {
    private static final String ARG_POSITION = "position";
    private int mPosition;
    View view;
    private ListView mInspList;
    private InspectionListAdapter adapter;
    /**
     * Holds this fragment itself; it is assigned in onCreateView and handed to ReceiveFile and
     * DownloadFromUrl so their results reach processFinish.
     */
    private InspectionList context;
    private Button btnImportFromLaptop;
    InspectionListDAO inspectionListDAO;
    private CommonDAO commonDAO;
    private HistoryDAO historyDAO;
    private DefectListDAO defectListDAO;
    private SessionManager session;
    private SectionsListDAO sectionsListDAO;
    DownloadFromUrl downloadFromUrl;
    FileUploadDownload fileUploadDownload;
    /**
     * Server list returned by insertInspList in fetchInspList; it is replaced on each successful
     * refresh.
     */
    private ArrayList<InspectionModel> inspectionModel;
    /**
     * Row tapped most recently; the size dialogs read its size when they build their messages.
     */
    InspectionModel objInsp;
    /**
     * jObj keeps the parsed export after import; jObject is filled by the background reader thread
     * and returned to onPostExecute.
     */
    JSONObject jObj, jObject;
    private CommonFunctions commonFunc;

    ArrayList<SectionModel> inspSectionsList;
    /**
     * Non-cancelable dialog used for list loading and for JSON extraction.
     */
    ProgressDialog pDialog;

    /**
     * Passed to Unzip and dismissed in OpenInspectionfragment.
     */
    ProgressDialog progressDialog;

    private static final String TEMP_IMAGE_NAME = "tempImage";

    /**
     * Shared by the three confirmation dialogs; each one sets the title, message, buttons and icon
     * again, so nothing stale carries over between them.
     */
    AlertDialog.Builder builder1;
    AlertDialog dialog;
    private SwipeRefreshLayout swipeContainer;

    /**
     * ID of the tapped row, captured before any dialog opens, because the dialog callbacks and
     * fetchSectionsList run later and read it then.
     */
    Long inspectionId;
    String json;
    String zippedFileName;

    /**
     * Without setHasOptionsMenu, onCreateOptionsMenu and onOptionsItemSelected are never called
     * for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Stores the drawer position in the arguments; onCreateView reads it back and reports it to
     * HomeActivity.
     */
    public static InspectionList newInstance(int position) {
        InspectionList inspList = new InspectionList();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        inspList.setArguments(bundle);
        return inspList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflates through the activity's inflater instead of the supplied one; the
        // import_settings menu supplies action_settings.
        getActivity().getMenuInflater().inflate(R.menu.import_settings,menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.inspection_list, container, false);
        // Arguments exist only when the fragment was built by newInstance.
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_POSITION);
            ((HomeActivity) getActivity()).onSectionAttached(mPosition);
        }
        mInspList = (ListView) view.findViewById(R.id.insplistview);
        // Pulling the list down fetches the pending inspections from the server.
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchInspList();
            }
        });
        session = new SessionManager(getActivity());

        // The loading dialog cannot be dismissed by the user, so it stays up until a response or
        // error handler hides it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);
        context=this;

        progressDialog = new ProgressDialog(getActivity());

        // The export, image and audio folders must exist before any download or unzip writes into
        // them.
        createFolders();

        builder1 = new AlertDialog.Builder(getActivity());
        commonFunc = new CommonFunctions(getActivity());

        sectionsListDAO = new SectionsListDAO(getActivity());
        inspectionListDAO = new InspectionListDAO(getActivity());
        commonDAO = new CommonDAO(getActivity());
        historyDAO = new HistoryDAO(getActivity());
        defectListDAO = new DefectListDAO(getActivity());



        LayoutInflater layoutinflater =
                (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listFooterView = layoutinflater.inflate(
                R.layout.inspection_list_footer_view, null, false);

        // The footer is added before getInspList sets an adapter, which older ListView versions
        // require.
        mInspList.addFooterView(listFooterView);

        btnImportFromLaptop = (Button)listFooterView.findViewById(R.id.btnImportFromLaptop);
        // Must run after btnImportFromLaptop is assigned, because getInspList sets the button's
        // label from the local row count.
        getInspList();
        btnImportFromLaptop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as a mode flag: getInspList sets "Cancel Download" whenever
                // local inspections exist, so this branch means "discard local data".
                if (((Button)v).getText().toString().equals("Cancel Download")) {
                    AlertDialog.Builder confirm_delete = new AlertDialog.Builder(getActivity());
                    confirm_delete.setMessage(R.string.cancel_download);
                    confirm_delete.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the local tables, then re-reads them so the list and the
                            // label reflect what remains.
                            commonDAO.clearAllTables(false);
                            btnImportFromLaptop.setText("Download");
                            getInspList();
                        }
                    });
                    confirm_delete.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    confirm_delete.create().show();
                }else {
                    // Import source is chosen in priority order: USB cable or existing Export.zip
                    // first, then Wi-Fi transfer, then the "Hotspot" network, otherwise a toast.
                    WifiManager wifiManager = null;
                    WifiInfo wifiInfo = null;
                    NetworkInfo networkInfo;

                    wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiInfo = wifiManager.getConnectionInfo();

                    ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // A failure to resolve external storage is swallowed and leaves file null,
                    // which the next test treats as "no zip".
                    File file = null;
                    try {
                        File path = Environment.getExternalStorageDirectory();
                        file = new File(path.getAbsolutePath()
                                + "/VesselInspection/Export.zip");
                    } catch (Exception e) {
                    }

                    // With a USB cable attached but no Export.zip, extractZip still runs and shows
                    // the "copy the export file" toast.
                    if (isConnected(getActivity())||(file != null && file.exists())) {
                        extractZip();
                    } else if ((networkInfo.isConnected())) {
                        // The laptop transfer needs both an IP address and a non-zero port from
                        // the session; either one missing stops it with a toast.
                        String ip = session.getIpAddress();
                        int portNumber = session.getSocketNum();
                        if (ip.equals("") || ip.equals(null)) {
                            Toast.makeText(getActivity(), "Please set the IP Address", Toast.LENGTH_LONG).show();
                        } else if (portNumber == 0) {
                            Toast.makeText(getActivity(), "Please set the socket num", Toast.LENGTH_LONG).show();
                        } else {
                            ReceiveFile receiveFile = new ReceiveFile(InspectionList.this, getActivity());
                            receiveFile.asyncResponse = context;
                            receiveFile.execute();
                        }
                    } else if (wifiInfo.getSSID().equals("\"Hotspot\"")) {

                        // getSSID returns the name wrapped in double quotes, so the literal
                        // includes them. This branch repeats the Wi-Fi transfer for a device on
                        // that hotspot.
                        String ip = session.getIpAddress();
                        int portNumber = session.getSocketNum();
                        if (ip.equals("") || ip.equals(null)) {
                            Toast.makeText(getActivity(), "Please set the IP Address", Toast.LENGTH_LONG).show();
                        } else if (portNumber == 0) {
                            Toast.makeText(getActivity(), "Please set the socket num", Toast.LENGTH_LONG).show();
                        } else {
                            ReceiveFile receiveFile = new ReceiveFile(InspectionList.this, getActivity());
                            receiveFile.asyncResponse = context;
                            receiveFile.execute();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please connect to wifi", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Tapping a row either reopens the inspection already held in the session or starts a
        // download, asking first when that would clear data or use mobile data.
        mInspList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                objInsp = (InspectionModel) parent.getAdapter().getItem(position);
                inspectionId = objInsp.getId();

                // The tapped inspection is already the session's inspection, so its data is local
                // and no download is needed.
                if(objInsp.getId()==session.getInspecID()){
                    OpenInspectionfragment();
                }else {
                    // Every download path needs the network, so this check comes before any
                    // session or folder change.
                    if(!CommonFunctions.isNetworkAvailable(getActivity())){
                        Toast.makeText(getActivity(), AppConfig.NO_INTERNET, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Session ID 0 means no inspection is held locally. The download starts at
                        // once on Wi-Fi or when the size is null or empty; otherwise the user
                        // confirms the size first.
                        if (session.getInspecID() == 0) {
                            createFolders();
                            if (CommonFunctions.isConnectedViaWifi(getContext()) || (objInsp.getSize() == null || objInsp.getSize().isEmpty())) {
                                session.setInspecID(inspectionId);
                                fetchSectionsList();
                            } else {
                                showNoWifiAlert();
                            }
                        } else {
                            // Another inspection is held locally, so the user must always agree to
                            // clearing it; only the dialog's wording depends on Wi-Fi.
                            if (CommonFunctions.isConnectedViaWifi(getContext()) || (objInsp.getSize() == null || objInsp.getSize().isEmpty())) {
                                showClearDataAlert();
                            } else {
                                showNoWifiAndClearDataAlert();
                            }
                        }
                    }
                }
            }
        });

        return view;
    }
    /**
     * Passing a null receiver returns the last sticky USB_STATE broadcast without registering
     * anything. Its "connected" extra is true while a USB cable is attached; without one, no
     * cable.
     */
    public static boolean isConnected(Context context) {
        Intent intent = context.registerReceiver(null,
                new IntentFilter("android.hardware.usb.action.USB_STATE"));
        return intent != null && intent.getBooleanExtra("connected", false);
    }
    /**
     * Creates VesselInspection and its Images, Audio, HistoryImages and Import subfolders at the
     * paths FileUploadDownload resolves; mkdirs also creates missing parents. It runs again before
     * each server download.
     */
    private void createFolders(){

        fileUploadDownload = new FileUploadDownload(getActivity());
        File file = fileUploadDownload.getFile(getActivity(),"/VesselInspection");
        if(!file.exists()) {
            file.mkdirs();
        }
        File file1 = fileUploadDownload.getFile(getActivity(), "/VesselInspection/Images");
        if(!file1.exists()) {
            file1.mkdirs();
        }
        File file6 = fileUploadDownload.getFile(getActivity(), "/VesselInspection/Audio");
        if(!file6.exists()) {
            file6.mkdirs();
        }
        File file2 = fileUploadDownload.getFile(getActivity(), "/VesselInspection/HistoryImages");
        if(!file2.exists()) {
            file2.mkdirs();
        }
        File file3 = fileUploadDownload.getFile(getActivity(), "/VesselInspection/Import");
        if(!file3.exists()) {
            file3.mkdirs();
        }
    }

    /**
     * Reached only when the row has a non-empty size, so the message always contains a number,
     * e.g. "Do you want to download 12 MB ?".
     */
    private void showNoWifiAlert(){

        builder1.setTitle("Not connected to wifi.");
        builder1.setMessage("Do you want to download " + objInsp.getSize() + " MB ?");
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                R.string.YES,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The ID is stored before the request so the failure handlers can reset it
                        // to 0 if the download fails.
                        session.setInspecID(inspectionId);
                        fetchSectionsList();
                    }
                });

        builder1.setNegativeButton(
                R.string.NO,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder1.setIcon(android.R.drawable.ic_dialog_alert);

        dialog = builder1.create();
        dialog.show();

    }

    /**
     * Reached when another inspection is held locally and the device is not on Wi-Fi.
     */
    private void showNoWifiAndClearDataAlert(){

        builder1.setTitle("Not connected to wifi.");
        // An empty but non-null size still takes this branch and appends " MB ?" after nothing.
        if (objInsp.getSize()!= null) {
            builder1.setMessage(getString(R.string.clear_dialog) + objInsp.getSize() + " MB ?");
        }else {
            builder1.setMessage(R.string.clear_dialog);
        }
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                R.string.YES,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Local tables are cleared before the new ID is stored and the folders are
                        // recreated for the fresh download.
                        commonDAO.clearAllTables(false);
                        session.setInspecID(inspectionId);
                        createFolders();
                        fetchSectionsList();
                        // fetchSectionsList only queues a request, so this flag is set before any
                        // response arrives.
                        session.setIsFromLaptop(false);
                    }
                });

        builder1.setNegativeButton(
                R.string.NO,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder1.setIcon(android.R.drawable.ic_dialog_alert);

        dialog = builder1.create();
        dialog.show();

    }

    /**
     * Confirms clearing the inspection held locally before downloading the tapped one; this path
     * is taken on Wi-Fi or when the size is unknown.
     */
    private void showClearDataAlert(){

        builder1.setTitle("Clear data and download");
        if (objInsp.getSize() != null) {
            builder1.setMessage(getString(R.string.clear_dialog) + objInsp.getSize() + " MB ?");
        }else {
            builder1.setMessage(R.string.clear_dialog);
        }
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                R.string.YES,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Here the folders are recreated before the ID is stored; the resulting
                        // state matches the no-Wi-Fi variant.
                        commonDAO.clearAllTables(false);
                        createFolders();
                        session.setInspecID(inspectionId);
                        fetchSectionsList();
                        session.setIsFromLaptop(false);
                    }
                });

        builder1.setNegativeButton(
                R.string.NO,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder1.setIcon(android.R.drawable.ic_dialog_alert);

        dialog = builder1.create();
        dialog.show();

    }


    /**
     * Asks the server for the tapped inspection's package. Both outcomes lead to
     * InspectionFragment: either directly, or through DownloadFromUrl, processFinish and
     * ReadAndInsertJsonData.
     */
    private void fetchSectionsList(){

        JSONObject param = new JSONObject();

        try {
            param.put("UserId", String.valueOf(session.getUserID()));
            param.put("DeviceId", String.valueOf(session.getDeviceID()));
            param.put("InspectionId",String.valueOf(inspectionId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_HISTORY_IMAGES, param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // JSONObject.NULL equals null, so a JSON null DownloadUrl opens the
                            // inspection without downloading. A missing key makes get throw and
                            // lands in the catch below.
                            if (!response.get("DownloadUrl").equals(null)){

                                JSONArray jArray = response.getJSONArray("DownloadUrl");

                                // Only the first entry's FILE_PATH is used; an empty array throws
                                // JSONException and resets the session.
                                JSONObject jObject = jArray.getJSONObject(0);

                                String downloadUrl = jObject.getString("FILE_PATH");

                                // DownloadFromUrl reports through processFinish, and only
                                // "Success" triggers the import.
                                downloadFromUrl = new DownloadFromUrl(downloadUrl, getActivity());
                                downloadFromUrl.asyncResponse = context;
                                downloadFromUrl.execute();

                            }
                            else {

                                OpenInspectionfragment();

                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                            // Nothing was downloaded, so the session must not hold this inspection.
                            session.setInspecID(0L);
                            Toast.makeText(getActivity(), "Couldn't download the inspection", Toast.LENGTH_LONG).show();

                        }

                        CommonFunctions.hideDialog(pDialog);

                    }
                }, new Response.ErrorListener() {

            // A network or server error undoes the session ID that was set before the request.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                Log.d("PANDA",error.toString());
                session.setInspecID(0L);
                Toast.makeText(getActivity(),AppConfig.NO_INTERNET, Toast.LENGTH_LONG).show();
            }
        });

        // The initial timeout is 25 * 10000 = 250000 ms, i.e. 250 seconds, with Volley's default
        // retry count and backoff.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(25 * 10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        requestQueue.add(jsonObjReq);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only action_settings is handled; it opens ImportSettingsActivity, and every item is
        // still passed on to the superclass.
        if (item.getItemId() == R.id.action_settings) {

            startActivity(new Intent(getActivity(), ImportSettingsActivity.class));

        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * Called by swipe-to-refresh. It posts the user and device IDs and, on success, shows the
     * server's pending inspections instead of the local list.
     */
    private void fetchInspList() {

        pDialog.setMessage("Loading..");
        CommonFunctions.showDialog(pDialog);
        JSONObject param = new JSONObject();
        try {
            param.put("UserId", String.valueOf(session.getUserID()));
            param.put("DeviceId", String.valueOf(session.getDeviceID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("parma",param.toString());
        Log.e("url",AppConfig.URL_SERVER+"Inspection/FetchInspectionReports");

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_SERVER+"Inspection/FetchInspectionReports", param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // insertInspList stores the response through the DAO and returns the
                            // rows to show.
                            inspectionModel = inspectionListDAO.insertInspList(response, getActivity());
                            // An empty result only shows a toast; the adapter already set stays in
                            // place.
                            if (inspectionModel.size() == 0) {
                                Toast.makeText(getActivity(), "No pending inspections available." , Toast.LENGTH_SHORT).show();
                            } else {
                                // Unlike getInspList, this path leaves the footer button's label
                                // unchanged.
                                adapter = new InspectionListAdapter(getActivity(), inspectionModel);
                                mInspList.setAdapter(adapter);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        CommonFunctions.hideDialog(pDialog);
                        swipeContainer.setRefreshing(false);
                    }

                }, new Response.ErrorListener() {

            // On failure the spinner and dialog are stopped, and the list falls back to what is
            // stored locally.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("PANDA", "Error: " + error.getMessage());
                Log.d("PANDA",error.toString());
                CommonFunctions.hideDialog(pDialog);
                swipeContainer.setRefreshing(false);
                Toast.makeText(getActivity(),AppConfig.NO_INTERNET, Toast.LENGTH_LONG).show();
                getInspList();
            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(25 * 10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        requestQueue.add(jsonObjReq);

    }

    /**
     * Any error from dismissing progressDialog is ignored so the fragment switch still happens.
     */
    public void OpenInspectionfragment() {
        try {
            progressDialog.dismiss();
        }catch (Exception ex){
        }
        // InspectionFragment replaces this one in R.id.container and is added to the back stack,
        // so Back returns to the list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, InspectionFragment.newInstance(2), "InspectionFragment")
                .addToBackStack(null)
                .commit();

    }

    /**
     * Rebuilds the adapter from the local database, then sets the footer label from the row count:
     * more than zero rows gives "Cancel Download", none gives "Download".
     */
    private void getInspList() {
        try {
            inspectionListDAO = new InspectionListDAO(getActivity());
            adapter = new InspectionListAdapter(getActivity(), inspectionListDAO.getInspectionList());
            mInspList.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();

        }
        if (adapter.getCount() > 0){
            btnImportFromLaptop.setText("Cancel Download");
        }else {
            btnImportFromLaptop.setText("Download");
        }
    }

    @Override
    public void processFinish(String reponseString) {
        // Only the exact string "Success" starts the import; after a failure nothing was
        // imported, so the session holds no inspection.
        if (reponseString.equals("Success")){
            new ReadAndInsertJsonData().execute();
        } else {
            session.setInspecID(0L);
        }
    }

    /**
     * Only the existence of VesselInspection/Export.zip under external storage is checked. Unzip
     * reports through processFinish, and the reader then expects Export.json under
     * /VesselInspection/Images.
     */
    public void extractZip(){
        File path = Environment.getExternalStorageDirectory();
        File file = new File(path.getAbsolutePath()
                + "/VesselInspection/");
        boolean isExists = false;
        if (new File(file, "Export.zip").exists()){
            isExists = true;
        }

        // Unzip receives the archive name, its folder, the activity and progressDialog, and gets
        // this fragment as its callback.
        if (isExists) {
            Unzip unzip = new Unzip("Export.zip", String
                    .valueOf(file), getActivity(), progressDialog);
            unzip.asyncResponse = this;
            unzip.execute();

        }else {
            Toast.makeText(getActivity(), "Couldn't find the file to download ," +
                    "Please copy the export file to the path" +
                    " " + path.getAbsolutePath()
                    + "/VesselInspection/", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Part of AsyncResponse; this fragment does not use section results.
     */
    @Override
    public void processSectionFinish(List<QuestionModel> sectionList) {

    }

    /**
     * Part of AsyncResponse; progress from the helpers is not shown here.
     */
    @Override
    public void setProgressBar(int progress) {

    }

    // AsyncTask to read and insert data from json file
    public class ReadAndInsertJsonData extends AsyncTask<String, Integer, JSONObject> {

        /**
         * Runs on the UI thread before the read, showing the shared non-cancelable dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Extracting files...");
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // Reset first so a failed read cannot return JSON left from an earlier import.
            jObject = null;
            try {
                String line = "";
                String strresponse = "";

                FileUploadDownload fileDownload = new FileUploadDownload(getActivity());
                File file = fileDownload.getFile(getActivity(), "/VesselInspection/Images/Export.json");
                // try-with-resources closes the reader even if reading throws.
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {

                    // Lines are joined without separators, which JSON parsing tolerates except
                    // inside string values that span lines.
                    while ((line = reader.readLine()) != null) {
                        strresponse += line;
                    }
                }
                jObject = new JSONObject(strresponse);


            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If reading or parsing fails, this returns null.
            return jObject;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(JSONObject listJsonObject) {
            super.onPostExecute(listJsonObject);
            // Without a readable Export.json nothing is imported; the export files are kept.
            if (listJsonObject == null) {
                pDialog.hide();
                session.setInspecID(0L);
                Toast.makeText(getActivity(), "Couldn't read Export.json", Toast.LENGTH_LONG).show();
                return;
            }
            // Kept in the field once the JSON has parsed, before the inserts start.
            jObj = listJsonObject;

            //insert the imported data from json file into the database
            inspectionListDAO.insertInspFromLaptop(jObj);
            // AsyncTask runs onPostExecute on the main thread, so all of these inserts run there
            // after the background read.
            defectListDAO.insertActionDetailsList(jObj);
            defectListDAO.insertActionProcessList(jObj);
            defectListDAO.insertActionDetailProcessList(jObj);
            defectListDAO.insertPosition(jObj);
            defectListDAO.insertPositionCoveredBy(jObj);
            defectListDAO.insertReportTypeList(jObj);
            defectListDAO.insertReportSeverityList(jObj);
            defectListDAO.insertReportList(jObj);
            defectListDAO.insertDeficienyList(jObj);
            defectListDAO.insertSubCategoryList(jObj);
            sectionsListDAO.insertAdminStructure(jObj);
            sectionsListDAO.insertQuestionsList(jObj);
            sectionsListDAO.insertAnswers(jObj);
            sectionsListDAO.insertSubSections(jObj);
            sectionsListDAO.insertSectionsList(jObj);
            sectionsListDAO.insertRiskScores(jObj);
            sectionsListDAO.insertSectionComments(jObj);
            historyDAO.insertInspHistory(jObj);
            historyDAO.insertInspSubSecHistory(jObj);
            historyDAO.insertInspSecHistory(jObj);
            historyDAO.insertInspQuesHistory(jObj);
            historyDAO.insertSectionHistoryImages(jObj);
            commonDAO.insertImageParameters(jObj);
            commonDAO.insertAttachmentEntity(jObj);

            // The dialog is hidden only if it is still showing.
            if (pDialog.isShowing()){
                pDialog.hide();
            }

            // The list and the footer label are refreshed before switching away, so Back shows the
            // imported inspection with "Cancel Download".
            getInspList();
            OpenInspectionfragment();

            // The export files are removed only after a successful insert. A leftover Export.zip
            // would make the footer button run extractZip and import it again.
            FileUploadDownload fileDownload = new FileUploadDownload(getActivity());
            File file = fileDownload.getFile(getActivity(), "/VesselInspection/Images/Export.json");
            file.delete();

            try {
                // Any error while deleting the zip is ignored, because the import has already
                // completed.
                File file1 = fileDownload.getFile(getActivity(), "/VesselInspection/Export.zip");
                file1.delete();
            } catch (Exception e) {
            }
        }
    }
}
