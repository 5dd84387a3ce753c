package dradeBex;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The two tabs of a deficiency's detail: "Deficiency" and "Root cause".
 */
public class CompliancePagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"Deficiency", "Root cause"};
    Context mContext;
    boolean isCurrent;
    long deficiencyId;
    String rootCauseTypeCode, reportType;

    public CompliancePagerAdapter(Context context, FragmentManager fm, boolean isCurrent, long deficiencyId,
                                  String rootCauseTypeCode, String reportType) {
        super(fm);
        this.mContext = context;
        this.isCurrent = isCurrent;
        this.deficiencyId = deficiencyId;
        this.rootCauseTypeCode = rootCauseTypeCode;
        this.reportType = reportType;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return DeficiencyFragment.newInstance(isCurrent, deficiencyId, reportType);
        return RootCauseFragment.newInstance(isCurrent, deficiencyId, reportType, rootCauseTypeCode);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
