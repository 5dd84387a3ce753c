package dradeBex;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalranor.inspectionreporttool.R;

import helperClass.IdNameObject;
import helperClass.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import renviVik.DefectListDAO;
import renviVik.RootCauseDAO;

/**
 * Lists root causes for one deficiency as an expandable list. MSCAT shows one fixed list, while
 * MARCAT first lists the serial numbers and then shows the causes for the one picked.
 */
public class RootCauseFragment extends Fragment {
	ListView lstSerialNum;
	SessionManager sessionManager;
	
	RootCausesListAdapter rootCausesListAdapter;
	ExpandableListView rootCausesListView;
	ArrayList<RootCauseModel> rootCauseModel;
	
	RootCauseDAO rootCauseDAO;
	DefectListDAO defectListDAO;

	/**
	 * These are read in onCreateView from the arguments newInstance sets, so each instance keeps
	 * its own, also when the system recreates it.
	 */
	boolean isCurrent;

	/** Deficiency id to fetch the root causes for. */
	long deficiencyId;
	long rootCausePkeyID;
	String reportType;
	String rootCauseTypeCode;
	ArrayList<IdNameObject> headerNames = new ArrayList<IdNameObject>();
	HashMap<Integer, ArrayList<RootCauseModel>> rootCausesChildList = new HashMap<Integer, ArrayList<RootCauseModel>>();
	TextView txtEmpty;
	int causeId;

	long reportId = 0;

	ArrayAdapter marcatSerialNumberAdapter;
	RootCauseModel rm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	//Set the menus on the fragment
	 @Override
     public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
          // Clears previous menu
          menu.clear();
     }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.root_cause_fragment, container, false);
		isCurrent = getArguments().getBoolean("ISCURRENT");
		deficiencyId = getArguments().getLong("DEFICIENCYID");
		reportType = getArguments().getString("REPORTTYPE");
		rootCauseTypeCode = getArguments().getString("ROOTCAUSETYPECODE");
		
		rootCausesListView = (ExpandableListView) view.findViewById(R.id.rootCausesListView);
		lstSerialNum = (ListView) view.findViewById(R.id.lstSerialNum);
		txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);
		
		rootCauseDAO = new RootCauseDAO(getActivity());
		defectListDAO = new DefectListDAO(getActivity());
		sessionManager = new SessionManager(getActivity());
		rootCausesListAdapter = new RootCausesListAdapter(getActivity());
		
		
		// reportType must be set before the view is created; a null value throws here. Any value
		// other than "SVI" uses the INA report id.
		if (reportType.equals("SVI"))
		{
			reportId = sessionManager.getSviRptID();
		}else
		{
			reportId = sessionManager.getInaRptID();
		}
		
		// A code that is neither MSCAT nor MARCAT leaves the adapter from the one-argument
		// constructor in place, with no header list set.
		if(rootCauseTypeCode.equals("MSCAT"))
		{
			//Get the deficiency MS values
			headerNames = rootCauseDAO.fetchRootCauseHeaderList(deficiencyId, "MS");
			rootCausesChildList = rootCauseDAO.fetchMSCATRootCauseChildList(deficiencyId);
			
			rootCausesListAdapter = new RootCausesListAdapter(getActivity(), this, reportType, rootCauseTypeCode, headerNames, rootCausesChildList);
			rootCausesListView.setAdapter(rootCausesListAdapter);
			
			lstSerialNum.setVisibility(View.GONE);
			
		}else if (rootCauseTypeCode.equals("MARCAT"))
		{
			//Get the defect items serial number list for the deficiency
			ArrayList<IdNameObject> serialNumList = rootCauseDAO.fetchMarcatCausesList(deficiencyId);
			marcatSerialNumberAdapter = new ArrayAdapter<IdNameObject>(getActivity(), android.R.layout.simple_list_item_1, 
			        android.R.id.text1, serialNumList);
			lstSerialNum.setAdapter(marcatSerialNumberAdapter);
			lstSerialNum.setSelector(R.drawable.list_selector);

			// Shows the first serial number's causes at once, so the list is not empty before any
			// click. With no serial numbers, no details are loaded.
			if(serialNumList.size()>0)
			{
				fillMARCATDetails(0);
			}

			lstSerialNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					fillMARCATDetails(position);
				}
			});
		}

		// Expanding runs after the adapter is set. The catch also absorbs failures from an adapter
		// that has no header list.
		try
		{
			//Expand all group view
			for (int i = 0; i < rootCausesListAdapter.getGroupCount(); i++) {
				rootCausesListView.expandGroup(i);             
			}
		}catch (Exception ignored){}
		
		return view;
	}
	
	/**
	 * Fill the list view with values
	 * @param pos
	 */
	private void fillMARCATDetails(int pos)
	{
		//Get the serial number object
		IdNameObject serial = (IdNameObject) lstSerialNum.getAdapter().getItem(pos);
		int serialNum = serial.getId();
		
		//Get the deficiency MARCAT values
		headerNames = rootCauseDAO.fetchRootCauseHeaderList(deficiencyId, "AB");
		rootCausesChildList = rootCauseDAO.fetchMARCATRootCauseChildList(deficiencyId, serialNum);
		
		rootCausesListAdapter = new RootCausesListAdapter(getActivity(), this, reportType, rootCauseTypeCode, headerNames, rootCausesChildList);
		rootCausesListView.setAdapter(rootCausesListAdapter);
	}
	/**
	 * 
	 * @param a_isCurrent Stored as isCurrent
	 * @param a_deficiencyId Defect id to fetch the child list
	 * @param a_reportType SVI or INA
	 * @param a_rootCauseTypeCode MSCAT or MARCAT
	 * @return the new fragment
	 */
	public static RootCauseFragment newInstance(boolean a_isCurrent, long a_deficiencyId, String a_reportType, 
			String a_rootCauseTypeCode)
	{
		RootCauseFragment fragment = new RootCauseFragment();
	    Bundle args = new Bundle();
	    args.putBoolean("ISCURRENT", a_isCurrent);
	    args.putLong("DEFICIENCYID", a_deficiencyId);
		args.putString("REPORTTYPE", a_reportType);
		args.putString("ROOTCAUSETYPECODE", a_rootCauseTypeCode);
		fragment.setArguments(args);

	    return fragment;
	}
	
	/**
	 * Shows a dialog to add or edit a cause under the root cause group rootCauseId. status
	 * "INSERT" inserts; any other value updates.
	 */
	public void insertOrUpdateRootCause(final String status, final int rootCauseId)
	{
		// custom dialog
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.mscat_root_cause_popup_dialog);
		dialog.setTitle("Add a cause");
		
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		final Spinner spnCauses = (Spinner) dialog.findViewById(R.id.spnCauses);
		final EditText edtRemarks = (EditText) dialog.findViewById(R.id.edtRemarks);
		
		final ArrayList<IdNameObject> causesList;
		causesList = rootCauseDAO.fetchAllCauses(rootCauseId);
		
		ArrayAdapter causesAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, causesList);
		spnCauses.setAdapter(causesAdapter);
		spnCauses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				IdNameObject selectedCause = (IdNameObject) spnCauses.getSelectedItem();
				// causeId holds the last spinner pick. The model below also reads the selected
				// item directly, so both come from the same selection.
				causeId = selectedCause.getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Build the root cause from the dialog input
				rootCauseModel = new ArrayList<RootCauseModel>();
				
				// An empty remark is stored as "", never as null.
				rm = new RootCauseModel(deficiencyId, reportId, rootCauseId,
						spnCauses.getSelectedItem().toString(), causeId,
						edtRemarks.getEditableText().toString().length() != 0 ? edtRemarks.getEditableText().toString() : "");
				
				rootCauseModel.add(rm);
				
				if (status.equals("INSERT"))
				{
					rootCausePkeyID = rootCauseDAO.insertMSCATRootCause(rm);
					
					// The list is a one-element list holding only the new model. It becomes the
					// group's list when the group has no list yet; otherwise the model is appended
					// to the existing list.
					if(rootCausesChildList == null || rootCausesChildList.equals(null) || rootCausesChildList.size() == 0)
					{
						//First root cause to be added
						rootCausesChildList = new HashMap<Integer, ArrayList<RootCauseModel>>();
						rootCausesChildList.put(rootCauseId, rootCauseModel);						
					}else
					{
						//If a root cause is already present, just fetch the list from it, else create a new list
						if(rootCausesChildList.containsKey(rootCauseId))
						{
							//Adding a child to an already present root cause
							rootCausesChildList.get(rootCauseId).add(rm);
						}else
						{
							rootCausesChildList.put(rootCauseId, rootCauseModel);
						}
					}
					
					rootCausesListAdapter = new RootCausesListAdapter(getActivity(), RootCauseFragment.this, reportType, rootCauseTypeCode,
							 headerNames, rootCausesChildList);
				}
				else
				{
					rootCauseDAO.updateMSCATRootCause(rm);
					// The entries the update rewrote (equal by RootCauseModel equality) take the
					// edited values; the group's other children stay.
					Collections.replaceAll(rootCausesChildList.get(rootCauseId), rm, rm);
					
					rootCausesListAdapter = new RootCausesListAdapter(getActivity(), RootCauseFragment.this, reportType, rootCauseTypeCode,
							 headerNames, rootCausesChildList);
				}
				// Setting the adapter again collapses all groups.
				rootCausesListView.setAdapter(rootCausesListAdapter);
				dialog.dismiss();

			}
		});

		dialog.show();
	}
	
}
