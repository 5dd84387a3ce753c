/*
 * Adapter for the top level of the deficiency list, with one group per heading returned by the
 * DAO. Each group has exactly one child, which is itself a CustomExpandableListView driven by
 * ComplianceListAdapter. Drawing that child queries DefectListDAO for the heading's deficiencies,
 * using the status and section filters given at construction. A child tap in a nested list
 * resolves its DeficiencyModel and hands it to ComplianceFragment.showDeficiencyFragment.
 */
package dradeBex;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalranor.inspectionreporttool.R;

import helperClass.CommonFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import renviVik.DefectListDAO;

public class ComplianceListParentAdapter extends BaseExpandableListAdapter {

    Context mContext;
    ArrayList<String> headings;
    ArrayList<HashMap<String, ArrayList<DeficiencyModel>>> deficiencyGroups;
    HashMap<String, ArrayList<DeficiencyModel>> complianceHashMap;
    DeficiencyModel deficiencyModel;
    DefectListDAO defectListDAO;
    ComplianceFragment complianceFragment;
    String status, reportCode;
    int sectionId;

    /**
     * Builds an adapter with no headings and no DAO. ComplianceFragment uses it to show an empty
     * list.
     */
    public ComplianceListParentAdapter(Context mContext) {
        this.mContext = mContext;

    }

    /**
     * headings become the group titles, and status and sectionId are reused for every nested
     * query.
     */
    public ComplianceListParentAdapter(ComplianceFragment complianceFragment, Context mContext, String status, ArrayList<String> headings, String reportCode, int sectionId) {
        this.mContext = mContext;
        this.headings = headings;
        this.defectListDAO = new DefectListDAO(this.mContext);
        this.complianceFragment = complianceFragment;
        this.status = status;
        this.sectionId = sectionId;
        this.reportCode = reportCode;
    }

    @Override
    public int getGroupCount() {
        // headings is null after the one-argument constructor, so the exception path returns 0
        // groups.
        try {
            return headings.size();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always exactly one child: the nested list holding all of the heading's deficiencies.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headings.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The child object is just its position, since the real content is built in getChildView.
        return childPosititon;
    }

    @Override
    public long getGroupId(int groupPosition) {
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
            convertView = infalInflater.inflate(R.layout.compliance_list_header_row, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.txtListHeader);
        lblListHeader.setPadding(40, 2, 5, 2);
        // Top-level headings are bold italic and indented less than the nested headers (left
        // padding 40 against 50).
        lblListHeader.setTypeface(null, Typeface.BOLD_ITALIC);
        lblListHeader.setText(headings.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

            // The single child of each heading is a nested list of that heading's deficiencies
            deficiencyGroups = defectListDAO.fetchDeficiencyList("'" + headings.get(groupPosition) + "'", status, sectionId);

            // A new nested list and adapter are created on every call, over the groups just
            // fetched for this heading, whose name is quoted (SVI becomes 'SVI'). convertView is
            // not reused.
            final ComplianceListAdapter adapter = new ComplianceListAdapter(mContext, deficiencyGroups);
        final CustomExpandableListView secondLevelExpListView = new CustomExpandableListView(mContext);
        secondLevelExpListView.setPadding(40, 2,5, 2);
        secondLevelExpListView.setAdapter(adapter);

        CommonFunctions.setDynamicHeight(secondLevelExpListView);

        secondLevelExpListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Each nested list keeps its own last expanded group.
            private int lastExpandedPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Applies the same one-open-group rule as the top-level list, within this nested
                // list only.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition){
                    secondLevelExpListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        secondLevelExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // getGroup takes the group position itself, whatever other groups are expanded.
                complianceHashMap = (HashMap) secondLevelExpListView.getExpandableListAdapter().getGroup(groupPosition);
                // Reads only the first entry of the group map, matching ComplianceListAdapter.
                Map.Entry<String, ArrayList<DeficiencyModel>> entry = complianceHashMap.entrySet().iterator().next();
                deficiencyModel = entry.getValue().get(childPosition);
                // Hands display to the fragment, which chooses between the detail pane and a new
                // activity.
                complianceFragment.showDeficiencyFragment(deficiencyModel);

                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }

        });
        return secondLevelExpListView;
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
