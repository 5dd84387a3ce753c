/*
 * A single Robolectric test of HomeActivity with no USB connection. The screen starts on
 * InspectionList titled "Inspection List". Drawer items 1, 2, 3 and 0 are then clicked in turn,
 * and each must show the fragment class and action-bar title at the same index of the two arrays
 * and close the drawer.
 */
package com.zalranor.inspectionreporttool;

import static com.zalranor.inspectionreporttool.HomeTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import dradeBex.ComplianceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens on the inspection list; the drawer opens each screen with its title. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsOnInspectionListAndDrawerOpensEachScreen() {
        // device must run before start, so the USB state and inline AsyncTasks are in place while
        // the activity is created.
        device(false);
        HomeActivity home = start();
        assertTrue(shown(home) instanceof InspectionList);
        assertEquals("Inspection List", home.getSupportActionBar().getTitle().toString());

        Class<?>[] screens = {InspectionList.class, InspectionFragment.class, CreatePdfFragment.class, ComplianceFragment.class};
        String[] titles = {"Inspection List", "Inspection", "Validation & Export", "Deficiencies"};
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        // The order ends on 0, so the inspection list is chosen again after another screen, not
        // only shown at launch.
        for (int i : new int[] {1, 2, 3, 0}) {
            drawerLayout.openDrawer(GravityCompat.START);
            idle();
            drawer(home, i);
            assertTrue(titles[i], screens[i].isInstance(shown(home)));
            assertEquals(titles[i], home.getSupportActionBar().getTitle().toString());
            assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        }
    }
}
