package renviVik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import dradeBex.RootCauseModel;

import helperClass.IdNameObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Data access for the root causes of deficiencies. MSCAT causes (MSCATCauseTypeList) are picked
 * from MSCATCausesList under a cause type; MARCAT causes (ABSMARCATCauseTypeList) are numbered
 * records, each picking nodes of the ABSMARCATCausesList tree. The root cause groups are the
 * AdminStructureEntity rows of record type "MS" or "AB". Each method opens its own database handle
 * and closes it before returning.
 */
public class RootCauseDAO {
	dbHelper mDbHelper;

	public RootCauseDAO(Context context) {
		mDbHelper = new dbHelper(context);
	}

	/** Replaces the four root cause tables with the lists of the same names in json. */
	public void insertRootCauseLists(JSONObject json) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try {
			// Each replace catches its own failure, so a failing list still lets the following
			// tables be imported. The four tables are not replaced as one unit.
			ImportRows.replace(db, json, "MSCATCauseTypeList",
					new String[] { "ID", "RPT_ID", "RPT_DEF_ID", "CAUSE_TYPE_ID", "CAUSE_ID", "REMARKS" });
			ImportRows.replace(db, json, "MSCATCausesList",
					new String[] { "ID", "MSCAT_CAUSE_TYPE_ID", "CODE", "NAME" });
			ImportRows.replace(db, json, "ABSMARCATCauseTypeList",
					new String[] { "ID", "RPT_ID", "RPT_DEF_ID", "TYPE_ID", "TYPE_REMARKS", "SORT_ORDER" });
			ImportRows.replace(db, json, "ABSMARCATCausesList",
					new String[] { "ID", "PARENT_ID", "CODE", "NAME", "TREE_NODE_LEVEL" });
		} finally {
			db.close();
		}
	}

	private ArrayList<IdNameObject> fetchIdNames(String sql, String[] args) {
		ArrayList<IdNameObject> list = new ArrayList<>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		// An empty result gives an empty list.
		if (cursor.moveToFirst()) {
			do {
				list.add(new IdNameObject(cursor.getInt(0), cursor.getString(1)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * The root cause groups shown for a deficiency: every group of the record type ("MS" for
	 * MSCAT, "AB" for MARCAT), so a cause can be added under any of them.
	 */
	public ArrayList<IdNameObject> fetchRootCauseHeaderList(long deficiencyId, String recordType) {
		return fetchIdNames("SELECT ID, NAME FROM AdminStructureEntity WHERE RECORD_TYPE = ? ORDER BY SORT_ORDER, ID",
				new String[] { recordType });
	}

	/** The causes that can be picked under one MSCAT cause type. */
	public ArrayList<IdNameObject> fetchAllCauses(int rootCauseId) {
		return fetchIdNames("SELECT ID, NAME FROM MSCATCausesList WHERE MSCAT_CAUSE_TYPE_ID = ? ORDER BY ID",
				new String[] { String.valueOf(rootCauseId) });
	}

	/** The serial numbers of the MARCAT cause records of a deficiency, in order. */
	public ArrayList<IdNameObject> fetchMarcatCausesList(long deficiencyId) {
		// ID fills both columns, so the name is the ID as text; for example, row 3 gives (3, "3").
		// DISTINCT drops repeated IDs.
		return fetchIdNames("SELECT DISTINCT ID, ID FROM ABSMARCATCauseTypeList WHERE RPT_DEF_ID = ? ORDER BY ID",
				new String[] { String.valueOf(deficiencyId) });
	}

	/**
	 * Rows of (RPT_ID, group id, cause name, cause id, remarks) collected into lists keyed by group
	 * id, in query order.
	 */
	private HashMap<Integer, ArrayList<RootCauseModel>> fetchChildList(long deficiencyId, String sql, String[] args) {
		// The HashMap keeps no key order; only each group's list follows the query's ORDER BY.
		HashMap<Integer, ArrayList<RootCauseModel>> children = new HashMap<>();
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		if (cursor.moveToFirst()) {
			do {
				// For MARCAT this column is the cause's PARENT_ID, so causes are grouped under
				// their parent node of the ABSMARCATCausesList tree.
				int groupId = cursor.getInt(1);
				if (!children.containsKey(groupId))
					children.put(groupId, new ArrayList<RootCauseModel>());
				children.get(groupId).add(new RootCauseModel(deficiencyId, cursor.getLong(0), groupId,
						cursor.getString(2), cursor.getInt(3), cursor.getString(4)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return children;
	}

	/** The MSCAT causes of a deficiency, keyed by cause type. */
	public HashMap<Integer, ArrayList<RootCauseModel>> fetchMSCATRootCauseChildList(long deficiencyId) {
		// The left join keeps records whose CAUSE_ID has no cause row; their name is then null.
		return fetchChildList(deficiencyId, "SELECT T.RPT_ID, T.CAUSE_TYPE_ID, C.NAME, T.CAUSE_ID, T.REMARKS"
				+ " FROM MSCATCauseTypeList T LEFT JOIN MSCATCausesList C ON C.ID = T.CAUSE_ID"
				+ " WHERE T.RPT_DEF_ID = ? ORDER BY T.ID", new String[] { String.valueOf(deficiencyId) });
	}

	/** The causes of one MARCAT cause record of a deficiency, keyed by the parent of each cause. */
	public HashMap<Integer, ArrayList<RootCauseModel>> fetchMARCATRootCauseChildList(long deficiencyId, int serialNum) {
		// serialNum is matched against the record's ID, the value fetchMarcatCausesList lists.
		return fetchChildList(deficiencyId, "SELECT T.RPT_ID, C.PARENT_ID, C.NAME, T.TYPE_ID, T.TYPE_REMARKS"
				+ " FROM ABSMARCATCauseTypeList T LEFT JOIN ABSMARCATCausesList C ON C.ID = T.TYPE_ID"
				+ " WHERE T.RPT_DEF_ID = ? AND T.ID = ? ORDER BY T.SORT_ORDER",
				new String[] { String.valueOf(deficiencyId), String.valueOf(serialNum) });
	}

	/** Stores a new MSCAT cause and returns its row id (-1 when it was not stored). */
	public long insertMSCATRootCause(RootCauseModel model) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("RPT_ID", model.getReportId());
		values.put("RPT_DEF_ID", model.getDeficiencyId());
		values.put("CAUSE_TYPE_ID", model.getRootCauseId());
		values.put("CAUSE_ID", model.getCauseId());
		values.put("REMARKS", model.getRemarks());
		long id = db.insert("MSCATCauseTypeList", "", values);
		db.close();
		return id;
	}

	/** Replaces the cause and remarks stored for the deficiency under the model's cause type. */
	public void updateMSCATRootCause(RootCauseModel model) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("CAUSE_ID", model.getCauseId());
		values.put("REMARKS", model.getRemarks());
		// Every row with this deficiency, report and cause type gets the new values. When none
		// matches, nothing is written and no row is added.
		db.update("MSCATCauseTypeList", values, "RPT_DEF_ID = ? AND RPT_ID = ? AND CAUSE_TYPE_ID = ?",
				new String[] { String.valueOf(model.getDeficiencyId()), String.valueOf(model.getReportId()),
						String.valueOf(model.getRootCauseId()) });
		db.close();
	}
}
