/*
 * Shows deficiencies as a two-level expandable list, filtered by three report-type checkboxes and
 * two open/rectified toggle buttons. Every filter change runs fillDeficiencyList. It turns the
 * checkboxes into a reportCode fragment and the button flags into a status, asks DefectListDAO for
 * group headings, and installs either a fresh ComplianceListParentAdapter or the empty view. The
 * section id and name come from the arguments: the id scopes each query and the name sets the
 * action bar title. Tapping a deficiency calls back into showDeficiencyFragment, which fills the
 * detail pane in two-pane layouts or starts ComplianceDetailActivity.
 */
package dradeBex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalranor.inspectionreporttool.HomeActivity;
import com.zalranor.inspectionreporttool.R;

import helperClass.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import renviVik.DefectListDAO;
import renviVik.InspectionListDAO;

public class ComplianceFragment extends Fragment {
    HashMap<String, ArrayList<DeficiencyModel>> complianceHashMap;
    ArrayList<HashMap<String, ArrayList<DeficiencyModel>>> deficiencyGroups;
    boolean isCurrent;
    InspectionListDAO inspectionListDAO;
    DefectListDAO defectListDAO;
    ComplianceListParentAdapter complianceListParentAdapter;
    View view;
    SessionManager sessionManager;
    String role;
    ExpandableListView deficiencyListView;
    Button btnOpen, btnRectified;
    ToggleButton tglHisCurrent;
    TextView txtEmpty;
    CheckBox chkSvi, chkIna, chkOthers;
    RelativeLayout relStatusLayout;
    /**
     * Both status buttons start selected, so the first load asks for open and rectified
     * deficiencies together (status BOTH). Each click flips one flag.
     */
    boolean isOpenClicked = true, isCloseClicked = true;
    /**
     * reportCode holds a comparison fragment such as "='SVI'" or "<>'INA'", or one of the markers
     * "NONE" and "ALL". status holds "BOTH", a comparison such as "='OPN'", or an empty string.
     */
    String reportCode, status = "";
    private int mPosition;
    /**
     * -1 means no top-level group has been expanded yet.
     */
    private int lastExpandedPosition = -1;
    /**
     * Set when the inflated layout contains item_detail_container. It makes details open in place
     * instead of in a new activity.
     */
    private boolean mTwoPane;
    DeficiencyModel deficiencyModel;
    private static final String ARG_POSITION = "position";
    ArrayList<String> headings = new ArrayList<>();
    /**
     * These stay 0 and null when no arguments are given. sectionId goes into every DAO query,
     * while sectionName only changes the title.
     */
    int sectionId = 0;
    String sectionName = null;

    public ComplianceFragment() {
        complianceListParentAdapter = new ComplianceListParentAdapter(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The title shows the section in parentheses when one was passed; for example, a
        // sectionName of "Deck" gives "Deficiencies (Deck)".
        if (sectionName != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Deficiencies (" + sectionName + ")");
        else
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Deficiencies");


        // Removes every menu item so the action bar shows only the title while this fragment is
        // active.
        menu.clear();
    }

    /**
     * Only the position goes into the arguments. SectionId and SectionName are read from the same
     * bundle if a caller adds them.
     */
    public static ComplianceFragment newInstance(int position) {
        ComplianceFragment fragment = new ComplianceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is about to be shown, so items added after onCreateOptionsMenu
        // are removed again.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.compliance_fragment, container, false);

        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_POSITION);
            // Any failure from the HomeActivity cast or its callback is swallowed, so the view is
            // still built in another host activity.
            try {
                ((HomeActivity) getActivity()).onSectionAttached(mPosition);
            } catch (Exception ex) {
            }

            sectionId = getArguments().getInt("SectionId");
            sectionName = getArguments().getString("SectionName");
        }

        deficiencyListView = (ExpandableListView) view.findViewById(R.id.item_list);
        btnOpen = (Button) view.findViewById(R.id.btnOpen);
        btnRectified = (Button) view.findViewById(R.id.btnRectified);
        txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);
        chkSvi = (CheckBox) view.findViewById(R.id.chkSvi);
        chkIna = (CheckBox) view.findViewById(R.id.chkIna);
        chkOthers = (CheckBox) view.findViewById(R.id.chkOthers);

        relStatusLayout = (RelativeLayout) view.findViewById(R.id.relStatusLayout);

        inspectionListDAO = new InspectionListDAO(getActivity());
        defectListDAO = new DefectListDAO(getActivity());
        sessionManager = new SessionManager(getActivity());

        if (view.findViewById(R.id.item_detail_container) != null) {
            mTwoPane = true;
        }
        // When the session reports getIsFromLaptop, the status layout is hidden. The status flags
        // keep their initial true values, so queries still use BOTH.
        if (sessionManager.getIsFromLaptop())
            relStatusLayout.setVisibility(View.GONE);

        // All three boxes start checked, and fillDeficiencyList rebuilds reportCode and headings
        // from the box states. So the first load uses "ALL", whatever reportCode is set to here.
        chkSvi.setChecked(true);
        reportCode = "='SVI'";
        headings.add("SVI");
        chkIna.setChecked(true);
        reportCode = "='INA'";
        headings.add("INA");
        chkOthers.setChecked(true);
        reportCode = "='OTH'";
        headings.add("OTHERS");
        fillDeficiencyList();

        // The listeners are attached after the initial setChecked calls, so setting the defaults
        // causes no extra reloads. After that, any box change reloads the list.
        chkSvi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fillDeficiencyList();
            }
        });

        chkIna.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fillDeficiencyList();
            }
        });

        chkOthers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fillDeficiencyList();
            }
        });

        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the open filter and its look: when selected, the button gets the pressed
                // background and white text; when deselected, the bordered background and grey
                // text.
                if (!isOpenClicked) {
                    isOpenClicked = true;
                    btnOpen.setTextColor(Color.parseColor("#ffffff"));
                    btnOpen.setBackgroundResource(R.drawable.button_open_pressed_bg);

                } else {
                    isOpenClicked = false;
                    btnOpen.setBackgroundResource(R.drawable.button_border);
                    btnOpen.setTextColor(Color.parseColor("#797979"));
                }
                fillDeficiencyList();
            }
        });

        btnRectified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same toggle, applied to the rectified filter.
                if (!isCloseClicked) {
                    isCloseClicked = true;
                    btnRectified.setBackgroundResource(R.drawable.button_close_pressed_bg);
                    btnRectified.setTextColor(Color.parseColor("#ffffff"));

                } else {
                    isCloseClicked = false;
                    btnRectified.setBackgroundResource(R.drawable.button_border);
                    btnRectified.setTextColor(Color.parseColor("#797979"));
                }
                fillDeficiencyList();
            }
        });

        deficiencyListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one top-level group expanded. If group 0 is open and group 2 is
                // expanded, group 0 collapses and lastExpandedPosition becomes 2.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    deficiencyListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        btnRectified.setBackgroundResource(R.drawable.button_close_pressed_bg);
        btnRectified.setTextColor(Color.parseColor("#ffffff"));
        btnOpen.setTextColor(Color.parseColor("#ffffff"));
        btnOpen.setBackgroundResource(R.drawable.button_open_pressed_bg);

        return view;
    }

    private void fillDeficiencyList() {

        headings = new ArrayList<>();

        // Maps each of the eight checkbox combinations to one reportCode. For example, SVI and INA
        // checked with Others unchecked gives "<>'OTHERS'", and only the all-checked case reaches
        // ALL.
        if (chkSvi.isChecked() && !chkIna.isChecked() && !chkOthers.isChecked())
            reportCode = "='SVI'";
        else if (!chkSvi.isChecked() && chkIna.isChecked() && !chkOthers.isChecked())
            reportCode = "='INA'";
        else if (!chkSvi.isChecked() && !chkIna.isChecked() && chkOthers.isChecked())
            reportCode = "='OTHERS'";
        else if (chkSvi.isChecked() && chkIna.isChecked() && !chkOthers.isChecked())
            reportCode = "<>'OTHERS'";
        else if (chkSvi.isChecked() && !chkIna.isChecked() && chkOthers.isChecked())
            reportCode = "<>'INA'";
        else if (!chkSvi.isChecked() && chkIna.isChecked() && chkOthers.isChecked())
            reportCode = "<>'SVI'";
        else if (!chkSvi.isChecked() && !chkIna.isChecked() && !chkOthers.isChecked())
            reportCode = "NONE";
        else
            reportCode = "ALL";

        // Both buttons on gives BOTH, only Open gives "='OPN'", only Rectified gives "='COR'", and
        // neither gives an empty status.
        if (isOpenClicked && isCloseClicked)
            status = "BOTH";
        else if (isOpenClicked && !isCloseClicked)
            status = "='OPN'";
        else if (!isOpenClicked && isCloseClicked)
            status = "='COR'";
        else
            status = "";

       // With no box checked the DAO is skipped, and the empty view is shown without its text
       // being set here.
       if (reportCode.equals("NONE")) {
            setEmptyDeficiencyList(false);
        } else {

            ArrayList<String> deficiencyGroupHeaders = defectListDAO.fetchDeficiencyHeaderList(reportCode, status, sectionId);

            if (deficiencyGroupHeaders.size() == 0) {
                setEmptyDeficiencyList(true);
            } else {
                // A new parent adapter is built on every reload with the current filters. Each
                // heading's deficiencies are queried when that heading's child view is drawn.
                complianceListParentAdapter = new ComplianceListParentAdapter(this, getActivity(), status, deficiencyGroupHeaders, reportCode, sectionId);
                deficiencyListView.setAdapter(complianceListParentAdapter);
            }
        }

    }

    /**
     * Installs an adapter built from a context only, whose null headings make getGroupCount return
     * 0, and then shows txtEmpty. The clear flag decides whether the "No deficiencies found" text
     * is written.
     */
    public void setEmptyDeficiencyList(boolean clear) {
        deficiencyGroups = new ArrayList<>();
        complianceListParentAdapter = new ComplianceListParentAdapter(getActivity());
        deficiencyListView.setAdapter(complianceListParentAdapter);
        if (clear)
            txtEmpty.setText("No deficiencies found");
        deficiencyListView.setEmptyView(txtEmpty);
        txtEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Called from a nested list's child click. Passes isCurrent plus the chosen deficiency's id,
     * report code and root cause code, under the keys ComplianceDetailFragment reads.
     */
    public void showDeficiencyFragment(DeficiencyModel model) {
        if (mTwoPane) {
            Bundle arguments = new Bundle();
                arguments.putBoolean("ISCURRENT", isCurrent);

                arguments.putLong("DEFICIENCYID", model.getDeficiencyId());
                arguments.putString("REPORTTYPE", model.getReportCode());
                arguments.putString("ROOTCAUSETYPECODE", model.getRootCauseTypeCode());

            ComplianceDetailFragment fragment = new ComplianceDetailFragment();
            fragment.setArguments(arguments);
            // Replaces whatever currently occupies the detail container instead of opening a new
            // screen.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commit();

        } else {

            Context context = view.getContext();

            Intent intent = new Intent(context, ComplianceDetailActivity.class);
                intent.putExtra("ISCURRENT", isCurrent);

                intent.putExtra("DEFICIENCYID", model.getDeficiencyId());
                intent.putExtra("REPORTTYPE", model.getReportCode());
                intent.putExtra("ROOTCAUSETYPECODE", model.getRootCauseTypeCode());

            context.startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        // Repeats the title logic of onCreateOptionsMenu each time the fragment resumes, before
        // super.onResume runs.
        if (sectionName != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Deficiencies (" + sectionName + ")");
        else
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Deficiencies");
        super.onResume();
    }
}
