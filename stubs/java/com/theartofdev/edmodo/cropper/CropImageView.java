/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (android-image-cropper is served by no
 * registry without a version here). An ImageView that shows a crop rectangle over its bitmap; the
 * user drags a corner to resize it or its inside to move it. getCroppedImage() returns the pixels
 * inside the rectangle. Only what the app calls.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /** The window starts inset by this share of the image on each side, as the library's does. */
    private static final float INITIAL_PADDING = 0.1f;
    private static final float TOUCH_RADIUS_DP = 24;

    private Bitmap mBitmap;
    /** The crop window in bitmap pixels. */
    private final RectF mCrop = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    /** Which part is being dragged: 0 none, 1..4 corners (left-top, right-top, right-bottom, left-bottom), 5 the window. */
    private int mHandle;
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mShadePaint.setColor(Color.argb(140, 0, 0, 0));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mBitmap = bm;
        if (bm != null) {
            float dx = bm.getWidth() * INITIAL_PADDING, dy = bm.getHeight() * INITIAL_PADDING;
            mCrop.set(dx, dy, bm.getWidth() - dx, bm.getHeight() - dy);
        } else {
            mCrop.setEmpty();
        }
        invalidate();
    }

    /** The pixels of the bitmap inside the crop window, or null when there is no bitmap. */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(mCrop.left));
        int top = Math.max(0, Math.round(mCrop.top));
        int right = Math.min(mBitmap.getWidth(), Math.round(mCrop.right));
        int bottom = Math.min(mBitmap.getHeight(), Math.round(mCrop.bottom));
        return Bitmap.createBitmap(mBitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        RectF window = new RectF(mCrop);
        Matrix m = drawMatrix();
        m.mapRect(image);
        m.mapRect(window);
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(image, Path.Direction.CW);
        shade.addRect(window, Path.Direction.CW);
        canvas.drawPath(shade, mShadePaint);
        canvas.drawRect(window, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        drawMatrix().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandle = handleAt(event.getX(), event.getY());
                mLastX = p[0];
                mLastY = p[1];
                return mHandle != 0;
            case MotionEvent.ACTION_MOVE:
                if (mHandle != 0) {
                    drag(p[0] - mLastX, p[1] - mLastY);
                    mLastX = p[0];
                    mLastY = p[1];
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandle = 0;
                return true;
        }
        return false;
    }

    private Matrix drawMatrix() {
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    /** The part under the view point (x, y): a corner within the touch radius, else the window. */
    private int handleAt(float x, float y) {
        RectF window = new RectF(mCrop);
        drawMatrix().mapRect(window);
        float r = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density;
        float[][] corners = {{window.left, window.top}, {window.right, window.top},
                {window.right, window.bottom}, {window.left, window.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= r && Math.abs(y - corners[i][1]) <= r) {
                return i + 1;
            }
        }
        return window.contains(x, y) ? 5 : 0;
    }

    /** Moves the dragged part by (dx, dy) bitmap pixels, keeping the window inside the image. */
    private void drag(float dx, float dy) {
        float w = mBitmap.getWidth(), h = mBitmap.getHeight();
        float min = Math.max(1, Math.min(w, h) / 10f);
        switch (mHandle) {
            case 1:
                mCrop.left = clamp(mCrop.left + dx, 0, mCrop.right - min);
                mCrop.top = clamp(mCrop.top + dy, 0, mCrop.bottom - min);
                break;
            case 2:
                mCrop.right = clamp(mCrop.right + dx, mCrop.left + min, w);
                mCrop.top = clamp(mCrop.top + dy, 0, mCrop.bottom - min);
                break;
            case 3:
                mCrop.right = clamp(mCrop.right + dx, mCrop.left + min, w);
                mCrop.bottom = clamp(mCrop.bottom + dy, mCrop.top + min, h);
                break;
            case 4:
                mCrop.left = clamp(mCrop.left + dx, 0, mCrop.right - min);
                mCrop.bottom = clamp(mCrop.bottom + dy, mCrop.top + min, h);
                break;
            case 5:
                mCrop.offset(clamp(dx, -mCrop.left, w - mCrop.right), clamp(dy, -mCrop.top, h - mCrop.bottom));
                break;
        }
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
