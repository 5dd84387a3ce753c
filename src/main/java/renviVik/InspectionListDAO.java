/*
 * Stores inspection headers received as JSON in the local SQLite table InspectionListEntity and
 * reads them back as InspectionModel and ImageModel objects. Rows are written in one of two ways:
 * a full replace of the table from a server list, or a per-ID replace from a laptop import, which
 * also records the imported ID in the session. The read methods look up one inspection, list all
 * of them, fetch its role or cover image, or compute a completion percentage across sections,
 * questions and attachments. Each method opens its own database handle from the shared helper and
 * closes it before returning.
 */
package renviVik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalranor.inspectionreporttool.ImageModel;
import com.zalranor.inspectionreporttool.InspectionModel;

import helperClass.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspectionListDAO{
	/**
	 * Helper that supplies the readable and writable database handles; every method opens a handle
	 * from it and closes that handle itself.
	 */
	dbHelper mDbHelper;
	/**
	 * Session store, used here only to remember the last inspection ID imported from a laptop.
	 */
	SessionManager sessionManager;

	public InspectionListDAO(Context context) {
		mDbHelper = new dbHelper(context);
		sessionManager = new SessionManager(context);
	}

	/**
	 * Clears the whole InspectionListEntity table, then inserts one row per JSON item and returns
	 * a model for each row inserted. The delete is not inside a transaction, so if a later item
	 * fails to parse, the table keeps only the rows inserted before the failure. The returned list
	 * holds the same partial set.
	 */
	public ArrayList<InspectionModel> insertInspList(JSONObject obj, Context context) {
		ArrayList<InspectionModel> inspectionModel
				= new ArrayList<>();
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try {
			// The delete runs before the JSON is checked, so a JSON null list still leaves the
			// table empty.
			db.execSQL(" Delete from  InspectionListEntity");
			// With org.json, a JSON null value equals null, so a null list skips the loop. A
			// missing key throws instead, and the catch handles it.
			if (!obj.get("InspectionListEntity").equals(null)) {
				JSONArray inspectionListArray = obj
						.getJSONArray("InspectionListEntity");
				for (int i = 0; i < inspectionListArray.length(); i++) {
					JSONObject jsonItem = inspectionListArray.getJSONObject(i);
					ContentValues values = new ContentValues();
					values.put("ID", jsonItem.getString("ID").toString());
					values.put("VESSEL_OBJECT_ID", jsonItem
							.getString("VESSEL_OBJECT_ID").toString());
					values.put("INSP_REPORT_SET_ID", jsonItem
							.getString("INSP_REPORT_SET_ID").toString());
					values.put("INSPECTION_TITLE", jsonItem
							.getString("INSPECTION_TITLE").toString());
					values.put("VSL_CODE", jsonItem.getString("VSL_CODE")
							.toString());
					values.put("VESSEL_NAME", jsonItem
							.getString("VESSEL_NAME").toString());
					values.put("ROLE", jsonItem.getString("ROLE")
							.toString());
					values.put("REPORT_SET_TITLE", jsonItem
							.getString("REPORT_SET_TITLE").toString());
					values.put("INSPECTION_COMMENCED", jsonItem
							.getString("INSPECTION_COMMENCED").toString());
					values.put("INSPECTION_COMPLETED", jsonItem
							.getString("INSPECTION_COMPLETED").toString());
					values.put("INSPECTION_PLACE", jsonItem
							.getString("INSPECTION_PLACE").toString());
					values.put("FILE_SIZE",jsonItem.getString("FILE_SIZE").toString());
					// Each row is stamped with the device time of this insert, not with any value
					// from the JSON.
					values.put("Timestamp",System.currentTimeMillis());

					db.insert("InspectionListEntity", "", values);
					inspectionModel.add(new InspectionModel(
							jsonItem.getLong("ID"),
							jsonItem.getInt("INSP_REPORT_SET_ID"),
							jsonItem.getString("INSPECTION_TITLE"),
							jsonItem.getString("VESSEL_NAME"),
							jsonItem.getString("REPORT_SET_TITLE"),
							jsonItem.getString("INSPECTION_COMMENCED"),
							jsonItem.getString("FILE_SIZE")
					));
				}
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so callers only see a shorter list, never an
			// exception.
			e.printStackTrace();
		} finally {
			db.close();
		}
		return inspectionModel;

	}

	/**
	 * Replaces only the rows whose IDs appear in the JSON and leaves other inspections untouched,
	 * unlike insertInspList, which empties the table first.
	 */
	public void insertInspFromLaptop(JSONObject obj) {
		ArrayList<InspectionModel> aList = new ArrayList<InspectionModel>();
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try {
			if (!obj.get("InspectionListEntity").equals(null)) {
				JSONArray inspectionListArray = obj
						.getJSONArray("InspectionListEntity");
				for (int i = 0; i < inspectionListArray.length(); i++) {
					JSONObject jsonItem = inspectionListArray.getJSONObject(i);
					ContentValues values = new ContentValues();
					// Deleting any existing row with the same ID before the insert makes a
					// repeated import of one inspection replace its row rather than add a second
					// one.
					db.execSQL(" DELETE FROM InspectionListEntity WHERE ID = ?",
							new Object[]{jsonItem.getString("ID").toString()});
					values.put("ID", jsonItem.getString("ID").toString());
					values.put("VESSEL_OBJECT_ID", jsonItem
							.getString("VESSEL_OBJECT_ID").toString());
					values.put("INSP_REPORT_SET_ID", jsonItem
							.getString("INSP_REPORT_SET_ID").toString());
					values.put("INSPECTION_TITLE", jsonItem
							.getString("INSPECTION_TITLE").toString());
					values.put("VSL_CODE", jsonItem.getString("VSL_CODE")
							.toString());
					values.put("VESSEL_NAME", jsonItem
							.getString("VESSEL_NAME").toString());
					values.put("ROLE", jsonItem.getString("ROLE")
							.toString());
					values.put("REPORT_SET_TITLE", jsonItem
							.getString("REPORT_SET_TITLE").toString());
					values.put("INSPECTION_COMMENCED", jsonItem
							.getString("INSPECTION_COMMENCED").toString());
					values.put("INSPECTION_COMPLETED", jsonItem
							.getString("INSPECTION_COMPLETED").toString());
					values.put("INSPECTION_PLACE", jsonItem
							.getString("INSPECTION_PLACE").toString());
					values.put("FILE_SIZE",jsonItem.getString("FILE_SIZE").toString());
					values.put("Timestamp",System.currentTimeMillis());

					db.insert("InspectionListEntity", "", values);
					aList.add(new InspectionModel(jsonItem.getLong("ID"),
							jsonItem.getInt("INSP_REPORT_SET_ID"), jsonItem
							.getString("INSPECTION_TITLE"), jsonItem
							.getString("VESSEL_NAME"), jsonItem
							.getString("REPORT_SET_TITLE"),
							jsonItem.getString("INSPECTION_COMMENCED"),
							jsonItem.getString("FILE_SIZE")));

					// This runs once per item, so after a multi-item import the session holds the
					// ID of the last item processed.
					sessionManager.setInspecID(Long.parseLong(jsonItem.getString("ID").toString()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Returns a default InspectionModel when the ID has no row. The left join yields one row per
	 * cover attachment (type CPG), so an inspection with no cover still returns a row, with a null
	 * blob and image ID.
	 */
	public InspectionModel getInspection(long id) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String sql = "SELECT INS.ID, INS.INSPECTION_TITLE, INS.VESSEL_NAME, INS.REPORT_SET_TITLE"
				+", INS.INSPECTION_COMMENCED, INS.INSPECTION_COMPLETED, INS.INSPECTION_PLACE"
				+", IMG.FILE_BLOB, IMG.ID IMG_ID "
				+ "FROM InspectionListEntity INS "
				+ "LEFT JOIN Attachment IMG  "
				+ "ON INS.ID= IMG.REF_ROW_ID "
				+ "AND IMG.ATTACHMENT_TYPE='CPG' "
				+ " where INS.ID="+id;

		Cursor cursor =	db.rawQuery(sql, null);
		InspectionModel inspectionModel = new InspectionModel();
		if(cursor.moveToFirst())
		{
			// If several cover attachments match, each loop pass overwrites the model, so the last
			// row returned wins.
			do {	
				inspectionModel = new InspectionModel(cursor.getLong(cursor.getColumnIndexOrThrow("ID")), 
						cursor.getString(cursor.getColumnIndexOrThrow("INSPECTION_TITLE")), 
						cursor.getString(cursor.getColumnIndexOrThrow("VESSEL_NAME")), 
						cursor.getString(cursor.getColumnIndexOrThrow("REPORT_SET_TITLE")), 
						cursor.getString(cursor.getColumnIndexOrThrow("INSPECTION_COMMENCED")), 
						cursor.getString(cursor.getColumnIndexOrThrow("INSPECTION_COMPLETED")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_BLOB")),
						cursor.getLong(cursor.getColumnIndexOrThrow("IMG_ID")),
						cursor.getString(cursor.getColumnIndexOrThrow("INSPECTION_PLACE")));
			} while(cursor.moveToNext());
		}					

		cursor.close();
		db.close();
		return inspectionModel;
	}

	/**
	 * Returns a flat list that alternates vessel name and commenced date for each matching row.
	 * For example, one matching ID gives two entries: [name, date]. An unknown ID gives an empty
	 * list.
	 */
	public List fetchDateandName(String id){
		SQLiteDatabase db=mDbHelper.getReadableDatabase();
		List inspectionDateName;
		String selection = "ID=?";
		String[] selectionArgs = { id };
		String[] projection = {
				"VESSEL_NAME",
				"INSPECTION_COMMENCED"
		};

		Cursor cursor = db.query(
				"InspectionListEntity",
				projection,
				selection,
				selectionArgs,
				null,
				null,
				null,
				null);
		inspectionDateName = new ArrayList();
		if (cursor.moveToFirst()) {
			do {
				inspectionDateName.add(cursor.getString(cursor.getColumnIndexOrThrow("VESSEL_NAME")));
				inspectionDateName.add(cursor.getString(cursor.getColumnIndexOrThrow("INSPECTION_COMMENCED")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return inspectionDateName;
	}

	/**
	 * Returns round(ANS / TOT × 100). For example, ANS 15 and TOT 20 give 0.75, which rounds to
	 * 75. The result is 0 when the cursor has no row.
	 */
	public Integer getCompletePercentage() {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// Sums all checkable items (cover image, section questions/comments/images, other attachments)
		// and the incomplete ones among them
		String sql = "SELECT  SUM(A.TOT) - SUM(A.ERR) ANS,SUM(A.TOT) TOT"
				+" FROM"
				+"( select  1 TOT,"
				+ "CASE WHEN ATTACHMENT_TYPE IS NULL THEN 1 ELSE"
				+"  COUNT(CASE WHEN  IFNULL(FILE_DESCRIPTION,'')='' "
				+"  THEN 1 ELSE NULL END) END  ERR"
				+" FROM Attachment where ATTACHMENT_TYPE='CPG'"
				+" UNION ALL "

				+" select ("
				+" COUNT(DISTINCT QUES.ID) "
				+" + "
				+"COUNT(DISTINCT SUB_SEC.ID) )"
				+" + "
				+"COUNT(DISTINCT SEC_COMM.ID)"
				+" +"
				+"CASE WHEN (SQ.TAB_TYPE='Q' ) THEN 1 ELSE 0 END TOT"
				+ "\t\t, SUM(CASE WHEN (SQ.TAB_TYPE='Q' AND (("
				+ "IFNULL(QUES.QUESTION_ANSWER_ID,'')=''"
				+ " AND "
				+ "IFNULL(QUES.FREE_TEXT_ANSWER,'')='')"
				+ "       OR "
				+ "(IFNULL(QUES.RISK_ID,'')='')"
				+ "       OR "
				+ "(IFNULL(QUES.COMMENT,'')=''"
				+" AND "
				+"QUES.COMMENT_MANDATORY = 'Y' )"
				+ "   )) THEN 1 "
				+ " WHEN    ("
				+"SQ.TAB_TYPE = 'T' AND "
				+" IFNULL(SUB_SEC.DESCRIPTION,'')=''"
				+ "  ) THEN 1 ELSE 0 END "
				+ " ) +"
				+ "          CASE WHEN SQ.TAB_TYPE='Q'  AND IFNULL(SEC_COMM.COMMENTS,'')='' THEN 1 ELSE 0 END\t"
				+ "+          "
				+"CASE WHEN SQ.TAB_TYPE='Q' "
				+ " AND (IFNULL(SEC_IMG_TOTAL.imgTotal,0) != 2 OR IFNULL(SEC_IMG_TOTAL.imgDescTotal,0) != 0) THEN 1 ELSE 0 END Q  "

				+"FROM INSP_SectionsEntity SQ LEFT JOIN INSP_SEC_MainComments SEC_COMM ON SQ.ID= SEC_COMM.INSP_REPORT_SECTION_ID  "
				+"LEFT JOIN INSP_SubSectionsEntity SUB_SEC  ON SQ.ID= SUB_SEC.INSP_REPORT_SECTION_ID"
				+" LEFT JOIN (SELECT REF_ROW_ID,  COUNT(REF_ROW_ID) AS imgTotal,"
				+" (COUNT(REF_ROW_ID) - "
				+"      (SUM(CASE WHEN IFNULL( FILE_DESCRIPTION,'')<>'' THEN 1 ELSE 0 END))) AS imgDescTotal"
				+ " FROM Attachment"
				+ " GROUP BY REF_ROW_ID) AS SEC_IMG_TOTAL ON SEC_COMM.ID=REF_ROW_ID"
				+" LEFT JOIN  "
				+"(SELECT  QUES.ID,QUES.INSP_REPORT_SECTION_ID "
				+",QUES.QUESTION_ANSWER_ID "
				+",QUES.FREE_TEXT_ANSWER,QUES.COMMENT,"
				+ "       RISK.ID RISK_ID,RISK.COMMENT_MANDATORY "
				+" FROM INSP_QuestionsEntity QUES LEFT JOIN RiskScoreEntity RISK "
				+" ON QUES.RISK_SCORE_ID = RISK.ID"
				+"  ) QUES "
				+" ON SQ.ID= QUES.INSP_REPORT_SECTION_ID GROUP BY SQ.ID ,SQ.TAB_TYPE"
				+" UNION ALL "
				+" select COUNT(ID) TOT, CASE WHEN COUNT(ID)=0 THEN 0 ELSE"
				+"  COUNT(CASE WHEN IFNULL(FILE_DESCRIPTION,'')='' "
				+"  THEN 1 ELSE NULL END) END ERR "
				+" FROM Attachment where ATTACHMENT_TYPE='APH' "
				+" )A ";


		Cursor cursor =	db.rawQuery(sql, null);
		Integer percentage = 0 ;
		if(cursor.moveToFirst())
		{
			do {
				double completeCount = cursor.getDouble(0);
				double totalCount = cursor.getDouble(1);
				// The long from Math.round is turned into an int by going through its decimal
				// string.
				percentage = Integer.parseInt(String.valueOf(Math.round((completeCount/totalCount)*100)));
			} while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return percentage;
	}

	/**
	 * Returns the first cover image for the inspection, or null when it has none.
	 */
	public ImageModel fetchInspectionVesselImage(long id_insp) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		ImageModel imageModel = null;
		String whereClause = "REF_ROW_ID=? AND ATTACHMENT_TYPE ='CPG' ";
		String[] whereArgs = {String.valueOf(id_insp)};
		// The query has no ORDER BY, so when several cover attachments exist, which one comes
		// first depends on SQLite row order.
		Cursor cursor = db.query("Attachment",
				new String[]{
						"ID",
						"REF_ROW_ID",
						"TINDEX",
						"FILE_NAME",
						"FILE_DESCRIPTION",
						"ATTACHMENT_TYPE",
						"FILE_BLOB"
				}, whereClause,
				whereArgs, null, null, null, null);
		// Only the first row is read. Any further cover attachments for the same inspection are
		// ignored.
		if (cursor.moveToFirst())
			imageModel = new ImageModel(cursor.getLong(cursor.getColumnIndexOrThrow("ID")),
				cursor.getLong(cursor.getColumnIndexOrThrow("REF_ROW_ID")),
				cursor.getInt(cursor.getColumnIndexOrThrow("TINDEX")),
				cursor.getString(cursor.getColumnIndexOrThrow("FILE_NAME")),
				cursor.getString(cursor.getColumnIndexOrThrow("FILE_DESCRIPTION")),
				cursor.getString(cursor.getColumnIndexOrThrow("ATTACHMENT_TYPE")),
				cursor.getString(cursor.getColumnIndexOrThrow("FILE_BLOB")));

		cursor.close();
		db.close();
		return imageModel;
	}

	/**
	 * Reads every row in table order, with no filter or sort, using the same seven fields that
	 * insertInspList returns.
	 */
	public ArrayList<InspectionModel> getInspectionList() {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String[] projections = { "ID", "INSP_REPORT_SET_ID", "INSPECTION_TITLE",
				"VESSEL_NAME", "REPORT_SET_TITLE",
				"INSPECTION_COMMENCED","FILE_SIZE"};
		Cursor cursor = db.query("InspectionListEntity", projections, null, null,
				null, null, null, null);
		ArrayList<InspectionModel> inspList = new ArrayList<InspectionModel>();
		if (cursor.moveToFirst()) {
			do {
				inspList.add(new InspectionModel(cursor.getLong(cursor.getColumnIndexOrThrow("ID")),
						cursor.getInt(cursor.getColumnIndexOrThrow("INSP_REPORT_SET_ID")),
						cursor.getString(cursor.getColumnIndexOrThrow("INSPECTION_TITLE")),
						cursor.getString(cursor.getColumnIndexOrThrow("VESSEL_NAME")),
						cursor.getString(cursor.getColumnIndexOrThrow("REPORT_SET_TITLE")),
						cursor.getString(cursor.getColumnIndexOrThrow("INSPECTION_COMMENCED")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_SIZE"))
				));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return inspList;
	}

	/**
	 * Returns the ROLE column for the ID, or null when the ID has no row.
	 */
	public String fetchCurrentInspectionRole(long insp_id){
		SQLiteDatabase db=mDbHelper.getReadableDatabase();
		String inspectionrole = null;
		String sql= " SELECT ROLE FROM InspectionListEntity WHERE ID = "+insp_id;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			inspectionrole=cursor.getString(0);
		}
		cursor.close();
		db.close();
		return inspectionrole;
	}
}
