/*
 * Lists the sections that validation flagged, showing each section's description and total error
 * count. Tapping a section name opens the screen where that section is fixed, chosen by its type.
 * Type "T" opens ExecutiveSummary, "A" opens AdditionalImages, "Q" opens SectionActivity with the
 * section's counts, and any other type asks HomeActivity to select navigation drawer item 1. That
 * last branch casts the context, so the adapter must be built with a HomeActivity.
 */
package com.zalranor.inspectionreporttool;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ValidatedSectionsAdapter extends BaseAdapter {
	
	/**
	 * Holds the caller's list reference as passed in, so changes the caller makes later show up
	 * after notifyDataSetChanged.
	 */
	ArrayList<ValidationListModel> ValidatedList = new ArrayList<ValidationListModel>();
	/**
	 * Groups the row's two text views, and a new holder is made on each getView call.
	 */
	static class ViewHolder {
		TextView txtSection;
		TextView txtError;
	}
	
	private Context context;

	public ValidatedSectionsAdapter(Context context,
			ArrayList<ValidationListModel> ValidatedSectionsList) {
		this.context = context;
		ValidatedList = ValidatedSectionsList;
	}
	
	@Override
	public int getCount() {
		return ValidatedList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return ValidatedList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = new ViewHolder(); 
		
			vi = inflater.inflate(R.layout.validated_sections_row, null);
			holder.txtSection = (TextView) vi.findViewById(R.id.txtSection);
			holder.txtError = (TextView) vi.findViewById(R.id.txtError);
			holder.txtSection.setText(ValidatedList.get(position).getDesc());
			// String.valueOf makes the count display as text, because TextView.setText with an int
			// reads the value as a string resource id.
			holder.txtError.setText(String.valueOf(ValidatedList.get(position).getTotalErrorCount()));
			
			holder.txtSection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is final so the listener can use it, and the list is read again at
					// tap time, so the tap acts on whatever item then sits at that index.
					ValidationListModel objValidatedModel = ValidatedList.get(position);
					// The type string decides the destination, and the comparison is exact, so "t"
					// falls through to the drawer branch.
					if(objValidatedModel.getType().equals("T"))
					{
						Intent intent = new Intent(context, ExecutiveSummary.class);
						intent.putExtra("SectionName", objValidatedModel.getDesc().toString());
						intent.putExtra("CommentsError", ValidatedList.get(position).getTotalErrorCount());
						intent.putExtra("SectionID", objValidatedModel.getId());
						context.startActivity(intent);
					}else if(objValidatedModel.getType().equals("A"))
					{
						Intent intent = new Intent(context, AdditionalImages.class);
						// Only the "YES" flag is passed here, with no section id or counts.
						intent.putExtra("IsValidation", "YES");
						context.startActivity(intent);
					}else if(objValidatedModel.getType().equals("Q"))
					{
						Intent intent = new Intent(context, SectionActivity.class);
						// Besides the id, the "Q" branch forwards four per-section counts from the
						// validation model under their own extra keys.
						intent.putExtra("SectionID", objValidatedModel.getId());
						intent.putExtra("IsValidation", "YES");
						intent.putExtra("NoSecComm", ValidatedList.get(position).getNoSecCommentCount());
						intent.putExtra("QuesCount", ValidatedList.get(position).getQues_count());
						intent.putExtra("SecImgCount", ValidatedList.get(position).getSecImgCount());
						intent.putExtra("NoSecCImgComm", ValidatedList.get(position).getNoSecImgCommCount());
						context.startActivity(intent);
					}else{
						((HomeActivity) context).onNavigationDrawerItemSelected(1);
					}
					
				}
			});
			return vi;
	}
}
