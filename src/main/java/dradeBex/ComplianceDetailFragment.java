/*
 * Shows one deficiency's details as tabbed pages. It reads the deficiency id, report type, root
 * cause code and current flag from its arguments, hands them to a CompliancePagerAdapter built on
 * the activity's support fragment manager, and binds that pager to the sliding tabs.
 */
package dradeBex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zalranor.inspectionreporttool.R;
import com.google.android.material.tabs.TabLayout;

public class ComplianceDetailFragment extends Fragment {

    private FragmentManager fragman;
    public static final String ARG_ITEM_ID = "item_id";
    private CompliancePagerAdapter compliancePagerAdapter;
    private boolean isCurrent;
    private String reportType, rootCauseTypeCode;
    private long deficiencyId;

    public ComplianceDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.compliance_details_fragment,
                container, false);

        // Arguments must be set before the view is built, since getArguments is used without a
        // null check. The keys match those ComplianceFragment.showDeficiencyFragment puts in, and
        // a missing boolean or long reads as false or 0.
        Bundle bundle = this.getArguments();
        isCurrent = bundle.getBoolean("ISCURRENT");
        reportType = bundle.getString("REPORTTYPE");
        rootCauseTypeCode = bundle.getString("ROOTCAUSETYPECODE");
        deficiencyId = bundle.getLong("DEFICIENCYID");

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        fragman = getActivity().getSupportFragmentManager();

        compliancePagerAdapter = new CompliancePagerAdapter(getActivity(), fragman, isCurrent, deficiencyId, rootCauseTypeCode, reportType);

        viewPager.setAdapter(compliancePagerAdapter);


        TabLayout tabLayout = rootView.findViewById(R.id.sliding_tabs);

        // setupWithViewPager makes one tab per adapter page. The notifyDataSetChanged call after
        // it has the pager and its tabs refresh from the adapter.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.getAdapter().notifyDataSetChanged();

        viewPager.invalidate();

        return rootView;
    }


}
