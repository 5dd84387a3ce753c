/*
 * Feeds a list view with inspection sections that SectionsListDAO loads when the adapter is built.
 * Each row shows the section name and a completion marker coloured by whether IsComplete is "Y".
 * Tab type "A" rows get a fixed "Additional Photos" label and tab type "T" rows get their
 * description, with no score for either. All other rows also show a rounded risk score tinted with
 * the section's colour code. They also show an alert-history link that opens
 * SectionHistoryActivity when the section has a critical inspection id.
 */
package com.zalranor.inspectionreporttool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import renviVik.SectionsListDAO;

public class SectionsListAdapter extends BaseAdapter{
	/**
	 * Starts empty and is replaced wholesale by fetchSectionsList, so getCount, getItem and
	 * getView all index into whatever list the DAO last returned.
	 */
	ArrayList<SectionModel> sectionsList = new ArrayList<SectionModel>();
	private Context context;
	Integer percentage;
	SectionsListDAO sectionDao;
	
	
	public SectionsListAdapter(Context context, Integer percentage) {
		this.context = context;
		sectionDao = new SectionsListDAO(context);
		this.percentage = percentage;
		// Loading in the constructor means the list view sees real data on its first getCount
		// call.
		fetchSectionsList();
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	@Override
	public int getCount() {
		return sectionsList.size();
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not the section's database id.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return sectionsList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			View vi;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Create a new view into the list.
		final SectionModel objSectionModel = sectionsList.get(position);
		// Each call inflates a new row from the layout.
		vi = inflater.inflate(R.layout.inspection_fragment_row, null);
		TextView txtSection = (TextView)vi.findViewById(R.id.txtSection);
		TextView txtAlertHistory = (TextView)vi.findViewById(R.id.inspAlertHistory);
		TextView txtComplete = (TextView)vi.findViewById(R.id.txtComplete);
		// setColor recolours this background drawable in place, which is how the completion marker
		// is coloured below.
		GradientDrawable completeBackground = (GradientDrawable)txtComplete .getBackground();
		TextView txtScore = (TextView)vi.findViewById(R.id.txtScore);
		// Tab type picks one of three row styles, and only rows that are neither "A" nor "T" get a
		// score and an alert-history link.
		if(objSectionModel.getTabType().equals("A")){
			txtSection.setText("Additional Photos");
			txtAlertHistory.setVisibility(View.GONE);
			txtScore.setVisibility(View.GONE);
			// Only "Y" gets the first colour; any other value gets the second.
			if(objSectionModel.getIsComplete().equals("Y"))
			completeBackground.setColor(Color.parseColor("#5BDC72"));	
			else
			completeBackground.setColor(Color.parseColor("#C7C7C9"));	
		} else if(objSectionModel.getTabType().equals("T")){
			txtSection.setText(sectionsList.get(position).getDesc());
			txtScore.setVisibility(View.GONE);
			txtAlertHistory.setVisibility(View.GONE);
			if(objSectionModel.getIsComplete().equals("Y"))
			completeBackground.setColor(Color.parseColor("#5BDC72"));	
			else
			completeBackground.setColor(Color.parseColor("#C7C7C9"));	
		}else{
			txtSection.setText(sectionsList.get(position).getDesc());
			// The rating is rounded before display, so 72.6 shows as "73" and 72.4 as "72".
			txtScore.setText(String.valueOf(Math.round(objSectionModel.getRisk_Rating())));
			txtScore.setVisibility(View.VISIBLE);
		// An unparsable colour string or a background that is not a GradientDrawable throws here,
		// and the catch then leaves the score's default background in place.
		try {
		GradientDrawable scoreBackground = (GradientDrawable)txtScore.getBackground();
		scoreBackground.setColor(Color.parseColor(objSectionModel.getColour_code()));
		} catch (Exception ex) {
	    }
		// A critical inspection id of 0 hides the link, so only sections with a recorded critical
		// inspection offer history.
		if(objSectionModel.getCritical_insp_id()==0L)
		{
			txtAlertHistory.setVisibility(View.GONE);
		}
		if(objSectionModel.getIsComplete().equals("Y"))
		completeBackground.setColor(Color.parseColor("#5BDC72"));	
		else
		completeBackground.setColor(Color.parseColor("#C7C7C9"));	
		txtAlertHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The final model captured for this row supplies the ids when the user taps, not
				// when the row is built.
				long critical_insp_id = objSectionModel.getCritical_insp_id();
				Intent intent = new Intent(context, SectionHistoryActivity.class);
				intent.putExtra("SectionId", objSectionModel.getId());
				intent.putExtra("SectionName", objSectionModel.getDesc());
				intent.putExtra("CriticalInspId", critical_insp_id);
				context.startActivity(intent);
			}
		}); 
		
		}
		return vi;
		
	}
	/**
	 * Swaps in a new list reference, so a refresh after construction also needs
	 * notifyDataSetChanged for the list view to redraw.
	 */
	public void fetchSectionsList(){
		sectionsList = sectionDao.getSectionsList();
	}
}
