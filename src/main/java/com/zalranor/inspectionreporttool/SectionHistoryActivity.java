/*
 * Shows a section's past inspections as swipeable tabs. onCreate reads the section id, name and a
 * critical inspection id from the launching intent, then loads the section's inspections through
 * HistoryDAO. It hands them to SectionHistoryAdapter, which supplies the pager's pages. The tab
 * strip is then bound to the pager, and the pager jumps to the page the adapter reports for the
 * critical inspection. Any action bar item closes the screen.
 */
package com.zalranor.inspectionreporttool;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import renviVik.HistoryDAO;

public class SectionHistoryActivity extends AppCompatActivity {

	private FragmentManager fragman;
	private SectionHistoryAdapter sectionHistoryAdapter;
	private HistoryDAO historyDAO;
	private ViewPager viewPager;
	private ArrayList<InspectionModel> inspModel;
	private int sectionId;
	private long criticalInspId;
	private String sectionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.section_history_activity);
		restoreActionBar();
		Bundle bundle = getIntent().getExtras();
		// Without extras the ids stay 0 and the name null, so the history query runs for section
		// 0.
		if (bundle != null) {
			sectionId = bundle.getInt("SectionId");
			sectionName = bundle.getString("SectionName");
			criticalInspId=bundle.getLong("CriticalInspId");
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		historyDAO = new HistoryDAO(getApplicationContext());
		// The same list object goes to the adapter and to getCriticalInspPosition, so the chosen
		// page index matches the adapter's ordering.
		inspModel = historyDAO.getSectionHistory(sectionId);
		fragman = getSupportFragmentManager();
		sectionHistoryAdapter = new SectionHistoryAdapter(fragman,
				getApplicationContext(), inspModel,criticalInspId,sectionId,sectionName);
		viewPager.setAdapter(sectionHistoryAdapter);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
		// Called after setAdapter so the tabs are built from the adapter's pages.
		tabLayout.setupWithViewPager(viewPager);
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.invalidate();
		// Runs last, after the tabs exist, so the selected tab follows the page.
		viewPager.setCurrentItem(sectionHistoryAdapter.getCriticalInspPosition(inspModel));

	}

	public void restoreActionBar() {

		// getSupportActionBar returns null when the theme supplies no action bar; this screen
		// relies on one being present.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("History");

	}
	
	/**
	 * Every menu item, including the home/up arrow, finishes the activity and reports the event as
	 * handled.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
       
         finish();
            return (true);
    }

}
