package com.zalranor.inspectionreporttool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.giljulio.imagepicker.utils.ImageInternalFetcher;

import renviVik.CommonDAO;

/**
 * One page of the EditImage pager: shows one stored image. A tap shows or hides EditImage's
 * header and comment box; a long press opens the image in CropImageActivity, and the image is
 * read again from its file when the crop comes back.
 */
public class ImageDetailsFragment extends Fragment {

    /**
     * This value is used both as the request code and as the result code CropImageActivity returns
     * for a saved crop.
     */
    private static final int CROP_IMAGE = 2;
    private static final String IMAGE_ID = "ImageId";

    ImageView imageView;
    ImageModel imageModel;

    public static ImageDetailsFragment newInstance(Context context, long imageId) {
        ImageDetailsFragment fragment = new ImageDetailsFragment();
        Bundle args = new Bundle();
        // Only the id is kept in the arguments, so a recreated page reads its image from the
        // database again.
        args.putLong(IMAGE_ID, imageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_details_fragment, container, false);
        imageView = (ImageView) view.findViewById(R.id.imgDetails);
        // When this is null, the page stays empty and a long press is ignored.
        imageModel = new CommonDAO(getActivity()).fetchImage(getArguments().getLong(IMAGE_ID));
        loadImage();

        // The host must be EditImage; the cast fails on any other activity.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditImage) getActivity()).setGalleryVisiblity();
            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (imageModel == null) {
                    return false;
                }
                Intent intent = new Intent(getActivity(), CropImageActivity.class);
                // The crop is read back from this same path, so the path must not change while
                // cropping.
                intent.putExtra("IMAGE_PATH", imageModel.getFile_path());
                intent.putExtra("IMAGE_NAME", imageModel.getFile_name());
                startActivityForResult(intent, CROP_IMAGE);
                return true;
            }
        });
        return view;
    }

    private void loadImage() {
        if (imageModel != null) {
            // The image is decoded for the screen width in pixels.
            new ImageInternalFetcher(getActivity(), getResources().getDisplayMetrics().widthPixels)
                    .loadImage(imageModel.getFile_path(), imageView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CropImageActivity answers a saved crop with the code CROP_IMAGE; the file now holds it.
        if (requestCode == CROP_IMAGE && resultCode == CROP_IMAGE) {
            // Any other result, such as a cancelled crop, leaves the picture as it was.
            loadImage();
        }
    }
}
