/*
 * Adapts a list of image models to a ListView: each row shows the model's description, and a
 * callback is asked to draw its picture. The three-argument constructor loads the list from the
 * database by page type. The context-only one leaves the list unset until add supplies it, and
 * getCount needs it set.
 */
package com.zalranor.inspectionreporttool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import helperClass.FileUploadDownload;

import java.util.ArrayList;

import renviVik.CommonDAO;

public class AdditionalImagesAdapter extends BaseAdapter {

    Context mContext;
    CommonDAO commonDAO;
    String pageName;
    FileUploadDownload fileUpload;
    ArrayList<ImageModel> itemList = new ArrayList<ImageModel>();
    ArrayList<ImageModel> images;
    long questionId = 0;
    LoadImageCallback callback;

    public AdditionalImagesAdapter(Context context, String pageName, long questionId){

        mContext = context;
        commonDAO = new CommonDAO(mContext);
        this.pageName = pageName;
        this.questionId = questionId;

        if (this.pageName.equals("Question")) {
            images = commonDAO.fetchQuestionImages(this.questionId);
        } else {
            images = commonDAO.fetchInspectionImages(false);
        }

        fileUpload = new FileUploadDownload(mContext);
    }

    public AdditionalImagesAdapter(Context context){
        mContext = context;
        commonDAO = new CommonDAO(mContext);
    }

    /**
     * Replaces the list by reference; if the adapter is already attached, the view has to be
     * notified.
     */
    public void add(ArrayList<ImageModel> images){
        this.images = images;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ImageModel getItem(int index) {
        return images.get(index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.additional_images_row, null);

            holder = new ViewHolder();
            holder.imageDesc = (TextView) convertView.findViewById(R.id.imageDesc);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImageModel image = getItem(position);

        // A recycled row already bound to an equal model keeps its picture and text, so nothing is
        // reloaded.
        if( holder.mImage != null &&  holder.mImage.equals(image)) {
            // it means bitmap is already loaded
        } else {

            // Without a callback, the row keeps whatever picture the recycled view already showed.
            if (callback != null) {
                callback.loadImage(image.getFile_path(), holder.imageView);
            }

            holder.mImage = image;

            if (holder.imageDesc != null) {
                holder.imageDesc.setText(images.get(position).getFile_desc());
            }
        }
        return convertView;
    }

    public void remove(int index) {
        // Only the list changes; the caller has to notify the adapter so the view redraws.
        images.remove(index);
    }

    public void setCallback(LoadImageCallback callback) {
        this.callback = callback;
    }

    static class ViewHolder {
        TextView imageDesc;
        ImageView imageView;

        /**
         * The model this row was last bound to, compared in getView.
         */
        ImageModel mImage;
    }

    public interface LoadImageCallback {
        void loadImage(String keyOrPath, ImageView imageView);
    }
}
