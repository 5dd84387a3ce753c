package com.zalranor.inspectionreporttool;

import static com.zalranor.inspectionreporttool.ImagesTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renviVik.CommonDAO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    CommonDAO dao;

    @Before
    public void before() throws Exception {
        setUp();
        dao = new CommonDAO(app());
    }

    /** Job 11: two photos picked for Additional photos are resized, paged, commented, listed, deleted. */
    @Test
    public void additionalPhotosArePickedCommentedListedAndDeleted() throws Exception {
        picture(picturesDir(), "deck.png", 2400, 1800, Color.RED, Color.RED);
        picture(picturesDir(), "hull.png", 300, 200, Color.BLUE, Color.BLUE);
        AdditionalImages screen = start(AdditionalImages.class, new Intent(app(), AdditionalImages.class));
        ListView list = screen.findViewById(R.id.additionalImages);
        assertEquals(0, list.getAdapter().getCount());

        screen.findViewById(R.id.camera).performClick();
        answerPicker(screen, 0, 1);
        Intent editIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        EditImage edit = start(EditImage.class, editIntent);

        ArrayList<ImageModel> images = dao.fetchInspectionImages(false);
        assertEquals(2, images.size());
        String[] size = dao.getImageParameters().split(",");
        for (ImageModel image : images) {
            File file = new File(image.getFile_path());
            assertEquals(imagesDir(), file.getParentFile());
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), o);
            assertTrue(o.outWidth > 0 && o.outWidth <= Integer.parseInt(size[0]) && o.outHeight <= Integer.parseInt(size[1]));
        }

        ViewPager pager = edit.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        edit.commentsEdit.setText("Paint peeling at frame 12");
        assertEquals("Paint peeling at frame 12", dao.fetchImage(images.get(1).getId()).getFile_desc());

        edit.findViewById(R.id.btnBack).performClick();
        assertTrue(edit.isFinishing());
        shadowOf(screen).receiveResult(editIntent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Paint peeling at frame 12", ((TextView) row.findViewById(R.id.imageDesc)).getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        clickYes();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, dao.fetchInspectionImages(false).size());
        assertFalse(new File(images.get(0).getFile_path()).exists());
    }

    /** Cover and section images: one cover, at most two section images, and remove. */
    @Test
    public void coverAndSectionImagesFollowTheirLimits() throws Exception {
        for (int i = 0; i < 3; i++) {
            storeImage(picture(imagesDir(), "s" + i + ".png", 60, 40, Color.GRAY, Color.GRAY), "APH");
        }
        long secCommentId = 9001;
        EditImage section = openEditImage("Section", secCommentId);
        ViewPager pager = section.findViewById(R.id.pager);
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            section.btnAddSec.performClick();
        }
        assertEquals("Only 2 section images allowed.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, countSec(dao.fetchSectionImages(secCommentId)));

        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, section.btnRemoveSec.getVisibility());
        section.btnRemoveSec.performClick();
        assertEquals(1, countSec(dao.fetchSectionImages(secCommentId)));

        EditImage cover = openEditImage("Cover", 0);
        long shown = cover.listItems.get(cover.listItems.size() - 1).getId();
        cover.btnAddSec.performClick();
        assertEquals(shown, dao.fetchCoverImage().getId());
    }

    /** Multi-select delete in edit mode, then deleting the single last image leaves an empty pager. */
    @Test
    public void editModeDeletesTheSelectedImagesThenTheLastOne() throws Exception {
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = picture(imagesDir(), "m" + i + ".png", 60, 40, Color.GREEN, Color.GREEN);
            storeImage(files[i], "APH");
        }
        EditImage edit = openEditImage("Additional", 0);
        edit.gallery.getOnItemLongClickListener().onItemLongClick(edit.gallery, null, 1, 0);
        assertTrue(edit.isMenuItemVisible);
        edit.gallery.performItemClick(null, 3, 0);
        assertEquals("2 selected", edit.txtPageText.getText().toString());

        edit.btnDelete.performClick();
        assertEquals("2 images will be deleted.", shadowOf(ShadowDialog.getLatestDialog()).getMessage());
        clickYes();
        assertFalse(edit.isMenuItemVisible);
        assertEquals("Edit Image", edit.txtPageText.getText().toString());
        assertFalse(files[0].exists() || files[2].exists());
        assertEquals(1, dao.fetchInspectionImages(false).size());
        assertEquals(1, ((ViewPager) edit.findViewById(R.id.pager)).getAdapter().getCount());

        edit.btnDelete.performClick();
        clickYes();
        assertEquals(0, dao.fetchInspectionImages(false).size());
        assertEquals(0, ((ViewPager) edit.findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** A cancelled picker or one closed with nothing selected opens no editor. */
    @Test
    public void cancelledOrEmptyPickOpensNothing() throws Exception {
        picture(picturesDir(), "one.png", 40, 40, Color.RED, Color.RED);
        AdditionalImages screen = start(AdditionalImages.class, new Intent(app(), AdditionalImages.class));
        screen.findViewById(R.id.camera).performClick();
        answerPicker(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.camera).performClick();
        answerPicker(screen, 0, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, dao.fetchInspectionImages(false).size());
    }

    /** Job 18: a long press on the image crops it; the file holds the cropped pixels and reloads. */
    @Test
    public void cropReplacesTheImageFile() throws Exception {
        File file = picture(imagesDir(), "crop.png", 200, 100, Color.BLUE, Color.RED);
        storeImage(file, "APH");
        EditImage edit = openEditImage("Additional", 0);
        ViewPager pager = edit.findViewById(R.id.pager);
        ImageView shown = pager.getChildAt(0).findViewById(R.id.imgDetails);

        shown.performClick();
        assertEquals(View.GONE, edit.linComments.getVisibility());

        shown.performLongClick();
        Intent cropIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(file.getAbsolutePath(), cropIntent.getStringExtra("IMAGE_PATH"));
        CropImageActivity crop = start(CropImageActivity.class, cropIntent);
        crop.btnOk.performClick();

        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(160, saved.getWidth());
        assertEquals(80, saved.getHeight());
        int corner = saved.getPixel(0, 0);
        assertTrue(Color.red(corner) > 200 && Color.blue(corner) < 60);

        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        assertEquals(160, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    private static int countSec(ArrayList<ImageModel> images) {
        int n = 0;
        for (ImageModel image : images) {
            if ("SEC".equals(image.getAttach_type())) {
                n++;
            }
        }
        return n;
    }
}
