package com.zalranor.inspectionreporttool;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Thumbnails for the gallery strip of EditImage. Index 0 holds a placeholder (the "add images"
 * tile); every other item is an image of the page. A long press on an image starts edit mode
 * (multi-select): taps then toggle images in selectedImages until clearEditMode.
 */
public class GalleryAdapter extends ArrayAdapter<ImageModel> implements AdapterView.OnItemLongClickListener {

    /** The images picked in edit mode, in the order they were picked. */
    public ArrayList<ImageModel> selectedImages = new ArrayList<>();
    /**
     * editMode is set only by a long press on an image and cleared only by clearEditMode.
     */
    boolean editMode = false;
    LoadImageSelectedCallback selectedCallback;

    public GalleryAdapter(Context context) {
        super(context, 0);
    }

    public void setSelectedCallback(LoadImageSelectedCallback callback) {
        selectedCallback = callback;
    }

    /** Selects the image at gallery position, or unselects it when it already is. */
    public void setItemSelected(int position) {
        // ImageModel does not override equals, so selection goes by instance: the same object that
        // getItem returns.
        ImageModel image = getItem(position);
        if (!selectedImages.remove(image)) {
            selectedImages.add(image);
        }
    }

    /** Leaves edit mode and drops the selection; the screen's edit flag follows. */
    public void clearEditMode() {
        // Views are not redrawn here; the caller must call notifyDataSetChanged afterwards to drop
        // the checks and dimming.
        editMode = false;
        selectedImages.clear();
        // Only an EditImage host has the menu flag; any other context just leaves edit mode.
        if (getContext() instanceof EditImage) {
            ((EditImage) getContext()).isMenuItemVisible = false;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder can't be selected, and a long press in edit mode does nothing more.
        if (position == 0 || editMode) {
            return false;
        }
        editMode = true;
        if (getContext() instanceof EditImage) {
            ((EditImage) getContext()).isMenuItemVisible = true;
        }
        // The pressed image becomes the first selection, then the views redraw to show its check
        // and dim the rest.
        setItemSelected(position);
        notifyDataSetChanged();
        if (selectedCallback != null) {
            // After the first long press the count is always 1.
            selectedCallback.setPageText(selectedImages.size());
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.gallery_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.galleryImage);
        ImageView check = (ImageView) convertView.findViewById(R.id.imgSelected);
        ImageModel item = getItem(position);
        // Position 0 is always drawn as the add tile, whatever its ImageModel holds.
        if (position == 0) {
            image.setImageResource(android.R.drawable.ic_menu_add);
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setBackgroundColor(Color.DKGRAY);
        } else {
            // A recycled view's old picture is cleared first, so it does not show while the
            // callback loads this one.
            image.setImageDrawable(null);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.BLACK);
            if (selectedCallback != null) {
                selectedCallback.loadGalleryImage(item.getFile_path(), image);
            }
        }
        // Outside edit mode nothing is checked or dimmed. In edit mode, unselected images sit at
        // half opacity.
        boolean selected = editMode && selectedImages.contains(item);
        check.setVisibility(selected ? View.VISIBLE : View.GONE);
        image.setAlpha(editMode && !selected ? 0.5f : 1f);
        return convertView;
    }

    /** Implemented by the screen: loads a thumbnail and shows the selection count. */
    public interface LoadImageSelectedCallback {
        /**
         * For gallery thumbnails, resId receives the image's file path.
         */
        void loadGalleryImage(Object resId, ImageView imageView);

        void setPageText(int val);
    }
}
