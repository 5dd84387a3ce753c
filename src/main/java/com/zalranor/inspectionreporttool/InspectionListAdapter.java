/*
 * Turns a list of InspectionModel into list rows, reusing a recycled row view when the ListView
 * offers one. getItemId gives each row its inspection's own id rather than its position.
 */
package com.zalranor.inspectionreporttool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the inspection list: vessel, inspection title with its report set, and commencement
 * date. getItem returns the InspectionModel that InspectionList opens.
 */
public class InspectionListAdapter extends BaseAdapter {
	private Context context;
	ArrayList<InspectionModel> inspectionList;

	public InspectionListAdapter(Context context, ArrayList<InspectionModel> inspectionList) {
		this.context = context;
		this.inspectionList = inspectionList;
	}

	@Override
	public int getCount() {
		return inspectionList.size();
	}

	@Override
	public Object getItem(int position) {
		return inspectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item click listeners therefore receive the inspection id. The row at position 3 passes
		// the id of the inspection stored there, not 3.
		return inspectionList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Only a missing view is inflated. A recycled row has all three texts overwritten below,
		// so nothing from its previous inspection stays visible.
		if (vi == null) {
			vi = LayoutInflater.from(context).inflate(R.layout.inspection_list_row, parent, false);
		}
		InspectionModel inspection = inspectionList.get(position);
		((TextView) vi.findViewById(R.id.txtVesselName)).setText(inspection.getVesselName());
		((TextView) vi.findViewById(R.id.txtInspTitle)).setText(inspection.getName() + " - " + inspection.getReportSetTitle());
		((TextView) vi.findViewById(R.id.txtDate)).setText(inspection.getCommenceDate());
		return vi;
	}
}
