package renviVik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalranor.inspectionreporttool.QuestionModel;

import dradeBex.DeficiencyModel;

import helperClass.IdNameObject;
import helperClass.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Data access for the deficiencies (DradeBex) of the SVI, INA and other reports (ReportList), their
 * lookup lists, and the import of those tables. Each method opens its own database handle and
 * closes it before returning.
 */
public class DefectListDAO {
	dbHelper mDbHelper;
	SessionManager sessionManager;
	Context mContext;

	/**
	 * The heading a deficiency is listed under: its report code for SVI and INA, OTHERS for every
	 * other report type. The filter fragments of ComplianceFragment compare against it.
	 */
	private static final String REPORT_GROUP = "(CASE WHEN RL.REPORT_CODE IN ('SVI','INA') THEN RL.REPORT_CODE ELSE 'OTHERS' END)";

	/** A deficiency raised on a question holds its QUESTION_ID and section. */
	private static final String QUESTION_JOIN = " LEFT JOIN INSP_QuestionsEntity Q ON Q.QUESTION_ID = D.LPI_INSPECTION_SECTION_QUESTION_ID"
			+ " AND Q.INSP_REPORT_SECTION_ID = D.INSP_REPORT_SECTION_ID";

	/**
	 * The deficiency's own severity wins; otherwise the severity of the question it was raised on
	 * applies. ST, SEV, RCT and SEC are LEFT joins, so a deficiency lacking them is still listed.
	 */
	private static final String DEFICIENCY_FROM = " FROM DradeBex D"
			+ " JOIN ReportList RL ON RL.ID = D.RPT_ID"
			+ " LEFT JOIN AdminStructureEntity ST ON ST.ID = D.STATUS_ID"
			+ QUESTION_JOIN
			+ " LEFT JOIN AdminStructureEntity SEV ON SEV.ID = IFNULL(D.SEVERITY_ID, Q.SEVERITY_ID)"
			+ " LEFT JOIN AdminStructureEntity RCT ON RCT.ID = RL.ROOT_CAUSE_TYPE_ID"
			+ " LEFT JOIN INSP_SectionsEntity SEC ON SEC.ID = D.INSP_REPORT_SECTION_ID ";

	public DefectListDAO(Context context) {
		mDbHelper = new dbHelper(context);
		sessionManager = new SessionManager(context);
		mContext = context;
	}

	/**
	 * The handle is closed even when the import throws.
	 */
	private void insertTable(JSONObject json, String table, String[] columns) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try {
			ImportRows.replace(db, json, table, columns);
		} finally {
			db.close();
		}
	}

	public void insertActionDetailsList(JSONObject json) {
		insertTable(json, "ActionDetailsList", new String[] { "ID", "RPT_ID", "RPT_DEF_ID", "ACTION_TYPE_ID",
				"ACTION_DESCRIPTION", "RANK_NAME", "CREW_NAME", "VESSEL_RESPONSIBLE_RANK_ID", "VESSEL_RESPONSIBLE_CREW_ID",
				"STATUS", "POSTPONED_TO_DRYDOCK" });
	}

	public void insertActionProcessList(JSONObject json) {
		insertTable(json, "ActionProcessList", new String[] { "ID", "COLUMN_NAME", "DISPLAY_NAME", "IS_INSERT" });
	}

	/** PKEY_ID is the local key; SQLite assigns it. */
	public void insertActionDetailProcessList(JSONObject json) {
		insertTable(json, "ActionDetailProcessList", new String[] { "ACTION_ID", "MODIFIED_ON", "ACTION_DONE_BY",
				"ACTION_DONE_BY_ID", "ACTION_PROCESS_ID", "REMARKS", "DATE", "ALLOW_EDIT" });
	}

	public void insertPosition(JSONObject json) {
		insertTable(json, "Position", new String[] { "ID", "RANK_LEVEL", "CODE", "NAME", "ACTIVE" });
	}

	public void insertPositionCoveredBy(JSONObject json) {
		insertTable(json, "Position_Covered_By", new String[] { "ID", "CODE", "NAME", "ACTIVE", "RANK_ID" });
	}

	public void insertReportTypeList(JSONObject json) {
		insertTable(json, "ReportTypeList", new String[] { "ID", "CODE", "ROOT_CAUSE_TYPE_ID" });
	}

	public void insertReportSeverityList(JSONObject json) {
		insertTable(json, "ReportSeverityList", new String[] { "ID", "SEVERITY_ID", "RPT_CODE", "ROOT_CAUSE_MANDATORY",
				"CORRECTIVE_ACTION_MANDATORY", "PREVENTIVE_ACTION_MANDATORY" });
	}

	/**
	 * Stores the reports, then keeps the ids of the current (IS_CURRENT = 'Y') SVI and INA reports in
	 * the session; a report type with no current report gets 0.
	 */
	public void insertReportList(JSONObject json) {
		insertTable(json, "ReportList", new String[] { "ID", "REPORT_CODE", "REFERENCE_NO", "RAISED_ON", "RAISED_BY",
				"ROOT_CAUSE_TYPE_ID", "NULL_REPORT", "RESULT_ID", "REPORT_SCORE_ID", "IS_CURRENT" });
		// Runs after the insert, so the lookup sees the rows just stored.
		sessionManager.setSviRptID(fetchCurrentReportId("SVI"));
		sessionManager.setInaRptID(fetchCurrentReportId("INA"));
	}

	private long fetchCurrentReportId(String reportCode) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		long id = 0;
		Cursor cursor = db.rawQuery("SELECT ID FROM ReportList WHERE REPORT_CODE = ? AND IS_CURRENT = 'Y'",
				new String[] { reportCode });
		// When one code has several current reports, the first row SQLite returns is kept.
		if (cursor.moveToFirst())
			id = cursor.getLong(0);
		cursor.close();
		db.close();
		return id;
	}

	/** Stores the deficiencies together with the root causes recorded against them. */
	public void insertDeficienyList(JSONObject json) {
		insertTable(json, "DradeBex", new String[] { "ID", "RPT_ID", "SERIAL_NUMBER", "LPI_INSPECTION_SECTION_QUESTION_ID",
				"QUESTION_STANDARD", "QUESTION_STATEMENT", "DESCRIPTION", "QUESTION_ANSWER_ID", "FREE_TEXT_ANSWER",
				"RISK_SCORE_ID", "SEVERITY_ID", "FINAL_DUE_ON", "STATUS_ID", "SUB_CATEGORY_LIST_ID", "SUB_CATEGORY_LIST_NAME",
				"AREA_OF_ANALYSIS_ID", "PROCEDURE_MANUAL_REFERENCE", "MAIN_CAUSE", "INSP_REPORT_SECTION_ID" });
		// Root causes are read from the same JSON and stored after the deficiencies.
		new RootCauseDAO(mContext).insertRootCauseLists(json);
	}

	public void insertSubCategoryList(JSONObject json) {
		insertTable(json, "SubCategoryList", new String[] { "ID", "CODE", "NAME", "RPT_CODE" });
	}

	/**
	 * Records or withdraws the deficiency of a question of the current report of reportType: a
	 * question with no deficiency gets a new open one, numbered after the report's last; a
	 * question that has one loses it, with its root causes.
	 */
	public void insertCurrentDeficiency(DeficiencyModel model, String reportType) {
		// Any reportType other than "SVI" uses the INA report. With no current report the id is 0,
		// and the deficiency is filed under RPT_ID 0.
		long reportId = reportType.equals("SVI") ? sessionManager.getSviRptID() : sessionManager.getInaRptID();
		String rptId = String.valueOf(reportId);
		String quesId = String.valueOf(model.getSectionQuestionID());
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try {
			// Each call toggles the question's deficiency: an existing one is removed, otherwise
			// one is created.
			Cursor cursor = db.rawQuery("SELECT ID FROM DradeBex WHERE RPT_ID = ? AND LPI_INSPECTION_SECTION_QUESTION_ID = ?",
					new String[] { rptId, quesId });
			if (cursor.moveToFirst()) {
				String defId = cursor.getString(0);
				// Its root causes in both cause tables go with it, matched by RPT_DEF_ID.
				db.delete("DradeBex", "ID = ?", new String[] { defId });
				db.delete("MSCATCauseTypeList", "RPT_DEF_ID = ?", new String[] { defId });
				db.delete("ABSMARCATCauseTypeList", "RPT_DEF_ID = ?", new String[] { defId });
			} else {
				// The serial is the report's highest plus one, e.g. 7 gives 8 and none gives 1. It
				// is computed inside the insert itself. STATUS_ID is the OPN status, or NULL when
				// that code is missing.
				db.execSQL("INSERT INTO DradeBex (RPT_ID, SERIAL_NUMBER, LPI_INSPECTION_SECTION_QUESTION_ID, INSP_REPORT_SECTION_ID, STATUS_ID)"
						+ " SELECT ?, (SELECT IFNULL(MAX(SERIAL_NUMBER), 0) + 1 FROM DradeBex WHERE RPT_ID = ?), ?, ?,"
						+ " (SELECT ID FROM AdminStructureEntity WHERE CODE = 'OPN' LIMIT 1)",
						new Object[] { reportId, reportId, model.getSectionQuestionID(), model.getSectionID() });
			}
			cursor.close();
		} finally {
			db.close();
		}
	}

	/**
	 * Builds the WHERE clause of the deficiency list from ComplianceFragment's fragments:
	 * reportGroup compares REPORT_GROUP ("ALL" for no condition), status compares the status code
	 * ("BOTH" for no condition), and a sectionId other than 0 keeps that section only.
	 */
	private String deficiencyWhere(String reportGroup, String status, int sectionId, ArrayList<String> args) {
		// 1 = 1 lets every condition start with AND.
		String where = " WHERE 1 = 1";
		if (!reportGroup.equals("ALL"))
			where += " AND " + REPORT_GROUP + " " + reportGroup;
		if (!status.equals("BOTH"))
			where += " AND ST.CODE " + status;
		if (sectionId != 0) {
			where += " AND D.INSP_REPORT_SECTION_ID = ?";
			args.add(String.valueOf(sectionId));
		}
		return where;
	}

	/**
	 * The headings (SVI, INA, OTHERS, in that order) that have deficiencies passing the filters.
	 * An empty status, neither open nor rectified, passes none.
	 */
	public ArrayList<String> fetchDeficiencyHeaderList(String reportCode, String status, int sectionId) {
		ArrayList<String> headers = new ArrayList<>();
		if (status.equals(""))
			return headers;
		ArrayList<String> args = new ArrayList<>();
		// DISTINCT gives each heading once, however many deficiencies fall under it.
		String sql = "SELECT DISTINCT " + REPORT_GROUP + " RPT_GROUP" + DEFICIENCY_FROM
				+ deficiencyWhere(reportCode, status, sectionId, args)
				+ " ORDER BY CASE RPT_GROUP WHEN 'SVI' THEN 1 WHEN 'INA' THEN 2 ELSE 3 END";
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
		if (cursor.moveToFirst()) {
			do {
				headers.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return headers;
	}

	/**
	 * The deficiencies under one heading (reportCode is the quoted heading, e.g. 'SVI'), grouped
	 * by section, or by report reference for deficiencies outside the sections. Each group is a
	 * one-entry map from its title to its deficiencies in serial-number order.
	 */
	public ArrayList<HashMap<String, ArrayList<DeficiencyModel>>> fetchDeficiencyList(String reportCode, String status, int sectionId) {
		ArrayList<HashMap<String, ArrayList<DeficiencyModel>>> groups = new ArrayList<>();
		if (status.equals(""))
			return groups;
		ArrayList<String> args = new ArrayList<>();
		// Columns 0 to 3 are read by position, so their order must match the DeficiencyModel
		// constructor.
		String sql = "SELECT D.ID, D.INSP_REPORT_SECTION_ID, RL.REPORT_CODE, RCT.CODE ROOT_CAUSE_TYPE_CODE,"
				+ " IFNULL(SEC.DESCRIPTION, RL.REFERENCE_NO) GROUP_TITLE,"
				+ " IFNULL(D.QUESTION_STATEMENT, Q.QUESTION_STATEMENT) QUESTION_STATEMENT, D.DESCRIPTION, RL.REFERENCE_NO,"
				+ " SEV.NAME SEVERITY, IFNULL(ST.NAME, '') STATUS"
				+ DEFICIENCY_FROM + deficiencyWhere("= " + reportCode, status, sectionId, args)
				+ " ORDER BY SEC.SORT_ORDER, GROUP_TITLE, D.SERIAL_NUMBER";
		// Groups keep the query's order. SQLite sorts NULL SORT_ORDER first, so reference groups
		// of deficiencies outside the sections come before the sections.
		LinkedHashMap<String, ArrayList<DeficiencyModel>> byTitle = new LinkedHashMap<>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
		if (cursor.moveToFirst()) {
			do {
				String title = cursor.getString(cursor.getColumnIndexOrThrow("GROUP_TITLE"));
				// A deficiency with neither a section nor a reference falls under the "" group.
				if (title == null)
					title = "";
				// Keyed by title, so two sections with the same description share one group.
				if (!byTitle.containsKey(title))
					byTitle.put(title, new ArrayList<DeficiencyModel>());
				byTitle.get(title).add(new DeficiencyModel(cursor.getLong(0), cursor.getInt(1),
						cursor.getString(2), cursor.getString(3), title,
						cursor.getString(cursor.getColumnIndexOrThrow("QUESTION_STATEMENT")),
						cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION")),
						cursor.getString(cursor.getColumnIndexOrThrow("REFERENCE_NO")),
						cursor.getString(cursor.getColumnIndexOrThrow("SEVERITY")),
						cursor.getString(cursor.getColumnIndexOrThrow("STATUS"))));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		for (Map.Entry<String, ArrayList<DeficiencyModel>> entry : byTitle.entrySet()) {
			// Each group is its own one-entry map, so the list keeps the order that a single
			// HashMap would lose.
			HashMap<String, ArrayList<DeficiencyModel>> group = new HashMap<>();
			group.put(entry.getKey(), entry.getValue());
			groups.add(group);
		}
		return groups;
	}

	/**
	 * Stores one field of a deficiency. key names the field: COMMENTS, QUESID, SEVERITY, SUBCAT or
	 * AREAOFINSP; any other key stores nothing.
	 */
	public void updateDeficiencyDetails(String key, String value, long deficiencyId) {
		String column;
		// Only these fixed column names reach the update; the caller picks a key, never a column.
		if (key.equals("COMMENTS"))
			column = "DESCRIPTION";
		else if (key.equals("QUESID"))
			column = "LPI_INSPECTION_SECTION_QUESTION_ID";
		else if (key.equals("SEVERITY"))
			column = "SEVERITY_ID";
		else if (key.equals("SUBCAT"))
			column = "SUB_CATEGORY_LIST_ID";
		else if (key.equals("AREAOFINSP"))
			column = "AREA_OF_ANALYSIS_ID";
		else
			return;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The value is stored as the given string. An id that matches no row updates nothing.
		values.put(column, value);
		db.update("DradeBex", values, "ID = ?", new String[] { String.valueOf(deficiencyId) });
		db.close();
	}

	/**
	 * One deficiency as the read-only view shows it, with its names looked up; a deficiency raised
	 * on a question takes the question's statement, answer and risk score where it has none of its
	 * own. An unknown id gives an empty model.
	 */
	public DeficiencyModel getDeficiencyHistory(long deficiencyId) {
		// An empty free-text answer counts as none, so '' falls back to the answer's name from
		// AdminStructureEntity.
		String sql = "SELECT D.ID, D.SERIAL_NUMBER, IFNULL(D.QUESTION_STATEMENT, Q.QUESTION_STATEMENT) QUESTION_STATEMENT,"
				+ " D.DESCRIPTION, IFNULL(NULLIF(IFNULL(D.FREE_TEXT_ANSWER, Q.FREE_TEXT_ANSWER), ''), ANS.NAME) ANSWER,"
				+ " RS.CODE RISK_SCORE, AI.NAME AREA_OF_ANALYSIS, SEV.NAME SEVERITY,"
				+ " IFNULL(SC.NAME, D.SUB_CATEGORY_LIST_NAME) SUB_CATEGORY"
				+ " FROM DradeBex D"
				+ QUESTION_JOIN
				+ " LEFT JOIN AdminStructureEntity ANS ON ANS.ID = IFNULL(D.QUESTION_ANSWER_ID, Q.QUESTION_ANSWER_ID)"
				+ " LEFT JOIN RiskScoreEntity RS ON RS.ID = IFNULL(D.RISK_SCORE_ID, Q.RISK_SCORE_ID)"
				+ " LEFT JOIN AdminStructureEntity AI ON AI.ID = D.AREA_OF_ANALYSIS_ID"
				+ " LEFT JOIN AdminStructureEntity SEV ON SEV.ID = IFNULL(D.SEVERITY_ID, Q.SEVERITY_ID)"
				+ " LEFT JOIN SubCategoryList SC ON SC.ID = D.SUB_CATEGORY_LIST_ID"
				+ " WHERE D.ID = ?";
		DeficiencyModel model = new DeficiencyModel();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(deficiencyId) });
		if (cursor.moveToFirst()) {
			model = new DeficiencyModel(cursor.getLong(0), cursor.getInt(1),
					cursor.getString(cursor.getColumnIndexOrThrow("QUESTION_STATEMENT")),
					cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION")),
					cursor.getString(cursor.getColumnIndexOrThrow("ANSWER")),
					cursor.getString(cursor.getColumnIndexOrThrow("RISK_SCORE")),
					cursor.getString(cursor.getColumnIndexOrThrow("AREA_OF_ANALYSIS")),
					cursor.getString(cursor.getColumnIndexOrThrow("SEVERITY")),
					cursor.getString(cursor.getColumnIndexOrThrow("SUB_CATEGORY")));
		}
		cursor.close();
		db.close();
		return model;
	}

	private ArrayList<IdNameObject> fetchIdNames(String sql, String arg) {
		ArrayList<IdNameObject> list = new ArrayList<>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { arg });
		if (cursor.moveToFirst()) {
			do {
				// Column 0 is the id and column 1 the name; every query passed here selects them
				// in that order.
				list.add(new IdNameObject(cursor.getInt(0), cursor.getString(1)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	/** The severities that apply to a report type, e.g. "SVI". */
	public ArrayList<IdNameObject> fetchSeverityList(String reportType) {
		return fetchIdNames("SELECT A.ID, A.NAME FROM ReportSeverityList RS JOIN AdminStructureEntity A ON A.ID = RS.SEVERITY_ID"
				+ " WHERE RS.RPT_CODE = ? ORDER BY A.SORT_ORDER", reportType);
	}

	/** The sub categories of a report type. */
	public ArrayList<IdNameObject> fetchSubCategoryList(String reportType) {
		return fetchIdNames("SELECT ID, NAME FROM SubCategoryList WHERE RPT_CODE = ? ORDER BY NAME", reportType);
	}

	/** The master data values of one record type, e.g. "AI" for the areas of analysis. */
	public ArrayList<IdNameObject> fetchMDMValues(String recordType) {
		return fetchIdNames("SELECT ID, NAME FROM AdminStructureEntity WHERE RECORD_TYPE = ? ORDER BY SORT_ORDER", recordType);
	}

	private static final String QUESTION_DETAILS = "SELECT Q.ID, Q.QUESTION_ID, Q.SERIAL_NUMBER, Q.QUESTION_STATEMENT, RS.CODE,"
			+ " IFNULL(NULLIF(Q.FREE_TEXT_ANSWER, ''), ANS.NAME) FROM INSP_QuestionsEntity Q"
			+ " LEFT JOIN RiskScoreEntity RS ON RS.ID = Q.RISK_SCORE_ID"
			+ " LEFT JOIN AdminStructureEntity ANS ON ANS.ID = Q.QUESTION_ANSWER_ID";

	private QuestionModel questionDetails(Cursor cursor) {
		QuestionModel question = new QuestionModel(cursor.getLong(1), cursor.getInt(2), cursor.getString(3),
				cursor.getString(4), cursor.getString(5));
		// The constructor takes QUESTION_ID from column 1; the row id from column 0 is set
		// separately.
		question.setId(cursor.getLong(0));
		return question;
	}

	/** The question an SVI deficiency was raised on; an empty model when it has none. */
	public QuestionModel getCurrentQuesDetailsForSVI(long deficiencyId) {
		QuestionModel question = new QuestionModel(mContext);
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// Matched on both question and section, as in QUESTION_JOIN. With several matches, the
		// first row is taken.
		Cursor cursor = db.rawQuery(QUESTION_DETAILS + " JOIN DradeBex D ON D.LPI_INSPECTION_SECTION_QUESTION_ID = Q.QUESTION_ID"
				+ " AND D.INSP_REPORT_SECTION_ID = Q.INSP_REPORT_SECTION_ID"
				+ " WHERE D.ID = ?", new String[] { String.valueOf(deficiencyId) });
		if (cursor.moveToFirst())
			question = questionDetails(cursor);
		cursor.close();
		db.close();
		return question;
	}

	/** Every question of the inspection, in section and question order, for an INA deficiency to pick. */
	public ArrayList<QuestionModel> getCurrentQuesDetailsForINA() {
		ArrayList<QuestionModel> questions = new ArrayList<>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// Every row of INSP_QuestionsEntity, with no filter on report or section.
		Cursor cursor = db.rawQuery(QUESTION_DETAILS + " ORDER BY Q.INSP_REPORT_SECTION_ID, Q.SORT_ORDER", null);
		if (cursor.moveToFirst()) {
			do {
				questions.add(questionDetails(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return questions;
	}
}
