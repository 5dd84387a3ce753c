/*
 * Lets the user browse, annotate and mark the images of one page type (Cover, Additional, Question
 * or Section) in a swipeable pager backed by listItems. A thumbnail strip runs alongside, and its
 * item 0 is a placeholder that opens the image picker, so pager page i is gallery item i+1. When
 * started with picked URIs, SaveImages first inserts them on a background thread, and its
 * processFinish callback then calls loadImages; without URIs, loadImages runs at once. The Add,
 * Remove and Delete buttons write through CommonDAO in updateImageEntity, after which
 * refreshPagerGallery re-fetches listItems and rebuilds both views. While isMenuItemVisible is
 * true, gallery taps toggle a multi-selection and Delete removes every selected image.
 */
package com.zalranor.inspectionreporttool;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.giljulio.imagepicker.ui.ImagePickerActivity;
import com.giljulio.imagepicker.utils.ImageInternalFetcher;

import helperClass.AsyncResponse;
import helperClass.CommentsCustom;
import helperClass.CustomGallery;
import helperClass.SessionManager;

import java.util.ArrayList;
import java.util.List;

import renviVik.CommonDAO;

/**
 * Receives thumbnail loading and selection-count updates from GalleryAdapter, and the insert
 * result from SaveImages through AsyncResponse.
 */
public class EditImage extends FragmentActivity implements GalleryAdapter.LoadImageSelectedCallback,AsyncResponse{
    /**
     * Request code for ImagePickerActivity; its result restarts this screen with the picked
     * images.
     */
    private  static final int RESULT_IMAGE_PICKER = 9000;
    private  static final int CROP_IMAGE = 2;
    /**
     * Request code whose result carries a "Comments" string that replaces the comment box text.
     */
    private static final int SET_COMMENTS = 200;
    private ViewPager mPager;
    /**
     * URIs passed in by the starting intent; SaveImages reads them on its background thread, so
     * they must be set before execute is called.
     */
    Parcelable[]  parcelableUris;
    CommonDAO commonDAO;
    /**
     * Images for the current page type, re-fetched on every refresh; pager page i shows
     * listItems[i] and the gallery shows it at item i+1.
     */
    public ArrayList<ImageModel> listItems;
    GalleryAdapter galleryAdapter;
    ImageInternalFetcher mImageFetcher;
    CustomGallery gallery;
    ImageView btnAddSec,btnRemoveSec,btnDelete,btnBack;
    /**
     * Owner row used by fetchQuestionImages on Question pages and by SaveImages for every page
     * except Section.
     */
    private Long id;
    String pageName;
    CommentsCustom commentsCustom;
    TextView txtPageText;
    RelativeLayout relHeaderLayout;
    LinearLayout linComments;
    /**
     * Pager index to open on. In loadImagesToGallery, a value of -1 on a Section page triggers an
     * automatic add of the first two images as section images, once.
     */
    private Integer position = 0;
    private PagerAdapter mPagerAdapter;
    AlertDialog.Builder alert;
    /**
     * Multi-select mode: when true, gallery taps toggle selection, Delete removes the selection,
     * Remove is hidden and Back only leaves the mode.
     */
    boolean isMenuItemVisible = false;
    boolean isBothType =  false;
    long imageId;
    SaveImages saveImages;
    EditText commentsEdit;
    SessionManager sessionManager;
    /**
     * Count of "SEC" images, recomputed before each section add; an add is refused or skipped once
     * it reaches 2.
     */
    int secCount = 0;
    boolean blnIsSec = true;
    /**
     * Section row that a Section page's images belong to; it is read from the extras only when
     * PageName is Section.
     */
    long secCommentID;
    static final String PAGE_COVER = "Cover";
    static final String PAGE_ADDITIONAL = "Additional";
    static final String PAGE_QUESTION = "Question";
    static final String PAGE_SECTION = "Section";
    /**
     * Models built by SaveImages for the picked URIs, inserted together in one DAO call.
     */
    ArrayList<ImageModel> listImageModel = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_image);

        // Thumbnail loader used by loadGalleryImage for every gallery item.
        mImageFetcher = new ImageInternalFetcher(this, 500);

        mPager = (ViewPager)findViewById(R.id.pager);
        commonDAO = new CommonDAO(this);
        btnAddSec = (ImageView) findViewById(R.id.btnAddSec);
        btnRemoveSec = (ImageView) findViewById(R.id.btnRemoveSec);
        btnDelete = (ImageView) findViewById(R.id.bntDelete);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        commentsCustom = (CommentsCustom) findViewById(R.id.include);
        commentsEdit = (EditText)commentsCustom.findViewById(R.id.comments);
        gallery = (CustomGallery) findViewById(R.id.galleryView);
        relHeaderLayout = (RelativeLayout) findViewById(R.id.relHeaderLayout);
        linComments = (LinearLayout)findViewById(R.id.linComments);
        txtPageText = (TextView)findViewById(R.id.txtPageText);
        // All loading is driven by these extras; pageName read here picks the fetch, the button
        // set and the DAO call in later methods.
        Bundle b = getIntent().getExtras();
        sessionManager =  new SessionManager(this);
        if(b!=null) {
            pageName = b.getString("PageName");
            // Bundle.getInt gives 0 when "Position" is absent, so the first page opens.
            position = b.getInt("Position");
            id = b.getLong("Id");
            galleryAdapter = new GalleryAdapter(EditImage.this);
            galleryAdapter.setSelectedCallback(this);
            parcelableUris = b.getParcelableArray("ParcelableURI");
            if(pageName.equals(PAGE_SECTION)){
                secCommentID = b.getLong("secCommentId");
            }
            // With picked URIs the images are inserted first and loadImages runs from
            // processFinish; an empty array starts neither path.
            if(parcelableUris!=null){
                if(parcelableUris.length >0){
                    saveImages = new SaveImages();
                    saveImages.asyncResponse = this;
                    saveImages.execute();
                }
            }else{
                loadImages();
            }
        }

        // Same handling as the hardware back key in onKeyDown.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuItemVisible) {
                    buttonsVisible();
                    galleryAdapter.clearEditMode();
                    galleryAdapter.notifyDataSetChanged();
                    txtPageText.setText("Edit Image");
                    isMenuItemVisible = false;
                } else {
                    finish();
                }
            }
        });

        btnAddSec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the add, the header shows 0 selected and the selection is emptied, so the
                // next action starts with nothing selected.
                updateImageEntity("ADD");
                setText(0);
                galleryAdapter.selectedImages.clear();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = "Are you sure to delete?";
                // For example, three selected images give "3 images will be deleted."; with none
                // selected, the generic question is shown.
                if(galleryAdapter.selectedImages.size()>0){
                     text = galleryAdapter.selectedImages.size() + " images will be deleted.";
                }
                alert = new AlertDialog.Builder(new ContextThemeWrapper(EditImage.this, R.style.myDialog));
                alert.setTitle("Delete Images");
                alert.setMessage(text);
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // In multi-select mode this deletes every selected image; otherwise "DEL"
                        // goes to the section or cover update for the selected or current images.
                        updateImageEntity("DEL");
                        arg0.dismiss();
                    }
                });

                alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                alert.show();
            }
        });

        btnRemoveSec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the section mark from the selected images, or from the current one if
                // none is selected.
                updateImageEntity("REM");
                setText(0);
                galleryAdapter.selectedImages.clear();
            }
        });

        commentsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including setText from onPageSelected, loadImages and the
                // comments result, so the current image's description is written to memory and to
                // the database each time.
                listItems.get(mPager.getCurrentItem()).setFile_desc(s.toString());
                commonDAO.updateImageComments(s.toString(),listItems.get(mPager.getCurrentItem()).getId());
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Points the comment box at the new image and keeps the gallery in step: page 2
            // selects gallery item 3, past the placeholder.
            @Override
            public void onPageSelected(int position) {
                commentsCustom.setRefRowId(listItems.get(position).getId());
                commentsCustom.setFileType("IMG");
                commentsEdit.setText(listItems.get(position).getFile_desc());
                gallery.setSelection(position + 1);
                // Re-shows the header and comment area that slideInOutAnimation may have hidden.
                relHeaderLayout.setVisibility(View.VISIBLE);
                relHeaderLayout.setAlpha(1);
                linComments.setVisibility(View.VISIBLE);
                // Whether Remove or Add shows depends on whether the new current image is marked
                // as a section image.
                buttonsVisible();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Needs galleryAdapter filled and mPagerAdapter set, because it ends by choosing the starting
     * page.
     */
    private void galleryConfig() {

        setGalleryLayoutMargins();
        gallery.setAdapter(galleryAdapter);
        gallery.setUnselectedAlpha(1.0f);
        gallery.setCallbackDuringFling(false);
        // A long press on an image starts multi-select (edit) mode.
        gallery.setOnItemLongClickListener(galleryAdapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Item 0 is the placeholder, so it opens the picker; other items map to pager page
                // position - 1 or, in multi-select mode, toggle their selection.
                if(position == 0){
                    Intent intent = new Intent(EditImage.this, ImagePickerActivity.class);
                    startActivityForResult(intent, RESULT_IMAGE_PICKER);

                }else{
                    if(!isMenuItemVisible){
                        mPager.setCurrentItem(position-1);
                    }else{
                        galleryAdapter.setItemSelected(position);
                        galleryAdapter.notifyDataSetChanged();
                        setPageText(galleryAdapter.selectedImages.size());
                    }

                }
            }
        });


        // Cover pages open on the last image: with 3 images the gallery holds 4 items, the pager
        // is asked for page 3 and ViewPager clamps it to page 2, and gallery item 3 is selected.
        if(pageName.equals(PAGE_COVER)){
            mPager.setCurrentItem(gallery.getCount()-1);
            gallery.setSelection(gallery.getCount()-1);
        }else{
            mPager.setCurrentItem(position);
            // The +1 skips the placeholder at gallery index 0, as in onPageSelected; with no
            // images the placeholder stays selected.
            gallery.setSelection(Math.min(mPager.getCurrentItem() + 1, gallery.getCount() - 1));
        }



    }

    /**
     * Header text in multi-select mode, e.g. "2 selected".
     */
    private void setText(int count){
        txtPageText.setText(count + " selected");
    }

    /**
     * Applies actionType ("ADD", "REM" or "DEL") through CommonDAO, then refreshes the views in
     * every case. In multi-select mode it deletes the selection whatever the action is. On Section
     * pages it acts on the selected images, or else on the current one. Other pages pass the
     * current image to updateCoverImage.
     */
    private void updateImageEntity(String actionType)
    {
        if(!isMenuItemVisible) {

            if(pageName.equals(PAGE_SECTION)){

                // A non-empty selection is updated image by image, with no check on the section
                // count.
                if(galleryAdapter.selectedImages.size()>0){

                    for (int i = 0; i < galleryAdapter.selectedImages.size(); i++) {
                        ImageModel  imageModel = galleryAdapter.selectedImages.get(i);
                        commonDAO.updateSectionImage(imageModel,secCommentID, actionType);
                    }
                }else{
                    secCount = 0;

                    if(actionType.equals("REM")){
                        ImageModel  imageModel = listItems.get(mPager.getCurrentItem());
                        commonDAO.updateSectionImage(imageModel,secCommentID, actionType);
                    }else if(actionType.equals("ADD")){
                        // Counts the current "SEC" images, and the add goes ahead only below two:
                        // one marked image allows one more, while two marked images show a toast
                        // and write nothing.
                        for (int  i = 0; i < listItems.size(); i++) {
                            if(listItems.get(i).getAttach_type().equals("SEC")){
                                secCount = secCount + 1;
                            }
                        }
                        if(secCount < 2) {
                            ImageModel imageModel = listItems.get(mPager.getCurrentItem());
                            commonDAO.updateSectionImage(imageModel, secCommentID, actionType);
                        }else{
                            Toast.makeText(getApplicationContext(),"Only 2 section images allowed.",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        ImageModel  imageModel = listItems.get(mPager.getCurrentItem());
                        commonDAO.updateSectionImage(imageModel,secCommentID, actionType);
                    }
                }

            }else{
                // Cover, Additional and Question pages all use updateCoverImage with the current
                // pager image.
                ImageModel  imageModel = listItems.get(mPager.getCurrentItem());
                commonDAO.updateCoverImage(imageModel,actionType);
            }
        }else {
            buttonsVisible();
            // The selection is deleted before clearEditMode; the refresh below then drops the
            // removed images from both views.
            commonDAO.deleteMultipleImages(galleryAdapter.selectedImages);
            galleryAdapter.clearEditMode();
            txtPageText.setText("Edit Image");
        }
        refreshPagerGallery();

    }

    /**
     * Re-fetches listItems by page type and rebuilds both views; an unknown pageName keeps the old
     * list. The pager recreates every page because SlidePagerAdapter reports POSITION_NONE.
     */
    private void  refreshPagerGallery(){
        if(pageName.equals(PAGE_SECTION)){
            listItems = commonDAO.fetchSectionImages(secCommentID);
        }else if (pageName.equals(PAGE_COVER)){
            listItems =  commonDAO.fetchInspectionImages(true);
        }else if (pageName.equals(PAGE_ADDITIONAL)){
            listItems =  commonDAO.fetchInspectionImages(false);
        }else if(pageName.equals(PAGE_QUESTION)){
            listItems = commonDAO.fetchQuestionImages(id);
        }


        loadImagesToGallery();
        galleryAdapter.notifyDataSetChanged();
        mPagerAdapter.notifyDataSetChanged();

        buttonsVisible();
    }

    /**
     * Shifts the gallery left by a negative left margin worked out from the screen and thumbnail
     * widths. For example, a screen 1080 px wide at density 3 gives a 315 px thumbnail and -29 px
     * of space. The margin is then 1080 - 315 + 58 = 823, so the gallery starts 823 px to the
     * left.
     */
    private void setGalleryLayoutMargins() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager display = (WindowManager) getSystemService(EditImage.WINDOW_SERVICE);
        int width = display.getDefaultDisplay().getWidth();
        int imageWidth = getsize(105);
        int defaultSpace = getsize(-10);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int defMargin = 0;
        if (width <= imageWidth) {
            defMargin = (width / 2) - (imageWidth / 2);
            defMargin = defMargin - defaultSpace;
        } else {
            defMargin = width - imageWidth;
            defMargin = defMargin - (2 * defaultSpace);
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
        mlp.setMargins(-defMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
    }

    /**
     * Converts dp to px with +0.5 rounding; the cast truncates toward zero, so getsize(-10) at
     * density 3 is -29, not -30.
     */
    private int getsize(int size) {
        DisplayMetrics metrics = new DisplayMetrics();
        Resources r = getResources();
        return (int) (size * r.getDisplayMetrics().density + 0.5);
    }

    /**
     * Called by GalleryAdapter for each thumbnail; resId is handed to ImageInternalFetcher as it
     * is.
     */
    @Override
    public void loadGalleryImage(Object resId, ImageView imageView) {
        mImageFetcher.loadImage(resId, imageView);
    }

    @Override
    public void setPageText(int val) {
        setText(val);
    }

    /**
     * Rebuilds the gallery items, placeholder first and then listItems, and counts the "SEC"
     * images. The pager adapter is notified only after the automatic section add. Any exception is
     * printed and swallowed.
     */
    public void loadImagesToGallery(){

        try {
            galleryAdapter.clear();
            // The ImageModel with id 0 fills gallery item 0, the picker entry, which is why every
            // pager index is offset by one.
            galleryAdapter.add(new ImageModel(0L));
            galleryAdapter.addAll(listItems);
            secCount  = 0;
            for (int  i = 0; i < listItems.size(); i++) {
                if(listItems.get(i).getAttach_type().equals("SEC")){
                    secCount = secCount + 1;
                }
            }

            // Position -1 on a Section page auto-adds the first two images (the only one when a
            // single image was picked). secCount is not updated inside the loop, so both adds use
            // the count taken before it.
            if(pageName.equals(PAGE_SECTION) && position == -1) {

                for (int i = 0; i < 2 && i < listItems.size(); i++) {
                    ImageModel imageModel = listItems.get(i);
                    if (secCount < 2) {
                        commonDAO.updateSectionImage(imageModel,secCommentID, "ADD");
                    }
                }
                // Re-fetched so that the rebuilt gallery shows the new section marks.
                listItems = commonDAO.fetchSectionImages(secCommentID);
                galleryAdapter.clear();
                galleryAdapter.add(new ImageModel(0L));
                galleryAdapter.addAll(listItems);
                galleryAdapter.notifyDataSetChanged();
                // On opening, loadImages creates the pager adapter after this.
                if (mPagerAdapter != null) {
                    mPagerAdapter.notifyDataSetChanged();
                }
                // The auto-add is done once: later refreshes keep the user's removals and deletes.
                position = 0;

                buttonsVisible();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Toggles the header. If it is visible, the comment area is hidden at once and the header
     * fades from alpha 1 to 0 over 500 ms before being set GONE. If it is hidden, both are shown
     * fully opaque at once.
     */
    private void slideInOutAnimation(final RelativeLayout relativeLayout) {

        boolean slideDown = relativeLayout.getVisibility() == View.VISIBLE;
        if(slideDown){
            linComments.setVisibility(View.GONE);
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    relativeLayout.setAlpha(1 - interpolatedTime);
                }
            };

            a.setDuration(500);  // in ms
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    relativeLayout.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            relativeLayout.startAnimation(a);
        }else{
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setAlpha(1);
            linComments.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Sets Add, Remove and Delete visibility from the page type, then from the current image.
     * Additional hides Add, Question hides all three, and Cover and Section show Add. Outside
     * multi-select mode, a current image with index above 0 and type "SEC" shows Remove instead of
     * Add; in multi-select mode Remove is hidden.
     */
    private void buttonsVisible(){

        if(pageName.equals(PAGE_ADDITIONAL)){
            btnAddSec.setVisibility(View.GONE);
        }else if(pageName.equals(PAGE_QUESTION)){
            btnAddSec.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            btnRemoveSec.setVisibility(View.GONE);
        }else{
            btnAddSec.setVisibility(View.VISIBLE);
        }

        if(!isMenuItemVisible){
            // With no images there is no current item, so the checks on it are skipped.
            if(listItems.size()>0){

                if(listItems.get(mPager.getCurrentItem()).getIndex() > 0
                        && listItems.get(mPager.getCurrentItem()).getAttach_type().equals("SEC")){
                    btnRemoveSec.setVisibility(View.VISIBLE);
                    btnAddSec.setVisibility(View.GONE);
                }else{
                    btnRemoveSec.setVisibility(View.GONE);
                }
            }
        }else{
            btnRemoveSec.setVisibility(View.GONE);
        }

    }

    /**
     * Handles the picker and comments results; cancelled ones are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case RESULT_IMAGE_PICKER:
                    // This local array shadows the field; it is passed to a new instance of this
                    // screen rather than saved here.
                    Parcelable[] parcelableUris = data.getParcelableArrayExtra("TAG_IMAGE_URI");
                    if(parcelableUris.length >0){
                        // Restarts this screen with the picked URIs so that SaveImages inserts
                        // them, then finishes the current instance. Position is the gallery count
                        // less one, e.g. 3 images give Position 3.
                        Intent i = new Intent(EditImage.this,EditImage.class);
                        if(pageName.equals(PAGE_SECTION)){
                            i.putExtra("PageName", PAGE_SECTION);
                            i.putExtra("ParcelableURI", parcelableUris);
                            i.putExtra("Position", gallery.getCount() - 1);
                            i.putExtra("secCommentId",secCommentID);
                        }else{
                            i.putExtra("PageName", pageName);
                            i.putExtra("ParcelableURI", parcelableUris);
                            i.putExtra("Position", gallery.getCount() - 1);
                            // Cover and Additional images belong to the inspection, question
                            // images to the question's row.
                            i.putExtra("Id", pageName.equals(PAGE_QUESTION) ? id : sessionManager.getInspecID());
                        }
                        startActivityForResult(i,1);
                        finish();
                    }
                    break;
                case SET_COMMENTS:
                    // Setting the text makes the TextWatcher save it to the current image.
                    Bundle bStr = data.getExtras();

                    String strComments =  bStr.getString("Comments");
                    commentsEdit.setText(strComments);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;

            }
        }

    }

    /**
     * Back in multi-select mode leaves the mode and keeps the screen open; otherwise it finishes
     * the screen. Returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isMenuItemVisible) {
                buttonsVisible();
                galleryAdapter.clearEditMode();
                galleryAdapter.notifyDataSetChanged();
                txtPageText.setText("Edit Image");
                isMenuItemVisible = false;
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Public entry point that toggles the header and comment area through slideInOutAnimation.
     */
    public void setGalleryVisiblity(){
        slideInOutAnimation(relHeaderLayout);
    }

    @Override
    public void processFinish(String output) {
        if(output.equals("Success")){
            loadImages();
        }

    }
    /**
     * Loads the list for the page type. A new pager adapter must exist before galleryConfig
     * selects a page. The comment box is then filled from the current item, if there is one.
     */
    private void loadImages(){
        if(pageName.equals(PAGE_SECTION)){
            listItems = commonDAO.fetchSectionImages(secCommentID);
        }else if (pageName.equals(PAGE_COVER)){
            listItems =  commonDAO.fetchInspectionImages(true);
        }else if (pageName.equals(PAGE_ADDITIONAL)){
            listItems =  commonDAO.fetchInspectionImages(false);
        }else if(pageName.equals(PAGE_QUESTION)){
            listItems = commonDAO.fetchQuestionImages(id);
        }


        loadImagesToGallery();

        mPagerAdapter = new SlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(position);
        buttonsVisible();
        galleryConfig();

        // A page with no images yet has no current item to fill the comment box from.
        if(listItems.size()>0){
            commentsEdit.setText(listItems.get(mPager.getCurrentItem()).getFile_desc());
            // The first page gets no onPageSelected, so its comment box is told its image here.
            commentsCustom.setRefRowId(listItems.get(mPager.getCurrentItem()).getId());
            commentsCustom.setFileType("IMG");
        }
    }
    @Override
    public void processSectionFinish(List<QuestionModel> sectionList) {

    }

    @Override
    public void setProgressBar(int val) {
    }

    /**
     * Serves one ImageDetailsFragment per listItems entry, built from the image id and reading
     * listItems at call time. Returning POSITION_NONE makes notifyDataSetChanged drop and recreate
     * every page, so the pager reflects the re-fetched list.
     */
    private class SlidePagerAdapter extends FragmentStatePagerAdapter {
        public SlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return ImageDetailsFragment.newInstance(getApplicationContext(), listItems.get(position).getId());
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Inserts the picked images before loading: shows a progress dialog, builds the models off the
     * main thread, then reports to asyncResponse.
     */
    private  class  SaveImages extends AsyncTask<String, Integer, String> {
        public AsyncResponse asyncResponse = null;
        private ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... params) {
            // System.arraycopy stores each Parcelable into the Uri array, so every element must be
            // a Uri.
            Uri [] uris  = new Uri[parcelableUris.length];
            System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);
            // Question pages use "ATQ"; all other pages use "APH".
            String attachType = "APH";
            if(pageName.equals(PAGE_QUESTION)){
                attachType = "ATQ";
            }
            for (Uri uri:uris) {
                if(pageName.equals(PAGE_SECTION)){
                    // The file name is the path after the last slash, e.g. "/storage/pics/a.jpg"
                    // gives "a.jpg"; Section images belong to secCommentID, others to id.
                    listImageModel.add(new ImageModel(secCommentID,uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1),uri.getPath(),attachType));
                }else {
                    listImageModel.add(new ImageModel(id, uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1), uri.getPath(), attachType));
                }
            }
            // One call inserts every model, together with pageName.
            commonDAO.insertMultipleImages(listImageModel,pageName);
            return "Success";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EditImage.this);
            pDialog.setMessage("Loading...");
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The callback runs loadImages before the dialog is dismissed.
            asyncResponse.processFinish(result);
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }

}
