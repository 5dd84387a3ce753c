/*
 * Crops an image picked by the caller: it decodes the file named by the IMAGE_PATH extra, shows it
 * in a CropImageView and waits for OK or cancel. OK writes the crop through FileUploadDownload
 * under the IMAGE_NAME extra and returns the written path in the "data" extra with result code
 * CROP_IMAGE. Cancel and the back key finish the activity without setting a result.
 */
package com.zalranor.inspectionreporttool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.theartofdev.edmodo.cropper.CropImageView;

import helperClass.FileUploadDownload;

import java.io.File;

/**
 * Lets the user crop an image. It saves the crop under the same name and returns that file's path.
 */
public class CropImageActivity extends Activity {


    //Widget declaration
    CropImageView cropImageView;
    Button btnOk, btnCancel;
    ProgressDialog progressDialog;

    //Variable declaration
    String filePath, fileName;
    Bitmap bitmap;
    FileUploadDownload fileUpload;
    /**
     * The caller must test for CROP_IMAGE (2), since this class's RESULT_OK of 10 hides
     * Activity.RESULT_OK and is never sent.
     */
    private final static int RESULT_OK = 10, CROP_IMAGE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        // The launching intent must carry both extras; the path is decoded and the name is used
        // for the saved crop.
        Bundle extras = getIntent().getExtras();
        filePath = extras.getString("IMAGE_PATH");
        fileName = extras.getString("IMAGE_NAME");

        File file = new File(filePath);

        // Default options apply no sampling, so the bitmap is decoded at full resolution.
        BitmapFactory.Options options = new BitmapFactory.Options();

        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        fileUpload = new FileUploadDownload(getApplicationContext());

        cropImageView.setImageBitmap(bitmap);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bitmap cropped = cropImageView.getCroppedImage();

                String croppedPath = fileUpload.decodeExternalBitmapFile(cropped, fileName);

                // The crop travels as the path of that file, not as its bytes, so a large crop
                // stays within the binder transaction size limit.
                Intent resultIntent = new Intent();

                resultIntent.putExtra("data", croppedPath);
                setResult(CROP_IMAGE, resultIntent);
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult gives the caller RESULT_CANCELED with no data.
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like cancel, so no crop is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }


}
