/*
 * Robolectric tests of the image screens: AdditionalImages, EditImage with its pager and gallery,
 * the section gallery of SectionActivity, and CropImageActivity. Pictures are written with the
 * ImagesTestKit helpers and chosen through answerPicker, the screens these actions start are
 * launched with start, and every effect is checked against the database through a CommonDAO made
 * after the kit's setUp. The checks cover resizing on import, comments, deletion with files, the
 * two-image limit on section images, cover selection, and cropping, including the result-size
 * bound for large photos.
 */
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
import android.os.Parcel;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import renviVik.CommonDAO;
import renviVik.dbHelper;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    CommonDAO dao;

    @Before
    public void before() throws Exception {
        setUp();
        dao = new CommonDAO(app());
    }

    /** Two photos picked for Additional photos are resized, paged, commented, listed, deleted. */
    @Test
    public void additionalPhotosArePickedCommentedListedAndDeleted() throws Exception {
        // deck.png is larger than the stored size and hull.png is smaller. The expected sizes
        // below show the first being scaled and the second kept as it is.
        picture(picturesDir(), "deck.png", 2400, 1800, Color.RED, Color.RED);
        picture(picturesDir(), "hull.png", 300, 200, Color.BLUE, Color.BLUE);
        AdditionalImages screen = start(AdditionalImages.class, new Intent(app(), AdditionalImages.class));
        ListView list = screen.findViewById(R.id.additionalImages);
        // Before any pick, the list holds one row, the image that was already stored.
        assertEquals(1, list.getAdapter().getCount());

        screen.findViewById(R.id.camera).performClick();
        // Answers the picker started by the camera button with both pictures. The screen then
        // opens EditImage on the new images.
        answerPicker(screen, 0, 1);
        Intent editIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        EditImage edit = start(EditImage.class, editIntent);

        ArrayList<ImageModel> images = dao.fetchInspectionImages(false);
        assertEquals(3, images.size());
        // getImageParameters returns "width,height". The large photo must be stored at exactly
        // that size, while hull stays at 300 by 200.
        String[] size = dao.getImageParameters().split(",");
        int[][] expected = {{Integer.parseInt(size[0]), Integer.parseInt(size[1])}, {300, 200}};
        for (int i = 0; i < 2; i++) {
            // Index 0 is the image that existed before, so the two picks are at 1 and 2.
            File file = new File(images.get(i + 1).getFile_path());
            assertEquals(imagesDir(), file.getParentFile());
            Bitmap stored = BitmapFactory.decodeFile(file.getPath());
            assertEquals(expected[i][0], stored.getWidth());
            assertEquals(expected[i][1], stored.getHeight());
        }

        ViewPager pager = edit.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The editor opens on the first new pick, not on the existing image.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        edit.commentsEdit.setText("Paint peeling at frame 12");
        // The comment is saved while it is typed, with no save button.
        assertEquals("Paint peeling at frame 12", dao.fetchImage(images.get(2).getId()).getFile_desc());

        edit.findViewById(R.id.btnBack).performClick();
        assertTrue(edit.isFinishing());
        // The back button finishes the editor with no result. Sending RESULT_CANCELED to the list
        // screen makes it reload, and row 2 then shows the new comment.
        shadowOf(screen).receiveResult(editIntent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Paint peeling at frame 12", ((TextView) row.findViewById(R.id.imageDesc)).getText().toString());

        // Position 1 is deck.png. After Yes, its row, its record and its file are gone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        clickYes();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, dao.fetchInspectionImages(false).size());
        assertFalse(new File(images.get(1).getFile_path()).exists());
    }

    /** The editor's add tile on question 201's page stores the pick for that question and lists it. */
    @Test
    public void theAddTileOnAQuestionPageStoresThePickForTheQuestion() throws Exception {
        picture(picturesDir(), "rail.png", 60, 40, Color.RED, Color.RED);
        Intent intent = new Intent(app(), AdditionalImages.class);
        intent.putExtra("PAGE_NAME", "Question");
        intent.putExtra("QUESTION_ID", 201L);
        AdditionalImages screen = start(AdditionalImages.class, intent);
        ListView list = screen.findViewById(R.id.additionalImages);
        // Row 0 of the question page is the add tile, which opens the editor for question 201.
        list.performItemClick(null, 0, 0);
        EditImage edit = start(EditImage.class, shadowOf(screen).getNextStartedActivityForResult().intent);

        // Gallery item 0 in the editor is the add tile. Its pick makes the editor finish and start
        // itself again, which is the intent read next.
        edit.gallery.performItemClick(null, 0, 0);
        answerPicker(edit, 0);
        assertTrue(edit.isFinishing());
        EditImage reopened = start(EditImage.class, shadowOf(edit).getNextStartedActivityForResult().intent);
        assertEquals(2, dao.fetchQuestionImages(201).size());
        assertEquals(2, pager(reopened).getAdapter().getCount());
        // The reopened editor shows the new pick. The other image of the two belonged to question
        // 201 before.
        assertEquals("rail.png", reopened.listItems.get(pager(reopened).getCurrentItem()).getFile_name());
    }

    /** Section 61 holds two section images: a third is refused until one is removed; then a cover is set. */
    @Test
    public void sectionImagesStopAtTwoAndACoverReplacesTheOldOne() {
        EditImage section = openEditImage("Section", 61);
        ViewPager pager = section.findViewById(R.id.pager);
        assertEquals(2, countSec(section.listItems));
        // Page 2 holds an image that is not a section image. Adding it while two section images
        // exist is refused with a toast and leaves the count at two.
        pager.setCurrentItem(2);
        section.btnAddSec.performClick();
        assertEquals("Only 2 section images allowed.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, countSec(dao.fetchSectionImages(61)));

        pager.setCurrentItem(0);
        // Page 0 is a section image, so the remove button is shown for it.
        assertEquals(View.VISIBLE, section.btnRemoveSec.getVisibility());
        section.btnRemoveSec.performClick();
        assertEquals(1, countSec(dao.fetchSectionImages(61)));
        pager.setCurrentItem(2);
        section.btnAddSec.performClick();
        assertEquals(2, countSec(dao.fetchSectionImages(61)));
        // Once a slot is free, the same page-2 image is added and stored with attach type SEC.
        assertEquals("SEC", dao.fetchImage(section.listItems.get(2).getId()).getAttach_type());

        EditImage cover = openEditImage("Cover", 0);
        long shown = cover.listItems.get(cover.listItems.size() - 1).getId();
        // The cover editor opens on the last image in its list.
        assertEquals(shown, cover.listItems.get(pager(cover).getCurrentItem()).getId());
        cover.btnAddSec.performClick();
        assertEquals(shown, dao.fetchCoverImage().getId());
        // Setting the new cover turns the previous cover, image 81, back into an ordinary APH
        // image.
        assertEquals("APH", dao.fetchImage(81).getAttach_type());
    }

    /** Edit mode deletes the selected images with their files; single deletes then empty the pager. */
    @Test
    public void editModeDeletesTheSelectedImagesThenSingleDeletesEmptyThePage() throws Exception {
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = picture(imagesDir(), "m" + i + ".png", 60, 40, Color.GREEN, Color.GREEN);
            storeImage(files[i], "APH");
        }
        EditImage edit = openEditImage("Additional", 0);
        // A long press on gallery position 2 enters edit mode with that image selected. Position 4
        // then adds a second image.
        edit.gallery.getOnItemLongClickListener().onItemLongClick(edit.gallery, null, 2, 0);
        assertTrue(edit.isMenuItemVisible);
        edit.gallery.performItemClick(null, 4, 0);
        assertEquals("2 selected", edit.txtPageText.getText().toString());

        edit.btnDelete.performClick();
        assertEquals("2 images will be deleted.", dialogMessage());
        clickYes();
        assertFalse(edit.isMenuItemVisible);
        assertEquals("Edit Image", edit.txtPageText.getText().toString());
        // Positions 2 and 4 held m0 and m2. Both their files and their records are gone, and the
        // pager is left with two pages.
        assertFalse(files[0].exists() || files[2].exists());
        assertEquals(2, dao.fetchInspectionImages(false).size());
        assertEquals(2, pager(edit).getAdapter().getCount());

        // The next two deletes go one image at a time, with the single-image message, and the
        // pager count drops from 1 to 0.
        for (int left = 1; left >= 0; left--) {
            edit.btnDelete.performClick();
            assertEquals("Are you sure to delete?", dialogMessage());
            clickYes();
            assertEquals(left, pager(edit).getAdapter().getCount());
        }
        assertEquals(0, dao.fetchInspectionImages(false).size());
        // The emptied page opens again.
        assertEquals(0, pager(openEditImage("Additional", 0)).getAdapter().getCount());
    }

    /** Two photos picked for a section with no images become its section images; a removed one stays removed. */
    @Test
    public void theFirstPicksOfASectionBecomeItsImagesAndARemovedOneStaysRemoved() throws Exception {
        // Removing attachment 84 leaves section 62 with no images, which is the case this test
        // checks.
        new dbHelper(app()).getWritableDatabase().execSQL("DELETE FROM Attachment WHERE ID = 84");
        picture(picturesDir(), "p1.png", 60, 40, Color.RED, Color.RED);
        picture(picturesDir(), "p2.png", 60, 40, Color.BLUE, Color.BLUE);
        SectionActivity section = SectionActivityTest.open(30, 62);
        ((Gallery) section.findViewById(R.id.secGallery)).performItemClick(null, 0, 0);
        answerPicker(section, 0, 1);
        EditImage edit = start(EditImage.class, shadowOf(section).getNextStartedActivityForResult().intent);
        // On a section with no images, both picks are stored as section images.
        assertEquals(2, countSec(dao.fetchSectionImages(62)));

        assertEquals(View.VISIBLE, edit.btnRemoveSec.getVisibility());
        edit.btnRemoveSec.performClick();
        assertEquals(1, countSec(dao.fetchSectionImages(62)));
    }

    /** A cancelled picker, or one closed with nothing selected, opens no editor. */
    @Test
    public void cancelledOrEmptyPickOpensNothing() throws Exception {
        picture(picturesDir(), "one.png", 40, 40, Color.RED, Color.RED);
        AdditionalImages screen = start(AdditionalImages.class, new Intent(app(), AdditionalImages.class));
        screen.findViewById(R.id.camera).performClick();
        // With no selection given, the answer is a cancel, and no editor is started.
        answerPicker(screen);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        screen.findViewById(R.id.camera).performClick();
        // This answer closes the picker with nothing selected. It starts no editor either, and
        // only the original image stays stored.
        answerPicker(screen, 0, 0);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(1, dao.fetchInspectionImages(false).size());
    }

    /** A long press on the image crops it; the file holds the cropped pixels and reloads. */
    @Test
    public void cropReplacesTheImageFile() throws Exception {
        File file = picture(imagesDir(), "crop.png", 200, 100, Color.BLUE, Color.RED);
        long id = storeImage(file, "APH");
        EditImage edit = openEditImage("Additional", 0);
        pager(edit).setCurrentItem(1);
        idle();
        ImageDetailsFragment page = null;
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            // Every fragment of this editor is an ImageDetailsFragment. The loop keeps the one
            // that shows the stored crop.png.
            if (((ImageDetailsFragment) f).imageModel.getId() == id) {
                page = (ImageDetailsFragment) f;
            }
        }
        // A tap on the image hides the comments panel.
        page.imageView.performClick();
        assertEquals(View.GONE, edit.linComments.getVisibility());

        // A long press starts CropImageActivity with the image's absolute path.
        page.imageView.performLongClick();
        Intent cropIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(file.getAbsolutePath(), cropIntent.getStringExtra("IMAGE_PATH"));
        CropImageActivity crop = start(CropImageActivity.class, cropIntent);
        crop.btnOk.performClick();

        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The 200 by 100 image is saved at 160 by 80, 80 percent of each side, and its corner
        // pixel is red.
        assertEquals(160, saved.getWidth());
        assertEquals(80, saved.getHeight());
        int corner = saved.getPixel(0, 0);
        assertTrue(Color.red(corner) > 200 && Color.blue(corner) < 60);

        // Sending the crop result back makes the page reload the image at the new width.
        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        assertEquals(160, ((BitmapDrawable) page.imageView.getDrawable()).getBitmap().getWidth());
    }

    /** A crop of a camera-sized photo comes back as the saved file's path, within the binder limit. */
    @Test
    public void aLargeCropComesBackAsItsFile() throws Exception {
        // The pixels are random, with a fixed seed so each run matches. This keeps the PNG and its
        // decoded bitmap far above 1 MB, so the result can only pass the bound by carrying the
        // path.
        int[] pixels = new int[1600 * 1200];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt();
        }
        imagesDir().mkdirs();
        File file = new File(imagesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app(), CropImageActivity.class);
        intent.putExtra("IMAGE_PATH", file.getAbsolutePath());
        intent.putExtra("IMAGE_NAME", file.getName());
        CropImageActivity crop = start(CropImageActivity.class, intent);
        crop.btnOk.performClick();

        Intent result = shadowOf(crop).getResultIntent();
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // The parcelled result intent must stay under 1 MB. A 1600 by 1200 ARGB_8888 bitmap alone
        // is 7,680,000 bytes.
        assertTrue(parcel.dataSize() < 1024 * 1024);
        assertEquals(file.getAbsolutePath(), result.getStringExtra("data"));
    }

    private static ViewPager pager(EditImage edit) {
        return edit.findViewById(R.id.pager);
    }

    /**
     * Counts the images whose attach type is SEC. Any other type, including null, is not counted.
     */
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
