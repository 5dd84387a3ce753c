package com.zalranor.inspectionreporttool;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * One tab per past inspection of a section (SectionHistoryFragment), titled with its date.
 */
public class SectionHistoryAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private ArrayList<InspectionModel> inspections;
    private long criticalInspId;
    private int sectionId;
    private String sectionName;

    public SectionHistoryAdapter(FragmentManager fm, Context context, ArrayList<InspectionModel> inspections,
                                 long criticalInspId, int sectionId, String sectionName) {
        super(fm);
        this.context = context;
        this.inspections = inspections;
        this.criticalInspId = criticalInspId;
        this.sectionId = sectionId;
        this.sectionName = sectionName;
    }

    @Override
    public Fragment getItem(int position) {
        InspectionModel inspection = inspections.get(position);
        return SectionHistoryFragment.newInstance(position, sectionId, inspection.getId(), sectionName,
                inspection.getSectionComments(), inspection.getSectionRiskRating());
    }

    @Override
    public int getCount() {
        return inspections.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        InspectionModel inspection = inspections.get(position);
        return inspection.getCommenceDate() != null ? inspection.getCommenceDate() : inspection.getName();
    }

    /**
     * The tab the screen opens on: the critical inspection's, the first when it is not listed.
     */
    public int getCriticalInspPosition(ArrayList<InspectionModel> inspections) {
        for (int i = 0; i < inspections.size(); i++) {
            if (inspections.get(i).getId() == criticalInspId) {
                return i;
            }
        }
        return 0;
    }
}
