/*
 * Feeds an expandable list of root causes: each group is a header IdNameObject, and its children
 * are the RootCauseModel list stored in the map under that header's id. The fragment builds a new
 * adapter with its current header list and child map whenever either changes and sets it on the
 * list view; the adapter keeps references to both collections. Group rows show the header name
 * with the add icon hidden, and child rows show cause type and remarks.
 */
package dradeBex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalranor.inspectionreporttool.R;

import helperClass.IdNameObject;

import java.util.ArrayList;
import java.util.HashMap;

import renviVik.RootCauseDAO;

public class RootCausesListAdapter extends BaseExpandableListAdapter {

	
	Context mContext;
	RootCauseFragment rootCauseFragment;
	HashMap<Integer, ArrayList<RootCauseModel>> rootCausesChildList = new HashMap<Integer, ArrayList<RootCauseModel>>();
	/**
	 * Groups in display order; each entry's id is the key into rootCausesChildList, so both
	 * collections must be built for the same deficiency.
	 */
	ArrayList<IdNameObject> rootCausesHeaderList;
	RootCauseDAO rootCauseDAO;
	
	long deficiencyId;
	String reportType;
	String rootCauseCode;
	
	public RootCausesListAdapter(Context a_context, RootCauseFragment a_rootCauseFragment, String a_reportType, String a_rootCauseCode,
			ArrayList<IdNameObject> a_rootCauseHeaderList,
			HashMap<Integer, ArrayList<RootCauseModel>> a_rootCauseChildList) {
		this.mContext = a_context;
		this.rootCauseFragment = a_rootCauseFragment;
		this.reportType = a_reportType;

		this.rootCausesChildList = a_rootCauseChildList;
		this.rootCausesHeaderList = a_rootCauseHeaderList;
		
		rootCauseDAO = new RootCauseDAO(mContext);
		rootCauseCode = a_rootCauseCode;
		
	}

	public RootCausesListAdapter(FragmentActivity activity) {
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Looks up group position to header id to child list to child position. For example, group
		// 1 whose header id is 7 returns rootCausesChildList.get(7).get(childPosition).
		return rootCausesChildList.get(rootCausesHeaderList.get(groupPosition).getId()).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {		
		
		try
		{
	        // A header id with no entry in the map makes get return null and size throw; the catch
	        // turns that into 0, so such a group shows no children.
	        int childCount = rootCausesChildList.get(rootCausesHeaderList.get(groupPosition).getId()).size();
	        return childCount;
		}catch (Exception e)
		{
			return 0;
		}		
	}

	@Override
	public Object getGroup(int groupPosition) {
		return rootCausesHeaderList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return rootCausesHeaderList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

		if (view == null) {
			LayoutInflater inf = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inf.inflate(R.layout.root_cause_group_row, null);
			
			
			// The icon is hidden only when the row is first inflated; rows handed back for reuse
			// were inflated here too, so it stays hidden.
			ImageView imgAdd = (ImageView) view.findViewById(R.id.imgAdd);
			imgAdd.setVisibility(View.GONE);
		}
		// The name is set on every call, so a recycled row shows the group it is drawn for.
		TextView txtRootCause = (TextView) view.findViewById(R.id.txtRootCause);
		txtRootCause.setText(rootCausesHeaderList.get(groupPosition).getName());
		return view;
	}
	
	public class ViewHolder
	{
		TextView txtSerialNum, txtCause, txtRemarks;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, 
			View view, ViewGroup parent) {
		
		// The holder is not attached to the view, so the three view lookups below run on every
		// bind, including for reused rows.
		final ViewHolder holder = new ViewHolder();
		
		if (view == null) {
			 LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 view = infalInflater.inflate(R.layout.root_cause_child_row, parent, false);
	    }
		 
		holder.txtSerialNum = (TextView) view.findViewById(R.id.txtSerialNum);
		holder.txtCause = (TextView) view.findViewById(R.id.txtCause);
		holder.txtRemarks = (TextView) view.findViewById(R.id.txtRemarks);
		
		final RootCauseModel rootCause = (RootCauseModel) getChild(groupPosition, childPosition);

		holder.txtCause.setText(rootCause.getCauseType());
		holder.txtRemarks.setText(rootCause.getRemarks());
		
		// MARCAT children show no row number; other codes show childPosition + 1, so the third
		// child in a group shows "3".
		if (rootCauseCode.equals("MARCAT"))
		{
			holder.txtSerialNum.setVisibility(View.GONE);
		}
		else
		{
			holder.txtSerialNum.setText(String.valueOf(childPosition+1));
		}
		
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
