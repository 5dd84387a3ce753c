/*
 * Shows one inspection's cover screen: a list of report sections under a header with the vessel
 * photo, name, commence date, average risk score and completion progress. The header is moved with
 * setY over the list, which has a placeholder header row and a resizable spacer, and the scroll
 * listener repositions both from the list's scroll offset. The same scroll listener swaps the tag
 * on the edit icon, and that tag decides whether a tap expands the cover or starts a new cover
 * photo. Picking a photo leads on to EditImage, and the result handler reloads the cover from the
 * database. The options menu toggles the torch through the legacy Camera API and opens an
 * introduction PDF, and onResume re-reads the score and percentage and rebuilds the list adapter.
 */
package com.zalranor.inspectionreporttool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.giljulio.imagepicker.ui.ImagePickerActivity;

import helperClass.CommonFunctions;
import helperClass.FileUploadDownload;
import helperClass.SessionManager;

import java.io.File;

import renviVik.CommonDAO;
import renviVik.InspectionListDAO;

public class InspectionFragment extends Fragment {

	/**
	 * Argument key for the navigation position; newInstance writes it and onCreateView reads it.
	 */
	private static final String ARG_POSITION = "position";
	private int mPosition;
	private ListView mSectionsList;
	View mOverlayView;
	View mListBackgroundView;
	ImageView imgVessel, imgEdit;
	InspectionModel inspModel;
	SectionsListAdapter adapter;
	SessionManager session;
	TextView txtDate, vesselName, percentage, score;
	private ProgressDialog pDialog;
	CommonDAO commonDAO;
	ImageModel imgModel = null;
	private View spacer;
	boolean blnClicked = false;
	InspectionListDAO inspectionListDAO;
	RelativeLayout relLayout;
	private RelativeLayout relListLayout;
	ProgressBar progressBar;
	private static final float MAX_TEXT_SCALE_DELTA = 0.3f;
	/**
	 * PICK_IMAGE is passed as the permission request code, while RESULT_IMAGE_PICKER and
	 * EDIT_IMAGE tag the two activity launches that onActivityResult tells apart.
	 */
	private static final int PICK_IMAGE = 234;
	private static final int RESULT_IMAGE_PICKER = 9000;
	private static final int EDIT_IMAGE = 1;
	DisplayMetrics metrics;
	File pdfFile;
	FileUploadDownload fileUpload;
	String riskScoreAvg;

	private RelativeLayout stickyView;
	RelativeLayout vesselDetailsLayout;
	private View stickyViewSpacer;
	/**
	 * Offsets cached by the scroll listener: topY is the top of the first list child and heroTopY
	 * the placeholder's top inside it.
	 */
	int topY, heroTopY;
	View view;
	/**
	 * Stays true until the user first changes the scroll state, so the layout passes at startup
	 * never trigger the spacer re-expansion in onScroll.
	 */
	boolean firstLoading = true;

	/**
	 * The position goes into the arguments Bundle so it survives re-creation; onCreateView casts
	 * the host to HomeActivity and reports it there.
	 */
	public static InspectionFragment newInstance(int position) {
		InspectionFragment f = new InspectionFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	Boolean hasFlash;
	boolean isFlashClicked = false;
	Camera camera = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTitle("Inspection");

		pdfFile = new File(Environment.getExternalStorageDirectory(), "/VesselInspection/Introduction.pdf");
		// Without this flag the framework never calls onCreateOptionsMenu or onOptionsItemSelected
		// for this fragment.
		setHasOptionsMenu(true);
		inspectionListDAO = new InspectionListDAO(getActivity());
		fileUpload = new FileUploadDownload(getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getActivity().getMenuInflater().inflate(R.menu.open_pdf, menu);
		MenuItem item = menu.findItem(R.id.open_pdf);
		// The PDF item is shown only if the file exists when the menu is built; a file added later
		// needs the menu to be rebuilt.
		if (pdfFile.exists()) {

			item.setVisible(true);
		} else {
			item.setVisible(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.inspection_frag_layout, container, false);
		if (getArguments() != null) {
			mPosition = getArguments().getInt(ARG_POSITION);
			((HomeActivity) getActivity()).onSectionAttached(mPosition);
		}

		mSectionsList = (ListView) view.findViewById(R.id.sectionlistview);
		mOverlayView = view.findViewById(R.id.overlay);
		mListBackgroundView = view.findViewById(R.id.list_background);
		imgVessel = (ImageView) view.findViewById(R.id.imgVessel);

		pDialog = new ProgressDialog(getActivity());
		pDialog.setCancelable(false);
		session = new SessionManager(getActivity());
		commonDAO = new CommonDAO(getActivity());
		txtDate = (TextView) view.findViewById(R.id.txtDate);
		vesselName = (TextView) view.findViewById(R.id.txtVesselName);
		score = (TextView) view.findViewById(R.id.txtScore);
		relLayout = (RelativeLayout) view.findViewById(R.id.layout1);
		imgEdit = (ImageView) view.findViewById(R.id.imgEdit);
		RelativeLayout header1 = (RelativeLayout) view.findViewById(R.id.header1);
		relListLayout = (RelativeLayout) view.findViewById(R.id.relListLayout);

		progressBar = (ProgressBar) header1.findViewById(R.id.progressBar);
		percentage = (TextView) header1.findViewById(R.id.txtPercentage);

		// The tag starts as the down-arrow id, so the first tap on imgEdit expands the cover
		// rather than opening the picker.
		imgEdit.setTag(R.drawable.downarrow);
		commonDAO.fetchAllAttachments();
		riskScoreAvg = commonDAO.getRiskScoreAverage();

		stickyView = (RelativeLayout) view.findViewById(R.id.header1);
		vesselDetailsLayout = (RelativeLayout) stickyView.findViewById(R.id.vesselDetailsLayout);
		// The inflated hero layout becomes list header row 0; its placeholder marks where the
		// floating header should sit, and its spacer gives the cover image room.
		View inflatedHeroView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inspection_fragment_space_header, null);
		stickyViewSpacer = inflatedHeroView.findViewById(R.id.stickyViewPlaceholder);

		spacer = (View) inflatedHeroView.findViewById(R.id.spacer);

		mSectionsList.addHeaderView(inflatedHeroView);
		View inflatedfooterRow = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inspection_fragment_footer, null, false);
		mSectionsList.addFooterView(inflatedfooterRow);

		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Cover height is 30% of the screen height in pixels, e.g. 1920 * 30 / 100 = 576. The
		// image gets this height, but the spacer ends at 0, so the list opens with the cover area
		// collapsed.
		int s = (metrics.heightPixels) * 30 / 100;
		imgVessel.getLayoutParams().height = s;
		spacer.getLayoutParams().height = s;
		spacer.getLayoutParams().height = 0;
		spacer.requestLayout();

		fetchDateNameAndImage();

		score.setText(riskScoreAvg);

		imgEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The down-arrow tag is set while the header is pinned at y = 0; in that case the
				// tap reopens the 576-pixel (for a 1920-pixel screen) spacer and scrolls back to
				// the top. The edit tag starts the image picker instead.
				if ((int) view.getTag() == R.drawable.downarrow) {
					DisplayMetrics metrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
					int s = (metrics.heightPixels) * 30 / 100;
					spacer.getLayoutParams().height = s;
					spacer.requestLayout();
					mSectionsList.smoothScrollToPosition(0);
				}

				else {
					if (CommonFunctions.checkAndRequestPermissions(getActivity(), "CAMERA", PICK_IMAGE)) {

						Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
						startActivityForResult(intent, RESULT_IMAGE_PICKER);

					}
				}
			}
		});

		mSectionsList.setItemsCanFocus(false);

		mSectionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item lookup happens before the position checks; for header and footer rows
				// the adapter returns that row's data object, not a section.
				SectionModel sectionModel = (SectionModel) mSectionsList.getAdapter().getItem(position);

				// Row 0 is the hero header. If the cover already has a non-empty file path, it
				// opens straight in EditImage; otherwise the picker is launched first.
				if (position == 0) {

					if (CommonFunctions.checkAndRequestPermissions(getActivity(), "CAMERA", PICK_IMAGE)) {

						if (imgModel != null && imgModel.getFile_path() != null && !imgModel.getFile_path().equals("")) {
							Intent intent = new Intent(getActivity(), EditImage.class);
							intent.putExtra("PageName", "Cover");
							startActivityForResult(intent, EDIT_IMAGE);
						} else {
							Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
							startActivityForResult(intent, RESULT_IMAGE_PICKER);
						}
					}
				} else if (position <= mSectionsList.getCount() - 2) {
					// Tab type "T" opens the executive summary and "A" the additional images
					// screen. Any other type opens SectionActivity with validation set to "NO",
					// zeroed error counters and the section's image totals.
					if (sectionModel.getTabType().equals("T")) {
						Intent intent = new Intent(getActivity(), ExecutiveSummary.class);
						intent.putExtra("SectionName", sectionModel.getDesc().toString());
						intent.putExtra("CommentsError", 0);
						intent.putExtra("SectionID", sectionModel.getId());
						getActivity().startActivity(intent);
					} else if (sectionModel.getTabType().equals("A")) {
						Intent intent = new Intent(getActivity(), AdditionalImages.class);
						getActivity().startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), SectionActivity.class);
						intent.putExtra("SectionID", sectionModel.getId());
						intent.putExtra("SecMainCommentId", sectionModel.getSec_Main_Comm_Id());
						intent.putExtra("IsValidation", "NO");
						intent.putExtra("NoSecComm", 0);
						intent.putExtra("QuesCount", 0);
						intent.putExtra("SecImgCount", 0);
						intent.putExtra("NoSecCImgComm", 0);
						intent.putExtra("ImgTotal", sectionModel.getImgTotal());
						intent.putExtra("ImgDescTotal", sectionModel.getImgDescTotal());
						getActivity().startActivity(intent);
					}
				}
			}
		});

		// Tapping the vessel details does the same expand-and-scroll as the down-arrow tap.
		vesselDetailsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int s = (metrics.heightPixels) * 30 / 100;
				spacer.getLayoutParams().height = s;
				spacer.requestLayout();
				mSectionsList.smoothScrollToPosition(0);
			}
		});

		mSectionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				firstLoading = false;
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Keep the header pinned at the top and move the spacer with half the scroll (parallax)
				if (mSectionsList.getFirstVisiblePosition() == 0) {
					// While the hero row is the first visible row, its top is zero or negative as
					// it scrolls up; if no child is laid out yet, topY stays 0.
					View v = mSectionsList.getChildAt(0);
					topY = 0;
					if (v != null) {
						topY = v.getTop();
					}
					heroTopY = stickyViewSpacer.getTop();
					// The header follows the placeholder and is clamped at 0 so it pins at the
					// top: with heroTopY 400 and topY -150 it sits at 250, and with topY -500 it
					// stays at 0.
					stickyView.setY(Math.max(0, heroTopY + topY));
					// The spacer moves half the scroll distance for the parallax effect, e.g. topY
					// -150 moves it to -75.
					spacer.setY((float) (topY * 0.5));

					// The exact moment the header reaches the top after user scrolling, the spacer
					// is restored to 30% of the screen height and the list scrolls back to row 0.
					if (heroTopY + topY == 0) {
						if (!firstLoading) {
							DisplayMetrics metrics = new DisplayMetrics();
							getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
							int s = (metrics.heightPixels) * 30 / 100;
							spacer.getLayoutParams().height = s;
							spacer.requestLayout();
							mSectionsList.smoothScrollToPosition(0);
						}
					}
				}

				// Once the header is pinned, the icon becomes a down arrow; anywhere else it is
				// the edit icon. The tag is updated together with the image because the click
				// handler reads only the tag.
				if (stickyView.getY() == 0) {
					imgEdit.setImageDrawable(getResources().getDrawable(R.drawable.downarrow));
					imgEdit.setTag(R.drawable.downarrow);
				} else {
					imgEdit.setImageDrawable(getResources().getDrawable(R.drawable.edit2));
					imgEdit.setTag(R.drawable.edit2);
				}
			}
		});

		// A listener makes the header clickable, so taps on it are consumed instead of reaching
		// the list rows drawn beneath it.
		header1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.action_flash) {
			// The device's flash feature is checked on each tap; without flash, only a dialog is
			// shown and no camera is opened.
			hasFlash = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
			if (!hasFlash) {
				final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
				alert.setTitle("Flash");
				alert.setMessage("Sorry, your device doesn't support flash light!");
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
					}
				});
				alert.show();

			} else {
				// isFlashClicked toggles the torch. The camera opened here stays held until
				// turnOffFlash releases it, on the next tap or when the screen's view is destroyed.
				if (!isFlashClicked) {
					camera = Camera.open();
					Camera.Parameters parameters = camera.getParameters();
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);
					camera.startPreview();

					isFlashClicked = true;
				} else {
					turnOffFlash();
					isFlashClicked = false;
				}

			}
		} else if (id == R.id.open_pdf) {

			File file = new File(Environment.getExternalStorageDirectory(), "/VesselInspection/Introduction.pdf");
			// The file is shared through a FileProvider content URI, and the read-grant flag lets
			// the external PDF viewer open it.
			Uri path = FileProvider.getUriForFile(getActivity(), "com.zalranor.inspectionreporttool.tomini.provider", file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(path, "application/pdf");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No PDF viewer installed
			}
		}

		return super.onOptionsItemSelected(item);
	}

	private void turnOffFlash() {
		try {
			// Any exception here, including a null camera, is swallowed, so isFlashClicked is
			// still reset by the callers.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			camera.stopPreview();
			camera.release();

		} catch (Exception e) {
		}
	}

	private void fetchDateNameAndImage() {

		try {
			// The inspection is looked up by the session's current inspection id, and its image id
			// and path seed imgModel, which the row-0 click checks.
			inspModel = inspectionListDAO.getInspection(session.getInspecID());
			imgModel = new ImageModel(inspModel.getImageId(), inspModel.getFilePath());
			if (inspModel.getFilePath() != null && !inspModel.getFilePath().isEmpty()) {
				File imageFile = new File(imgModel.getFile_path());
				Bitmap bitmap = null;
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
				// The decoded bitmap is rescaled to its own width and height with filtering. A
				// missing or unreadable file throws here and falls through to the placeholder
				// image.
				bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
				imgVessel.setImageDrawable(new BitmapDrawable(bitmap));
			} else {
				imgVessel.setImageResource(R.drawable.no_vessel);
			}
		} catch (Exception e) {
			imgVessel.setImageResource(R.drawable.no_vessel);
		}

		// Date and vessel name are set after the try block, so they are filled even when the image
		// load fails.
		txtDate.setText(inspModel.getCommenceDate());
		vesselName.setText(inspModel.getVesselName());

	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {

		// Returning from EditImage always reloads the cover from the database, whether or not it
		// was changed.
		if (resultCode == Activity.RESULT_CANCELED) {

			if (reqCode == EDIT_IMAGE) {
				imgModel = commonDAO.fetchCoverImage();
				if (imgModel != null) {
					imgVessel.setImageDrawable(new BitmapDrawable(fileUpload.decodeBitmapFromPath(imgModel.getFile_path())));
				} else {
					imgVessel.setImageResource(R.drawable.no_vessel);
				}
			}
		} else {

			// A non-cancelled result from EditImage matches no case, so it falls to the default
			// branch and goes to the superclass.
			switch (reqCode) {
			case RESULT_IMAGE_PICKER:
				if (resultCode == Activity.RESULT_OK) {
					// The picker returns its selection as a Parcelable array of URIs; a non-empty
					// selection is forwarded to EditImage as the cover for position 0 of the
					// current inspection.
					Parcelable[] uris = data.getParcelableArrayExtra("TAG_IMAGE_URI");
					if (uris.length > 0) {
						Intent intent = new Intent(getActivity(), EditImage.class);
						intent.putExtra("ParcelableURI", uris);
						intent.putExtra("Id", session.getInspecID());
						intent.putExtra("PageName", "Cover");
						intent.putExtra("Position", 0);
						startActivityForResult(intent, EDIT_IMAGE);
					}
				}
				break;
			default:
				super.onActivityResult(reqCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		riskScoreAvg = commonDAO.getRiskScoreAverage();
		score.setText(riskScoreAvg);

		// The adapter is rebuilt on every resume so the section rows reflect changes made in the
		// screens this fragment launches.
		adapter = new SectionsListAdapter(getActivity(), setPerComplete());
		mSectionsList.setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		// The torch must not keep the camera once the screen is gone (left or rotated).
		if (isFlashClicked) {
			turnOffFlash();
			isFlashClicked = false;
		}
		super.onDestroyView();
	}

	private Integer setPerComplete() {

		// Besides returning the percentage for the adapter, this updates the progress bar and
		// label as a side effect, e.g. 45 becomes the text "45%".
		Integer per = inspectionListDAO.getCompletePercentage();
		progressBar.setProgress(per);
		percentage.setText(per + "%");
		return per;
	}

}
