/*
 * Stand-in for com.giljulio.imagepicker.utils.ImageInternalFetcher (the image picker library is
 * served by no registry). Only what the app calls: decode an image file, sampled down to about
 * the size given, into an ImageView.
 */
package com.giljulio.imagepicker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

public class ImageInternalFetcher {

    private final Context mContext;
    private final int mImageSize;

    public ImageInternalFetcher(Context context, int imageSize) {
        mContext = context;
        mImageSize = imageSize;
    }

    /** data is a file Uri (with or without the file scheme), a File or a path. */
    public void loadImage(Object data, ImageView imageView) {
        String path = null;
        if (data instanceof Uri) {
            path = ((Uri) data).getPath();
        } else if (data instanceof File) {
            path = ((File) data).getAbsolutePath();
        } else if (data != null) {
            path = data.toString();
        }
        Bitmap bitmap = path == null ? null : decodeSampledBitmap(path, mImageSize);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** Decodes the file with the largest power-of-two sample size that keeps both sides >= size. */
    public static Bitmap decodeSampledBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
