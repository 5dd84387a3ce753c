/*
 * Lists the photos attached either to the current inspection (the "Additional" page) or to one
 * question (the "Question" page), and lets the user add, edit and delete them. The page type and
 * question id come from the launching intent and decide both the title and which database query
 * fills the list. Tapping a row opens EditImage for that position. The camera button checks
 * permissions, launches the image picker and passes the chosen URIs on to EditImage with the next
 * free position. Results come back to onActivityResult, which rebuilds the adapter from the
 * database; a long press deletes a photo's file and database row after confirmation.
 */
package com.zalranor.inspectionreporttool;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.giljulio.imagepicker.ui.ImagePickerActivity;
import com.giljulio.imagepicker.utils.ImageInternalFetcher;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import helperClass.CommonFunctions;
import helperClass.FileUploadDownload;
import helperClass.SessionManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import renviVik.CommonDAO;

public class AdditionalImages extends AppCompatActivity implements AdditionalImagesAdapter.LoadImageCallback{

    ListView additionalImages;
    AdditionalImagesAdapter imagesAdapter;
    FloatingActionButton camera;
    /**
     * These request codes tell apart the results returned to onActivityResult; PICK_IMAGE also
     * tags the permission request answered in onRequestPermissionsResult.
     */
    private static final int EDIT_IMAGE = 1;
    private static final int PICK_IMAGE = 234;
    private static final int RESULT_IMAGE_PICKER = 9000;
    /**
     * Loads row pictures on behalf of loadImage.
     */
    ImageInternalFetcher mImageFetcher;
    FileUploadDownload fileUpload;
    /**
     * The page type: "Question" shows one question's photos, and any other value shows the
     * inspection's photos.
     */
    String pageName = "Additional";
    CommonDAO commonDAO;
    /**
     * The question whose photos the Question page shows; it stays 0 when the intent does not
     * supply it.
     */
    private Long questionId = 0L;
    SessionManager sessionManager;

    private static final int PICK_IMAGE_ID = 234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additional_images);
        // The title is set first with the default page name so the bar has one even without
        // extras; it is set again below after the extras are read.
        restoreActionBar();

        sessionManager = new SessionManager(this);
        mImageFetcher = new ImageInternalFetcher(this, 500);
        additionalImages = (ListView) findViewById(R.id.additionalImages);
        camera = (FloatingActionButton) findViewById(R.id.camera);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without the extra (as the validation list opens it) the page stays "Additional".
            pageName = extras.getString("PAGE_NAME", pageName);
            // getLong returns 0 if the extra is missing.
            questionId = extras.getLong("QUESTION_ID");

            restoreActionBar();
        }

        commonDAO = new CommonDAO(getApplicationContext());
        fileUpload = new FileUploadDownload(this);

        additionalImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int pos,
                                    long itemId) {
                // EditImage receives the page, the tapped position and the owner id, and reports
                // back under EDIT_IMAGE.
                Intent editImageIntent = new Intent(AdditionalImages.this, EditImage.class);
                editImageIntent.putExtra("PageName", pageName);
                editImageIntent.putExtra("Position", pos);
                editImageIntent.putExtra("Id", questionId);
                startActivityForResult(editImageIntent, EDIT_IMAGE);
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens here only when the check returns true; after a grant,
                // onRequestPermissionsResult opens it under PICK_IMAGE instead.
                if (CommonFunctions.checkAndRequestPermissions(AdditionalImages.this, "CAMERA", PICK_IMAGE)) {
                    Intent intent = new Intent(AdditionalImages.this, ImagePickerActivity.class);
                    startActivityForResult(intent, RESULT_IMAGE_PICKER);
                }
            }
        });

        additionalImages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AdditionalImages.this);
                alertDialogBuilder.setTitle("Delete Additional photo");
                alertDialogBuilder
                        .setMessage("This photo will be deleted.")
                        .setIcon(android.R.drawable.ic_dialog_alert);
                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The model is read before remove, because afterwards this position would
                        // hold the next photo.
                        ImageModel image = (ImageModel) parent.getItemAtPosition(position);
                        imagesAdapter.remove(position);
                        // remove only changes the list, so the view has to be told to redraw.
                        imagesAdapter.notifyDataSetChanged();
                        File file = new File(image.getFile_path());
                        // The database row goes with the on-screen item, even when the file is
                        // already missing or cannot be removed.
                        file.delete();
                        commonDAO.deleteImage(image.getId());
                        dialog.dismiss();
                    }
                });

                alertDialogBuilder
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilder.show();
                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is rebuilt on every resume, and its constructor rereads the database, so the
        // list reflects edits and additions made on other screens.
        imagesAdapter = new AdditionalImagesAdapter(this, pageName, questionId);
        imagesAdapter.setCallback(this);
        additionalImages.setAdapter(imagesAdapter);
        // Scrolling waits until the list has laid out; it selects the last row, or index -1 when
        // the list is empty.
        additionalImages.post(new Runnable() {
            @Override
            public void run() {
                additionalImages.setSelection(additionalImages.getCount() - 1);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PICK_IMAGE:
            {
                // Both permissions start as granted, so one missing from the results counts as
                // granted and only an explicit denial blocks the picker.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // An empty result array leaves the screen unchanged.
                if (grantResults.length > 0)
                {
                    // Fill with results
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for storage and camera permissions
                    if ((perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED))
                    {
                        Intent intent = new Intent(AdditionalImages.this, ImagePickerActivity.class);
                        startActivityForResult(intent, RESULT_IMAGE_PICKER);
                    }
                    else
                    {
                        // When either check is true, a dialog offers to request the permissions
                        // again.
                        if (
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                )
                        {
                            showDialogOK("SMS and Location Services Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // Only OK asks again; Cancel reaches the same
                                                    // listener but matches no case.
                                                    CommonFunctions.checkAndRequestPermissions(AdditionalImages.this, "CAMERA", PICK_IMAGE);
                                                    break;
                                            }
                                        }
                                    });
                        }
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else
                        {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
        }
    }
    /**
     * Both buttons share one listener, which tells them apart by its which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new android.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    @Override
    public void loadImage(String key, ImageView imageView) {
        try {
            File file = new  File(key);
            mImageFetcher.loadImage(Uri.parse(file.toString()), imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent imagedata) {

        // For the edit request, the list is reloaded from the database.
        if (resultcode == RESULT_CANCELED) {
            // Only EDIT_IMAGE is handled when cancelled; other cancelled requests are ignored and
            // skip the superclass call.
            switch (requestcode) {
                case EDIT_IMAGE: {
                    // The context-only adapter has no list until add supplies one, so the query is
                    // chosen here by page type.
                    imagesAdapter = new AdditionalImagesAdapter(this);
                    imagesAdapter.setCallback(this);
                    if (pageName.equals("Question")) {
                        imagesAdapter.add(commonDAO.fetchQuestionImages(questionId));
                    } else {
                        imagesAdapter.add(commonDAO.fetchInspectionImages(false));
                    }
                    additionalImages.setAdapter(imagesAdapter);
                    additionalImages.post(new Runnable() {
                        @Override
                        public void run() {
                            additionalImages.setSelection(additionalImages.getCount() - 1);
                        }
                    });
                    break;
                }
            }
        } else {
            switch (requestcode) {
                case EDIT_IMAGE: {
                    // The edited image's id comes back in the result extras.
                    long imageId = imagedata.getExtras().getLong("ImageId");
                    ImageModel imageModel = commonDAO.fetchImage(imageId);

                    File imgFile = new  File(imageModel.getFile_path());

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                    int oriWidth = bm.getWidth();
                    int oriHeight = bm.getHeight();
                    bm = Bitmap.createScaledBitmap(bm, oriWidth, oriHeight, true);

                    // The list is rebuilt from the database for the current page and scrolled to
                    // its end.
                    imagesAdapter = new AdditionalImagesAdapter(this, pageName, questionId);
                    additionalImages.setAdapter(imagesAdapter);
                    additionalImages.post(new Runnable() {
                        @Override
                        public void run() {
                            additionalImages.setSelection(additionalImages.getCount() - 1);
                        }
                    });
                    break;
                }
                case RESULT_IMAGE_PICKER: {

                    // Results that are neither cancelled nor OK are ignored.
                    if (resultcode == Activity.RESULT_OK) {
                        Parcelable[] parcelableArrayExtra = imagedata.getParcelableArrayExtra("TAG_IMAGE_URI");
                        if (parcelableArrayExtra.length > 0) {
                            Intent editImageIntent = new Intent(this, EditImage.class);
                            editImageIntent.putExtra("PageName", pageName);
                            editImageIntent.putExtra("ParcelableURI", parcelableArrayExtra);
                            // The position equals the current count, so the new photo goes after
                            // the last row; with 3 photos, for example, it gets position 3.
                            editImageIntent.putExtra("Position", additionalImages.getCount());
                            // A photo on the Additional page belongs to the inspection held by the
                            // session, and one on the Question page belongs to the current
                            // question.
                            if (pageName.equals("Additional")) {
                                editImageIntent.putExtra("Id", sessionManager.getInspecID());
                            } else {
                                editImageIntent.putExtra("Id", questionId);
                            }

                            // EditImage reports back under EDIT_IMAGE, and that result reloads the
                            // list.
                            startActivityForResult(editImageIntent, EDIT_IMAGE);
                        }
                    }
                    // Picker results return here without reaching the superclass call.
                    return;
                }
            }

            // Reached after EDIT_IMAGE and for unknown request codes that were not cancelled.
            super.onActivityResult(requestcode, resultcode, imagedata);
        }
    }

    public boolean onKeyDown(int iKeyCode, KeyEvent event) {
        // Volume-down acts as a back key: the screen closes on the key's down event.
        if (iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if(event.getAction()==KeyEvent.ACTION_DOWN){
                this.finish();
                return true;
            }
        }
        return super.onKeyDown(iKeyCode, event);
    }

    /**
     * The title is chosen from whatever value pageName holds when this is called.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        if (pageName.equals("Question")) {
            actionBar.setTitle("Question Attachments");
        } else {
            actionBar.setTitle("Additional Photos");
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Any action bar item closes the screen
        go_back();
        return true;
    }

    private void go_back(){
        this.finish();
    }

}
