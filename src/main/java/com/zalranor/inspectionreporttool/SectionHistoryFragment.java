/*
 * Builds one page of the section history pager: a list of one inspection's answers for one
 * section, topped by a header. The header shows the section name, inspector, place, start date,
 * section comment, risk rating and up to two section photos. newInstance packs the page values
 * into the fragment's arguments and onCreate unpacks them. onCreateView then fills the header from
 * HistoryDAO data and attaches QuestionHistoryListAdapter for the rows. Values must travel through
 * newInstance, because the fragment reads them back only from its arguments.
 */
package com.zalranor.inspectionreporttool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import helperClass.FileUploadDownload;

import java.io.File;
import java.util.ArrayList;

import renviVik.HistoryDAO;

public class SectionHistoryFragment extends Fragment {
	/**
	 * These keys are shared by newInstance and onCreate. If only one side changes, unpacking fails
	 * silently: missing ints read as 0 and missing strings as null.
	 */
	public static final String ARG_PAGE = "ARG_PAGE";
	public static final String INSP_ID = "INSP_ID";
	public static final String SEC_ID = "SEC_ID";
	public static final String SEC_NAME = "SEC_NAME";
	public static final String SEC_COMM = "SEC_COMM";
	public static final String RISK_RATING = "RISK_RATING";
	private int mPage;
	private long inspId;
	/**
	 * Static, like sectionName and inspModel, so every page in the pager shares one value. Each
	 * onCreate or onCreateView overwrites it with its own.
	 */
	private static int sectionId;
	private static String sectionName;
	private String secComments;
	private String riskRating;
	private ListView historyList;
	private HistoryDAO historyDao;
	private static InspectionModel inspModel;
	private QuestionHistoryListAdapter quesHisAdapter;
	private TextView txtDate, txtSectionName, txtInspectedBy, txtInspectedPort,txtdetails,
	              txtRiskScore;
	private ImageView secImgOne,secImgTwo;
	FileUploadDownload fileUploadDownload;
	public static SectionHistoryFragment newInstance(int page, int sectionId,
			long inspId, String sectionName, String secComment, String rscore) {
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		args.putInt(SEC_ID, sectionId);
		args.putLong(INSP_ID, inspId);
		args.putString(SEC_NAME, sectionName);
		args.putString(SEC_COMM, secComment);
		args.putString(RISK_RATING, rscore);
		SectionHistoryFragment fragment = new SectionHistoryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is non-null only when the fragment was built by newInstance. A fragment
		// made with the bare constructor would throw here.
		mPage = getArguments().getInt(ARG_PAGE);
		inspId = getArguments().getLong(INSP_ID);
		sectionId = getArguments().getInt(SEC_ID);
		sectionName = getArguments().getString(SEC_NAME);
		secComments = getArguments().getString(SEC_COMM);
		riskRating = getArguments().getString(RISK_RATING);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.question_history_list_,
				container, false);
		historyList = (ListView) view.findViewById(R.id.historyList);
		// Inflated against the list with attachToRoot false, so it gets list layout params without
		// being added yet. addHeaderView attaches it later.
		ViewGroup header = (ViewGroup) inflater.inflate(
				R.layout.section_history_fragment_header, historyList, false);
		 txtSectionName = (TextView)header. findViewById(R.id.txtSectionName);
		 txtInspectedBy = (TextView)header.findViewById(R.id.txtInspectedBy);
		 txtInspectedPort = (TextView)header.findViewById(R.id.txtInspectedPort);
		 txtDate = (TextView)header.findViewById(R.id.txtDate);
		txtdetails = (TextView)header.findViewById(R.id.txtdetails);
		 txtRiskScore = (TextView)header.findViewById(R.id.txtRiskScore);
		secImgOne=(ImageView)header.findViewById(R.id.secImgOne);
		secImgTwo=(ImageView)header.findViewById(R.id.secImgTwo);

       historyDao= new HistoryDAO(getActivity());
		// The inspector, place and start date come from the inspection id, not the section.
		inspModel = historyDao.getInspectionHistory(inspId);
		// load the first two stored images of this section from history
		fileUploadDownload=new FileUploadDownload(getActivity());
		// Images are looked up by inspection and section id. Entries 0 and 1 fill the two image
		// views.
		ArrayList<ImageModel> secImg=historyDao.getSecHistoryImages(inspId,sectionId);
		// If there is no first image, get(0) throws. If the file is missing, decodeFile returns
		// null and createScaledBitmap throws. In both cases the catch leaves the view as the
		// layout defines it.
		try {
			String imgNamePath = fileUploadDownload.getPath(getActivity(),
					"/VesselInspection/Images"+File.separator+secImg.get(0).getFile_name());
			File imgFile = new File(imgNamePath);

			BitmapFactory.Options options = new BitmapFactory.Options();

			Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
			// Scaling to the bitmap's own width and height keeps its size.
			Bitmap bmp = Bitmap.createScaledBitmap( bm, bm.getWidth(), bm.getHeight(), true);
			Drawable dr = new BitmapDrawable(bmp );
			secImgOne.setImageDrawable(dr);
		}catch (Exception e)
		{

		}
		// Same steps for the second image. With only one stored image, get(1) throws and the
		// second view stays unchanged.
		try {
			String imgNamePath = fileUploadDownload.getPath(getActivity(),
					"/VesselInspection/Images"+File.separator+secImg.get(1).getFile_name());
			File imgFile = new File(imgNamePath);

			BitmapFactory.Options options = new BitmapFactory.Options();

			Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
			Bitmap bmp = Bitmap.createScaledBitmap( bm, bm.getWidth(), bm.getHeight(), true);
			Drawable dr = new BitmapDrawable(bmp );
			secImgTwo.setImageDrawable(dr);
		}catch (Exception e)
		{

		}
		
		// Added before setAdapter, which older ListView versions require. isSelectable false keeps
		// header taps from acting as row clicks.
		historyList.addHeaderView(header, null, false);
		txtSectionName.setText(sectionName);
		txtInspectedBy.setText(inspModel.getInspectedBy());
		txtInspectedPort.setText(inspModel.getPlace());
		txtDate.setText(inspModel.getCommenceDate());
		txtdetails.setText(secComments);
		txtRiskScore.setText(riskRating);
		// The adapter loads its rows from the same inspection and section ids as the header
		// images.
		quesHisAdapter = new QuestionHistoryListAdapter(getActivity(), inspId,
				sectionId);
		historyList.setAdapter(quesHisAdapter);

		return view;
	}

	

}
