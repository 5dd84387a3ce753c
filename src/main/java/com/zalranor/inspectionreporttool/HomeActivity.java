package com.zalranor.inspectionreporttool;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import dradeBex.ComplianceFragment;
import helperClass.AzureUploadTask;

/**
 * Launcher screen: a navigation drawer whose items replace the fragment in R.id.container. Item i
 * opens newInstance(i + 1) of its fragment, and each fragment reports that number back through
 * onSectionAttached so the action bar shows its title.
 */
public class HomeActivity extends AppCompatActivity {

    // Held here so a running upload outlives CreatePdfFragment; a new fragment picks it up.
    public AzureUploadTask azureUploadTask;
    public boolean blnSynced;
    public String lastSyncDate;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // The order of R.array.drawer_items must match the switch in
        // onNavigationDrawerItemSelected and the index read in onSectionAttached.
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item,
                getResources().getStringArray(R.array.drawer_items)));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onNavigationDrawerItemSelected(position);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // getSupportActionBar is used without a null check, so the theme must provide an action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Matches the toggle icon to the drawer's current open or closed state.
        mDrawerToggle.syncState();

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            onNavigationDrawerItemSelected(0);
        }
    }

    public void onNavigationDrawerItemSelected(int position) {
        Fragment fragment;
        // Position 0 and any position above 3 open InspectionList.
        switch (position) {
            case 1:
                fragment = InspectionFragment.newInstance(position + 1);
                break;
            case 2:
                fragment = CreatePdfFragment.newInstance(position + 1);
                break;
            case 3:
                fragment = ComplianceFragment.newInstance(position + 1);
                break;
            default:
                fragment = InspectionList.newInstance(position + 1);
                break;
        }
        // replace removes whatever fragment the container holds, and nothing is added to the back
        // stack, so Back leaves the activity rather than the section.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Called by each fragment with the number it was created with (drawer item + 1).
     */
    public void onSectionAttached(int number) {
        // number is 1-based; any value outside 1 to the length of drawer_items throws
        // ArrayIndexOutOfBoundsException.
        mTitle = getResources().getStringArray(R.array.drawer_items)[number - 1];
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the home button open and close the drawer before the menu is handled.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
