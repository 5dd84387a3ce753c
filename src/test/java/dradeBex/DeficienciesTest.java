/*
 * Exercises the deficiency screens against a small import that importData loads before each test.
 * It covers the compliance list reached from drawer position 3, its report-type and status
 * filters, the nested per-section lists, ComplianceDetailActivity with its Deficiency and Root
 * cause tabs, and raising a deficiency from a critical score. Tests either open the list through
 * HomeActivity or build the detail directly with its three extras. Root cause changes go through
 * RootCauseFragment's dialog, and storedMscat reads the table back with SQL, so assertions see
 * what was written and not only what the screen shows.
 */
package dradeBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalranor.inspectionreporttool.HomeActivity;
import com.zalranor.inspectionreporttool.QuestionModel;
import com.zalranor.inspectionreporttool.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import renviVik.DefectListDAO;
import renviVik.SectionsListDAO;
import renviVik.dbHelper;

/**
 * Deficiencies on a small import (defic-data.json): SVI deficiencies 1000 (open, MSCAT,
 * Navigation) and 1001 (rectified, Engine room), INA 2000 (open, MARCAT), PSC 3000 (rectified,
 * listed under OTHERS).
 */
@RunWith(RobolectricTestRunner.class)
public class DeficienciesTest {

    private Context context;

    @Before
    public void importData() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // If the resource is missing, getResourceAsStream returns null and the Scanner fails
        // before any insert. The \A delimiter matches only at the start of input, so next()
        // returns the whole file as one token.
        InputStream in = getClass().getResourceAsStream("/defic-data.json");
        JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        SectionsListDAO sections = new SectionsListDAO(context);
        // The inserts run in this order. The deficiency tab later shows question text and score
        // from the questions stored here, so these tables must be filled as well as the defect
        // tables.
        sections.insertAdminStructure(json);
        sections.insertRiskScores(json);
        sections.insertSectionsList(json);
        sections.insertQuestionsList(json);
        DefectListDAO defects = new DefectListDAO(context);
        defects.insertReportList(json);
        defects.insertSubCategoryList(json);
        defects.insertDeficienyList(json);
    }

    private static void idle() {
        // Runs pending main-looper work, such as fragment transactions and adapter updates, before
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View openDeficiencies() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Position and id 3 of the left drawer show ComplianceFragment in R.id.container. The cast
        // below throws ClassCastException if another fragment is shown there.
        drawer.performItemClick(null, 3, 3);
        idle();
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.container);
        return ((ComplianceFragment) fragment).getView();
    }

    /**
     * Reads each group's label from the adapter. A Map group gives its first key, and an empty Map
     * would throw NoSuchElementException; any other group gives its toString. Both the outer
     * headings, e.g. ["SVI", "INA", "OTHERS"], and the nested section lists go through here.
     */
    private static List<String> groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            Object group = adapter.getGroup(i);
            names.add(group instanceof Map ? ((Map<?, ?>) group).keySet().iterator().next().toString() : group.toString());
        }
        return names;
    }

    /**
     * Returns the first attached fragment of the given type, such as DeficiencyFragment inside the
     * detail's pager. If none is attached, the test fails with an AssertionError naming the type.
     */
    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static FragmentActivity openDetail(long deficiencyId, String reportType, String rootCauseType) {
        // DEFICIENCYID goes in as a long, the type the list's own intents are read back with in
        // listRowsShowTheirOwnGroup, while REPORTTYPE and ROOTCAUSETYPECODE go in as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplianceDetailActivity.class)
                .putExtra("DEFICIENCYID", deficiencyId).putExtra("REPORTTYPE", reportType)
                .putExtra("ROOTCAUSETYPECODE", rootCauseType);
        FragmentActivity activity = Robolectric.buildActivity(ComplianceDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks a cause in RootCauseFragment's dialog and confirms it. */
    private static void answerDialog(int causePosition, String remarks) {
        // Takes the most recently shown dialog, so it must be called right after the
        // insertOrUpdateRootCause call that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spnCauses)).setSelection(causePosition);
        // Lets the spinner's posted selection callback run before the remarks are typed and OK is
        // pressed.
        idle();
        ((EditText) dialog.findViewById(R.id.edtRemarks)).setText(remarks);
        ((Button) dialog.findViewById(R.id.btnOk)).performClick();
        // Lets the save and any list refresh it posts finish before the caller asserts.
        idle();
    }

    /**
     * Reads the MSCAT rows of one deficiency as RPT_ID/CAUSE_TYPE_ID/CAUSE_ID/REMARKS, e.g.
     * "100/31/312/Long watch". Rows are sorted by cause type only, so rows that share a cause type
     * come back in whatever order the query gives.
     */
    private List<String> storedMscat(long deficiencyId) {
        List<String> rows = new ArrayList<>();
        // The id is bound as a string because rawQuery takes only string arguments.
        Cursor c = new dbHelper(context).getReadableDatabase().rawQuery("SELECT RPT_ID, CAUSE_TYPE_ID, CAUSE_ID, REMARKS"
                + " FROM MSCATCauseTypeList WHERE RPT_DEF_ID = ? ORDER BY CAUSE_TYPE_ID", new String[] { "" + deficiencyId });
        while (c.moveToNext())
            rows.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3));
        c.close();
        return rows;
    }

    private static String child(ExpandableListView list, int group, int child) {
        // The child must be a RootCauseModel, or the cast throws. Its cause type is the name
        // asserted, e.g. "Wear" under Equipment.
        return ((RootCauseModel) list.getExpandableListAdapter().getChild(group, child)).getCauseType();
    }

    @Test
    public void deficiencyListOpensDetailWithBothTabsAndStoresRootCause() {
        View view = openDeficiencies();
        ExpandableListView list = view.findViewById(R.id.item_list);
        assertEquals(Arrays.asList("SVI", "INA", "OTHERS"), groups(list));

        // The SVI heading holds the deficiencies grouped by section; a tap opens the detail.
        list.expandGroup(0);
        idle();
        // The nested section list is looked for among the outer list's laid-out children after SVI
        // is expanded; if several were present, the last one would win.
        CustomExpandableListView sections = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof CustomExpandableListView)
                sections = (CustomExpandableListView) list.getChildAt(i);
        assertNotNull(sections);
        assertEquals(Arrays.asList("Navigation", "Engine room"), groups(sections));
        sections.expandGroup(0);
        idle();
        // Child 0 is the expanded Navigation heading, so child 1 and flat position 1 are its first
        // deficiency row.
        View row = sections.getChildAt(1);
        assertEquals("Charts not corrected", text(row, R.id.txtContent));
        assertEquals("SVI-1", text(row, R.id.txtRefNo));
        assertEquals("High", text(row, R.id.txtSeverity));
        sections.performItemClick(row, 1, 0);

        // The tap starts the detail from the hosting HomeActivity, reached through the fragment
        // view's context.
        Intent started = shadowOf((FragmentActivity) view.getContext()).getNextStartedActivity();
        assertEquals(ComplianceDetailActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is replayed into a new activity, so the detail sees exactly the
        // extras the list set.
        FragmentActivity detail = Robolectric.buildActivity(ComplianceDetailActivity.class, started).setup().get();
        idle();

        TabLayout tabs = detail.findViewById(R.id.sliding_tabs);
        assertEquals("Deficiency", tabs.getTabAt(0).getText().toString());
        assertEquals("Root cause", tabs.getTabAt(1).getText().toString());

        // Deficiency tab: the stored record, read-only; the question's details fill what it lacks.
        View deficiency = page(detail, DeficiencyFragment.class).getView();
        assertEquals("Are charts corrected?", text(deficiency, R.id.edtQues));
        assertEquals("No", text(deficiency, R.id.edtAnswer));
        assertEquals("4", text(deficiency, R.id.txtScoreValue));
        assertEquals("Charts not corrected", text(deficiency, R.id.edtComments));
        assertEquals("High", ((Spinner) deficiency.findViewById(R.id.spnSeverity)).getSelectedItem());
        // A disabled comments field is the only read-only check made here.
        assertFalse(deficiency.findViewById(R.id.edtComments).isEnabled());

        // Root cause tab: the MSCAT groups with the stored cause.
        tabs.getTabAt(1).select();
        idle();
        // Selecting the tab must also move the ViewPager to page 1, which shows the tabs and pager
        // are linked.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewPager)).getCurrentItem());
        RootCauseFragment rootCause = page(detail, RootCauseFragment.class);
        ExpandableListView causes = rootCause.getView().findViewById(R.id.rootCausesListView);
        assertEquals(Arrays.asList("Human factors", "Equipment"), groups(causes));
        assertEquals("Wear", child(causes, 1, 0));
        // For MSCAT the serial number list is hidden; in the MARCAT test it holds two rows.
        assertEquals(View.GONE, rootCause.getView().findViewById(R.id.lstSerialNum).getVisibility());

        // A cause added under Human factors is stored against the current SVI report.
        rootCause.insertOrUpdateRootCause("INSERT", 31);
        answerDialog(1, "Long watch");
        // The imported Equipment row 32/321/Old pump stays as it was; 100 is the report the new
        // row is filed under.
        assertEquals(Arrays.asList("100/31/312/Long watch", "100/32/321/Old pump"), storedMscat(1000));
        // The new cause shows at once, so the list is reloaded after the save.
        assertEquals("Fatigue", child(causes, 0, 0));
    }

    @Test
    public void reportTypeAndStatusFiltersChooseTheHeadings() {
        View view = openDeficiencies();
        ExpandableListView list = view.findViewById(R.id.item_list);
        CheckBox svi = view.findViewById(R.id.chkSvi), ina = view.findViewById(R.id.chkIna),
                others = view.findViewById(R.id.chkOthers);

        // All three boxes start checked, since unchecking SVI and OTHERS leaves INA alone. The
        // trailing comments give the report-type condition each combination stands for, such as
        // ='INA' for one box or <>'OTHERS' for two.
        svi.performClick();
        others.performClick();
        assertEquals(Arrays.asList("INA"), groups(list));          // ='INA'
        svi.performClick();
        assertEquals(Arrays.asList("SVI", "INA"), groups(list));   // <>'OTHERS'
        ina.performClick();
        others.performClick();
        assertEquals(Arrays.asList("SVI", "OTHERS"), groups(list)); // <>'INA'
        svi.performClick();
        others.performClick();
        // With no box checked, no query runs and the empty message stays blank, unlike the
        // no-result case below.
        assertEquals(0, groups(list).size());                      // NONE: nothing is queried
        assertEquals("", text(view, R.id.txtEmpty));

        svi.performClick();
        ina.performClick();
        others.performClick();
        // The status buttons toggle too. With both on, turning Rectified off keeps the open
        // deficiencies 1000 and 2000 under SVI and INA.
        view.findViewById(R.id.btnRectified).performClick();
        assertEquals(Arrays.asList("SVI", "INA"), groups(list));   // ='OPN'
        view.findViewById(R.id.btnRectified).performClick();
        view.findViewById(R.id.btnOpen).performClick();
        // Rectified alone keeps 1001 and 3000, under SVI and OTHERS.
        assertEquals(Arrays.asList("SVI", "OTHERS"), groups(list)); // ='COR'
        view.findViewById(R.id.btnRectified).performClick();
        // With both statuses off the query runs and finds nothing, which is the case that fills
        // and shows the empty message.
        assertEquals(0, groups(list).size());                      // neither status
        assertEquals("No deficiencies found", text(view, R.id.txtEmpty));
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtEmpty).getVisibility());
    }

    @Test
    public void rootCauseUpdateReplacesTheGroupsCause() {
        FragmentActivity detail = openDetail(1000, "SVI", "MSCAT");
        RootCauseFragment rootCause = page(detail, RootCauseFragment.class);
        // UPDATE on group 32 with position 1 rewrites the imported Equipment row from 321/Old pump
        // to 322/Rusted instead of adding a row.
        rootCause.insertOrUpdateRootCause("UPDATE", 32);
        answerDialog(1, "Rusted");
        assertEquals(Arrays.asList("100/32/322/Rusted"), storedMscat(1000));
        ExpandableListView causes = rootCause.getView().findViewById(R.id.rootCausesListView);
        // Group 1 is Equipment; it still has one child, now named Corrosion for cause 322.
        assertEquals(1, causes.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("Corrosion", child(causes, 1, 0));

        // With a second cause in the group, the update keeps both shown, as both stay stored.
        rootCause.insertOrUpdateRootCause("INSERT", 32);
        answerDialog(0, "Loose");
        // With a second Equipment row added at position 0, UPDATE leaves both rows as 322/Rusted,
        // so an update rewrites every row of that cause type for this deficiency.
        rootCause.insertOrUpdateRootCause("UPDATE", 32);
        answerDialog(1, "Rusted");
        assertEquals(Arrays.asList("100/32/322/Rusted", "100/32/322/Rusted"), storedMscat(1000));
        assertEquals(2, causes.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("Corrosion", child(causes, 1, 1));
    }

    @Test
    public void detailRecreatedAfterAnotherOpensKeepsItsDeficiency() {
        Intent intent = new Intent(context, ComplianceDetailActivity.class).putExtra("DEFICIENCYID", 1000L)
                .putExtra("REPORTTYPE", "SVI").putExtra("ROOTCAUSETYPECODE", "MSCAT");
        // The first detail, for SVI 1000, is kept as a controller so it can be recreated after a
        // second detail, for INA 2000 with MARCAT, is built.
        ActivityController<ComplianceDetailActivity> first = Robolectric.buildActivity(ComplianceDetailActivity.class, intent).setup();
        openDetail(2000, "INA", "MARCAT");
        // After the recreate, the severity must be High and the groups must be MSCAT's, so the
        // first detail still shows 1000 and not the detail built last.
        first.recreate();
        idle();
        View deficiency = page(first.get(), DeficiencyFragment.class).getView();
        assertEquals("High", ((Spinner) deficiency.findViewById(R.id.spnSeverity)).getSelectedItem());
        View causes = page(first.get(), RootCauseFragment.class).getView().findViewById(R.id.rootCausesListView);
        assertEquals(Arrays.asList("Human factors", "Equipment"), groups((ExpandableListView) causes));
    }

    @Test
    public void listRowsShowTheirOwnGroup() {
        View view = openDeficiencies();
        ExpandableListView list = view.findViewById(R.id.item_list);
        ComplianceListParentAdapter headings = (ComplianceListParentAdapter) list.getExpandableListAdapter();
        // The SVI and INA nested lists each keep their own one open group.
        ExpandableListView svi = (ExpandableListView) headings.getChildView(0, 0, true, null, list);
        ExpandableListView ina = (ExpandableListView) headings.getChildView(1, 0, true, null, list);
        svi.expandGroup(1);
        ina.expandGroup(0);
        svi.expandGroup(0);
        // Opening SVI group 0 after group 1 closes group 1, so a nested list keeps one group open.
        // Expanding INA's group in between does not count against SVI.
        assertFalse(svi.isGroupExpanded(1));

        // With both SVI groups open, rows and taps keep to their own group.
        svi.setOnGroupExpandListener(null);
        svi.expandGroup(1);
        ExpandableListAdapter sections = svi.getExpandableListAdapter();
        assertEquals("Charts not corrected", text(sections.getChildView(0, 0, false, null, svi), R.id.txtContent));
        assertEquals(1000, ((DeficiencyModel) sections.getChild(0, 0)).getDeficiencyId());
        // Flat position 3 counts 0 Navigation heading, 1 its row 1000, 2 Engine room heading, 3
        // row 1001, so the tap must start 1001.
        svi.performItemClick(null, 3, 0);
        Intent started = shadowOf((FragmentActivity) view.getContext()).getNextStartedActivity();
        assertEquals(1001, started.getLongExtra("DEFICIENCYID", 0));

        // A recycled root cause heading shows the group it is drawn for.
        RootCauseFragment rootCause = page(openDetail(1000, "SVI", "MSCAT"), RootCauseFragment.class);
        ExpandableListView causes = rootCause.getView().findViewById(R.id.rootCausesListView);
        View row = causes.getExpandableListAdapter().getGroupView(0, false, null, causes);
        // The view drawn for group 0 is passed back as convertView for group 1, so a reused
        // heading must show Equipment and not Human factors.
        row = causes.getExpandableListAdapter().getGroupView(1, false, row, causes);
        assertEquals("Equipment", text(row, R.id.txtRootCause));
    }

    @Test
    public void marcatRootCausesShowPerSerialNumber() {
        FragmentActivity detail = openDetail(2000, "INA", "MARCAT");
        View root = page(detail, RootCauseFragment.class).getView();
        ListView serials = root.findViewById(R.id.lstSerialNum);
        assertEquals(2, serials.getAdapter().getCount());
        // Deficiency 2000 has two serial numbers, and getItem(1) is the second, "2".
        assertEquals("2", serials.getAdapter().getItem(1).toString());
        ExpandableListView causes = root.findViewById(R.id.rootCausesListView);
        assertEquals(Arrays.asList("Immediate causes", "Basic causes"), groups(causes));
        assertEquals("Unsafe act", child(causes, 0, 0));
        assertEquals("Inadequate procedure", child(causes, 1, 0));

        // Tapping serial 2 changes the causes shown: Immediate causes has none for it, and the
        // Basic causes row carries the remarks "Procedure outdated".
        serials.performItemClick(null, 1, 1);
        causes = root.findViewById(R.id.rootCausesListView);
        assertEquals(0, causes.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Procedure outdated",
                ((RootCauseModel) causes.getExpandableListAdapter().getChild(1, 0)).getRemarks());

        View deficiency = page(detail, DeficiencyFragment.class).getView();
        assertEquals("Planning", ((Spinner) deficiency.findViewById(R.id.spnSubCategory)).getSelectedItem());
        assertEquals("Deck", ((Spinner) deficiency.findViewById(R.id.spnAreaOfInsp)).getSelectedItem());
        // INVISIBLE, not GONE, so the score keeps its space while SVI 1000 shows 4.
        assertEquals(View.INVISIBLE, deficiency.findViewById(R.id.txtScoreValue).getVisibility());
    }

    @Test
    public void criticalScoreRaisesAndWithdrawsAnSviDeficiency() {
        QuestionModel question = new QuestionModel(context, 71L, 701L, "Is the radar working?", null, null, 7,
                null, null, null, null, "", null, null, 0, "N");
        // Marking the question critical raises a new open SVI deficiency, found by the 'SVI',
        // ='OPN', 7 fetch under Navigation after the imported 1000.
        question.setIsCriticalScore(true, true);
        DefectListDAO dao = new DefectListDAO(context);
        List<DeficiencyModel> navigation = dao.fetchDeficiencyList("'SVI'", "='OPN'", 7).get(0).get("Navigation");
        assertEquals(2, navigation.size());
        // The raised row comes second; it copies the question statement, takes MSCAT as its root
        // cause type and has serial number 3 in its history.
        DeficiencyModel raised = navigation.get(1);
        assertEquals("Is the radar working?", raised.getQuesStmt());
        assertEquals("MSCAT", raised.getRootCauseTypeCode());
        assertEquals(3, dao.getDeficiencyHistory(raised.getDeficiencyId()).getDefSerailNum());

        // Clearing the critical flag withdraws it, leaving one Navigation row.
        question.setIsCriticalScore(false, true);
        assertEquals(1, dao.fetchDeficiencyList("'SVI'", "='OPN'", 7).get(0).get("Navigation").size());
    }
}
