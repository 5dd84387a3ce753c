/*
 * Shows one stored deficiency record in a form whose inputs all end up disabled. newInstance puts
 * a flag, the deficiency id and a report type into the fragment's arguments, and onCreateView
 * reads them back, inflates the layout and binds the views. onCreateView then loads the record
 * through DefectListDAO.getDeficiencyHistory into deficiencyModel and hands control to
 * loadDeficiencyHistory. That method copies each value into a view and disables every input. The
 * spinners get one-item adapters holding the stored label, so each shows a value rather than
 * offering a choice.
 */
package dradeBex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalranor.inspectionreporttool.QuestionModel;
import com.zalranor.inspectionreporttool.R;

import helperClass.IdNameObject;

import java.util.ArrayList;

import renviVik.DefectListDAO;

public class DeficiencyFragment extends Fragment {

    TextView txtScoreValue,txtScore;
    EditText edtQues,edtAnswer,edtSlNo,edtComments;
    Spinner spnSeverity,spnSubCategory,spnAreaOfInsp,spnQuesStandard;
    IdNameObject idNameObject;
    /**
     * Each list backs one spinner adapter, and ArrayAdapter draws each item through its toString.
     */
    ArrayList<IdNameObject> severityList = new ArrayList<>();
    ArrayList<IdNameObject> subCategoryList = new ArrayList<>();
    ArrayList<IdNameObject> areaOfInspList = new ArrayList<>();
    ArrayList<QuestionModel> quesDetailsList = new ArrayList<QuestionModel>();
    ArrayList<String> names = new ArrayList<String>();
    ArrayAdapter areaOfInspAdapter,severityAdapter,subCategoryAdapter,queStdAdapter;
    /**
     * reportType, deficiencyId and isCurrent are read in onCreateView from the arguments
     * newInstance sets, so each instance keeps its own, also when the system recreates it.
     */
    static DefectListDAO defectListDAO;
    DeficiencyModel defModel;
    String reportType;
    /**
     * Record loaded for deficiencyId in onCreateView; loadDeficiencyHistory reads every displayed
     * value from it, so it must be assigned before that call.
     */
    DeficiencyModel deficiencyModel;
    long deficiencyId;
    QuestionModel questionModel;
    boolean isCurrent ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu for this fragment, and the
        // menu would not be cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing true would attach it twice.
        View rootView = inflater.inflate(
                R.layout.deficiency_fragment, container, false);
        // Requires the arguments newInstance sets; for an absent key Bundle returns false, 0L or
        // null instead.
        isCurrent = getArguments().getBoolean("ISCURRENT");
        deficiencyId = getArguments().getLong("DEFICIENCYID");
        reportType = getArguments().getString("REPORTTYPE");

        edtQues = (EditText) rootView.findViewById(R.id.edtQues);
        spnQuesStandard = (Spinner) rootView.findViewById(R.id.spnQuesStandard);
        edtAnswer = (EditText) rootView.findViewById(R.id.edtAnswer);
        txtScoreValue = (TextView) rootView.findViewById(R.id.txtScoreValue);
        txtScore = (TextView) rootView.findViewById(R.id.txtScore);
        edtSlNo = (EditText) rootView.findViewById(R.id.edtSlNo);
        edtComments = (EditText) rootView.findViewById(R.id.edtComments);

        spnSeverity = (Spinner) rootView.findViewById(R.id.spnSeverity);
        spnSubCategory = (Spinner) rootView.findViewById(R.id.spnSubCategory);
        spnAreaOfInsp = (Spinner) rootView.findViewById(R.id.spnAreaOfInsp);


        // defectListDAO is static, so this assignment replaces the one instance that all
        // DeficiencyFragment objects share.
        defectListDAO = new DefectListDAO(getActivity());
        defModel = new DeficiencyModel(getActivity());
        defModel.setDeficiencyId(deficiencyId);

        queStdAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, quesDetailsList);
        severityAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, severityList);
        subCategoryAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, subCategoryList);
        areaOfInspAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, areaOfInspList);

        queStdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        severityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaOfInspAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Must run before loadDeficiencyHistory, which reads deficiencyModel on its first line.
        deficiencyModel = defectListDAO.getDeficiencyHistory(deficiencyId);

        loadDeficiencyHistory();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Empties the menu passed in, so items already added to it before this call are removed as
        // well.
        menu.clear();
    }

    private void loadCurrentDeficiency(){

        // load spinner value in severity
        severityList = defectListDAO.fetchSeverityList(reportType);
        severityList.add(0, new IdNameObject(-1, "Select severity."));
        severityAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, severityList);
        spnSeverity.setAdapter(severityAdapter);

        // load spinner value in subCategory
        subCategoryList = defectListDAO.fetchSubCategoryList(reportType);
        subCategoryList.add(0, new IdNameObject(-1, "Select subcategory."));
        subCategoryAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, subCategoryList);
        spnSubCategory.setAdapter(subCategoryAdapter);

        // load spinner value in Area of insp.
        areaOfInspList = defectListDAO.fetchMDMValues("AI");
        areaOfInspList.add(0, new IdNameObject(-1, "Select Area Of analysis."));
        areaOfInspAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, areaOfInspList);
        spnAreaOfInsp.setAdapter(areaOfInspAdapter);

        spnSeverity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // On selecting a spinner item
                if (pos != 0) {
                    idNameObject =(IdNameObject ) spnSeverity.getSelectedItem();
                    defModel.setSeverityID(idNameObject.getId());
                } else {
                    defModel.setSeverityID(0);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // On selecting a spinner item
                if(pos != 0) {
                    idNameObject = (IdNameObject) spnSubCategory.getSelectedItem();
                    defModel.setSubCategoryListID(idNameObject.getId());
                } else {
                    defModel.setSubCategoryListID(0);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnAreaOfInsp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // On selecting a spinner item
                if(pos != 0) {
                    idNameObject = (IdNameObject) spnAreaOfInsp.getSelectedItem();
                    defModel.setAreaAnalysisID(idNameObject.getId());
                } else {
                    defModel.setAreaAnalysisID(0);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if(reportType.equals("SVI")) {
            questionModel = defectListDAO.getCurrentQuesDetailsForSVI(deficiencyId);
            ArrayList<QuestionModel> quesList = new ArrayList<>();
            edtSlNo.setText(questionModel.getSerialNum());
            edtSlNo.setEnabled(false);
            edtQues.setText(questionModel.getQuesStat());
            edtAnswer.setText(questionModel.getAnswerName());
            txtScoreValue.setText(questionModel.getRiskScorecode());
            spnQuesStandard.setEnabled(false);
            edtQues.setEnabled(false);
            edtAnswer.setEnabled(false);

            edtComments.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    questionModel.setComment(s.toString());
                }
            });
        }
        if(reportType.equals("INA")) {
            quesDetailsList = defectListDAO.getCurrentQuesDetailsForINA();
            edtSlNo.setText(questionModel.getSerialNum());
            edtSlNo.setEnabled(false);
            spnQuesStandard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    // On selecting a spinner item
                    if(pos != 0) {
                        questionModel = (QuestionModel) spnQuesStandard.getSelectedItem();
                        edtQues.setText(questionModel.getQuesStat());
                        edtAnswer.setText(questionModel.getAnswerName());
                        txtScoreValue.setText(questionModel.getRiskScorecode());
                        edtQues.setEnabled(false);
                        edtAnswer.setEnabled(false);
                        defModel.setSectionQuestionID(questionModel.getId());
                    }else {
                        defModel.setSectionQuestionID(0);
                        edtQues.setText("");
                        edtAnswer.setText("");
                        txtScoreValue.setText("");
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            edtComments.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    defModel.setDesc(s.toString());
                }
            });
        }

    }

    /**
     * Copies deficiencyModel into the views and then disables every input, so the form is
     * display-only. A null label becomes an empty string for the spinners. A missing risk score
     * hides both the caption and the value instead of showing a blank.
     */
    private void loadDeficiencyHistory() {

        // TextView.setText shows null as empty text, so these text fields need no null check,
        // unlike the spinner labels below.
        edtQues.setText(deficiencyModel.getQuesStmt());
        edtAnswer.setText(deficiencyModel.getAnswer());
        // riskScore is a String, so null is possible. INVISIBLE keeps the two views' space in the
        // layout, so nothing around them shifts when the score is hidden.
        if(deficiencyModel.getRiskScore() == null){
            txtScore.setVisibility(View.INVISIBLE);
            txtScoreValue.setVisibility(View.INVISIBLE);
        }else {
            txtScore.setVisibility(View.VISIBLE);
            txtScoreValue.setVisibility(View.VISIBLE);
            txtScoreValue.setText(deficiencyModel.getRiskScore());
        }

        edtComments.setText(deficiencyModel.getDesc());
        ArrayList<Integer> serailNumList = new ArrayList<>();
        // defSerailNum is an int and cannot be null; a stored 0 is shown as "0", and 12 as "12".
        if(deficiencyModel.getDefSerailNum() == 0){
            serailNumList.add(0);
        }else {
            serailNumList.add(deficiencyModel.getDefSerailNum());
        }

        // This local list shadows the severityList field, leaving the field untouched. A null
        // label is replaced by "" because ArrayAdapter calls toString on an item that is not a
        // CharSequence, and a null item would throw when the spinner draws it.
        ArrayList<String> severityList = new ArrayList<>();
        if(deficiencyModel.getSeverity() == null){
            severityList.add("");
        }else {
            severityList.add(deficiencyModel.getSeverity());
        }
        ArrayList<String> subCatList = new ArrayList<>();
        if(deficiencyModel.getSubCategory() == null){
            subCatList.add("");
        }else {
            subCatList.add(deficiencyModel.getSubCategory());
        }
        // Same pattern as above; this local areaOfInspList also shadows the field of that name.
        ArrayList<String> areaOfInspList = new ArrayList<>();
        if(deficiencyModel.getAreaOfInsp() == null){
            areaOfInspList.add("");
        }else {
            areaOfInspList.add(deficiencyModel.getAreaOfInsp());
        }

        // The branch above always adds one element, so index 0 exists; toString turns the Integer
        // into the text shown.
        edtSlNo.setText(serailNumList.get(0).toString());
        // A one-item adapter makes the spinner display the stored label as its selection.
        severityAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, severityList);
        spnSeverity.setAdapter(severityAdapter);

        subCategoryAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, subCatList);
        spnSubCategory.setAdapter(subCategoryAdapter);

        areaOfInspAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, areaOfInspList);
        spnAreaOfInsp.setAdapter(areaOfInspAdapter);
        // Disabled after the adapters are set, so the spinners still show their label but cannot
        // be opened; the text fields below are disabled the same way.
        spnSeverity.setEnabled(false);
        spnSubCategory.setEnabled(false);
        spnAreaOfInsp.setEnabled(false);

        // spnQuesStandard gets no adapter on this path and is only disabled.
        spnQuesStandard.setEnabled(false);
        edtComments.setEnabled(false);
        edtQues.setEnabled(false);
        edtSlNo.setEnabled(false);
        edtAnswer.setEnabled(false);
    }

    /**
     * Passes its values as the fragment's arguments, which the system keeps when it recreates
     * the fragment.
     */
    public static DeficiencyFragment newInstance(boolean isCurrent, long defId, String reportType) {
        // These keys must match the ones onCreateView reads; a misspelt key would give the Bundle
        // default there.
        DeficiencyFragment fragment = new DeficiencyFragment();
        Bundle args = new Bundle();
        args.putBoolean("ISCURRENT", isCurrent);
        args.putLong("DEFICIENCYID", defId);
        args.putString("REPORTTYPE", reportType);
        // setArguments has to happen before the fragment is attached to a manager, which is why it
        // is done here on the fresh instance.
        fragment.setArguments(args);

        return fragment;
    }

}
