/*
 * Adapter for the nested, second-level deficiency list. Each group is a map from a header title to
 * that title's deficiencies, and only the first entry of each map is read. Group rows show the
 * title. Child rows show description, reference number and severity, with a strip coloured by
 * status.
 */
package dradeBex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalranor.inspectionreporttool.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ComplianceListAdapter extends BaseExpandableListAdapter {

    Context mContext;
    /**
     * Each map must hold at least one entry, since every lookup calls iterator().next(). If a map
     * holds more than one entry, HashMap does not define which one comes first.
     */
    ArrayList<HashMap<String, ArrayList<DeficiencyModel>>> deficiencyList;
    /**
     * Scratch field that holds the child list of whichever group was last counted or drawn.
     */
    ArrayList<DeficiencyModel> childList;

    public ComplianceListAdapter(Context mContext, ArrayList<HashMap<String, ArrayList<DeficiencyModel>>> deficiencyList) {
        this.mContext = mContext;
        this.deficiencyList = deficiencyList;
    }

    @Override
    public int getGroupCount() {
        return deficiencyList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // childList is set again by getChildView for the group it draws.
        childList = deficiencyList.get(groupPosition).entrySet().iterator().next().getValue();
        return childList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deficiencyList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Indexes the same first-entry list as getChildView, so the position must be below that
        // list's size.
        return deficiencyList.get(groupPosition).entrySet().iterator().next().getValue().get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are simply positions in the list passed at construction.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root layout params of the header layout are not
            // applied.
            convertView = infalInflater.inflate(R.layout.compliance_list_header_row, null);
        }

        String headerTitle = deficiencyList.get(groupPosition).entrySet().iterator().next().getKey();
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.txtListHeader);
        lblListHeader.setPadding(50, 2, 5, 2);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // The holder is built anew on each call and only groups the view lookups below.
        ViewHolder holder = new ViewHolder();
        childList = deficiencyList.get(groupPosition).entrySet().iterator().next().getValue();

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent without attaching it, so the row keeps its layout
            // params.
            convertView = infalInflater.inflate(R.layout.compliance_list_row, parent, false);
        }

        holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
        holder.txtRefNo = (TextView) convertView.findViewById(R.id.txtRefNo);
        holder.txtSeverity = (TextView) convertView.findViewById(R.id.txtSeverity);
        holder.statusView = convertView.findViewById(R.id.statusView);

        holder.txtContent.setText(childList.get(childPosition).getDesc());

        holder.txtRefNo.setText(childList.get(childPosition).getRefNum());

        holder.txtSeverity.setText(childList.get(childPosition).getSeverity());

        // Picks the strip colour: one colour for "Open", another for "Rectified", and a third for
        // any other status. The string match is exact and case-sensitive.
        if (childList.get(childPosition).getStatus().equals("Open"))
            holder.statusView.setBackgroundColor(Color.parseColor("#B71B1C"));
        else if (childList.get(childPosition).getStatus().equals("Rectified"))
            holder.statusView.setBackgroundColor(Color.parseColor("#41B957"));
        else
            holder.statusView.setBackgroundColor(Color.parseColor("#A5A5A5"));


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class ViewHolder {
        TextView txtContent, txtRefNo, txtSeverity;
        View statusView;
    }

}
