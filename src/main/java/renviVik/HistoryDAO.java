package renviVik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalranor.inspectionreporttool.ImageModel;
import com.zalranor.inspectionreporttool.InspectionModel;
import com.zalranor.inspectionreporttool.QuestionModel;

import helperClass.FileUploadDownload;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Past inspections of the vessel: the inspections, and per section their comments, ratings,
 * sub-sections, questions and images, as imported with the current inspection.
 */
public class HistoryDAO {
	dbHelper mDbHelper;
	Context mContext;

	public HistoryDAO(Context context) {
		mDbHelper = new dbHelper(context);
		mContext = context;
	}

	// ---- import (the JSON key is the table name, the fields are its columns) ----

	public void insertInspHistory(JSONObject json) {
		insert(json, "INSP_HistoryEntity", new String[] { "ID", "INSPECTED_BY", "INSPECTED_PORT",
				"INSPECTION_TITLE", "INSP_REPORT_SET_ID", "REPORT_SET_TITLE", "INSPECTION_COMMENCED",
				"INSPECTION_COMPLETED", "ROLE", "REPORT_SCORE" });
	}

	public void insertInspSubSecHistory(JSONObject json) {
		insert(json, "INSP_SUB_SEC_HistoryEntity", new String[] { "INSPECTION_ID", "INSP_REPORT_SECTION_ID",
				"NAME", "SERIAL_NUMBER", "SORT_ORDER", "DESCRIPTION" });
	}

	/** The ids of these rows are generated locally, so an ID in the JSON is not used. */
	public void insertInspSecHistory(JSONObject json) {
		insert(json, "INSP_SEC_HistoryEntity", new String[] { "INSPECTION_ID", "INSP_REPORT_SECTION_ID",
				"SECTION_COMMENTS", "RISK_RATING" });
	}

	/** The ids of these rows are generated locally, so an ID in the JSON is not used. */
	public void insertInspQuesHistory(JSONObject json) {
		insert(json, "INSP_QUS_HistoryEntity", new String[] { "QUESTION_ID", "INSPECTION_ID",
				"INSP_REPORT_SECTION_ID", "QUESTION_STATEMENT", "RISK_SCORE_ID", "COMMENT", "FREE_TEXT_ANSWER",
				"QUESTION_ANSWER_ID" });
	}

	/**
	 * Replaces the section history images. As for the attachments, the image files come in the
	 * Images folder, so FILE_BLOB holds the path built from FILE_NAME.
	 */
	public void insertSectionHistoryImages(JSONObject json) {
		FileUploadDownload objFile = new FileUploadDownload(mContext);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// The old images are deleted before the JSON is read, with no transaction. A missing key
		// leaves the table empty. A failing item leaves only the images inserted before it.
		db.execSQL(" Delete from  HistorySecImages");
		try {
			// equals(null) is true for JSONObject.NULL, so a null list skips the loop; a missing
			// key throws and is caught below.
			if (!json.get("HistorySecImages").equals(null)) {
				JSONArray jsonArray = json.getJSONArray("HistorySecImages");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					ContentValues values = new ContentValues();
					values.put("ID", c.getString("ID"));
					values.put("INSPECTION_ID", c.getString("INSPECTION_ID"));
					values.put("SECTION_ID", c.getString("SECTION_ID"));
					values.put("T_INDEX", c.getString("T_INDEX"));
					values.put("FILE_NAME", c.getString("FILE_NAME"));
					// FILE_BLOB stores this path, not the image bytes; getSecHistoryImages passes
					// it to ImageModel as the last argument.
					values.put("FILE_BLOB", objFile.getPath(mContext, "/VesselInspection/Images/" + c.getString("FILE_NAME")));
					db.insert("HistorySecImages", "", values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Every column in the list is copied from the JSON key of the same name as the table; any
	 * other field of an item is dropped.
	 */
	private void insert(JSONObject json, String table, String[] columns) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try {
			ImportRows.replace(db, json, table, columns);
		} finally {
			db.close();
		}
	}

	// ---- reads ----

	private static final String HISTORY_COLUMNS = "H.ID, H.INSPECTION_TITLE, H.INSPECTED_BY, H.INSPECTED_PORT, "
			+ "H.INSP_REPORT_SET_ID, H.REPORT_SET_TITLE, H.INSPECTION_COMMENCED, H.INSPECTION_COMPLETED, H.ROLE, H.REPORT_SCORE";

	/**
	 * The indexes follow HISTORY_COLUMNS. Adding or moving a column there shifts this mapping and
	 * the extra columns that getSectionHistory reads at 10 and 11.
	 */
	private static InspectionModel history(Cursor cursor) {
		return new InspectionModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
				cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
				cursor.getInt(9));
	}

	/** Every past inspection, oldest first. */
	public ArrayList<InspectionModel> getInspectionHistoryDetails() {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		ArrayList<InspectionModel> list = new ArrayList<>();
		Cursor cursor = db.rawQuery("SELECT " + HISTORY_COLUMNS + " FROM INSP_HistoryEntity H ORDER BY H.ID", null);
		try {
			while (cursor.moveToNext()) {
				list.add(history(cursor));
			}
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/** One past inspection, or null when there is none with that id. */
	public InspectionModel getInspectionHistory(long inspId) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		InspectionModel model = null;
		Cursor cursor = db.rawQuery("SELECT " + HISTORY_COLUMNS + " FROM INSP_HistoryEntity H WHERE H.ID = ?",
				new String[] { String.valueOf(inspId) });
		try {
			if (cursor.moveToFirst()) {
				model = history(cursor);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return model;
	}

	/**
	 * The past inspections that reported on the section, oldest first, each with the section's
	 * comments and rating of that inspection.
	 */
	public ArrayList<InspectionModel> getSectionHistory(int sectionId) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		ArrayList<InspectionModel> list = new ArrayList<>();
		// The inner join drops section rows whose inspection is not in INSP_HistoryEntity.
		Cursor cursor = db.rawQuery("SELECT " + HISTORY_COLUMNS + ", SH.SECTION_COMMENTS, SH.RISK_RATING "
				+ "FROM INSP_SEC_HistoryEntity SH INNER JOIN INSP_HistoryEntity H ON H.ID = SH.INSPECTION_ID "
				+ "WHERE SH.INSP_REPORT_SECTION_ID = ? ORDER BY H.ID", new String[] { String.valueOf(sectionId) });
		try {
			while (cursor.moveToNext()) {
				InspectionModel model = history(cursor);
				model.setSectionComments(cursor.getString(10));
				// A missing rating becomes "" rather than null.
				model.setSectionRiskRating(cursor.isNull(11) ? "" : cursor.getString(11));
				list.add(model);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/** The section's images of a past inspection, in T_INDEX order. */
	public ArrayList<ImageModel> getSecHistoryImages(long inspId, int sectionId) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		ArrayList<ImageModel> list = new ArrayList<>();
		Cursor cursor = db.rawQuery("SELECT ID, SECTION_ID, T_INDEX, FILE_NAME, FILE_BLOB FROM HistorySecImages "
				+ "WHERE INSPECTION_ID = ? AND SECTION_ID = ? ORDER BY T_INDEX",
				new String[] { String.valueOf(inspId), String.valueOf(sectionId) });
		try {
			while (cursor.moveToNext()) {
				list.add(new ImageModel(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2), cursor.getString(3),
						null, "HIS", cursor.getString(4)));
			}
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * The section's questions as answered in a past inspection: statement, free text, comment,
	 * score code and colour, and the answer's name.
	 */
	public ArrayList<QuestionModel> getQuesHistory(long inspId, int sectionId) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		ArrayList<QuestionModel> list = new ArrayList<>();
		// The left joins keep questions whose score or answer id has no match; their code, colour
		// and answer name are then null.
		Cursor cursor = db.rawQuery("SELECT QH.QUESTION_ID, QH.QUESTION_STATEMENT, QH.FREE_TEXT_ANSWER, QH.COMMENT, "
				+ "RISK.CODE, RISK.COLOUR_CODE, ADM.NAME FROM INSP_QUS_HistoryEntity QH "
				+ "LEFT JOIN RiskScoreEntity RISK ON QH.RISK_SCORE_ID = RISK.ID "
				+ "LEFT JOIN AdminStructureEntity ADM ON QH.QUESTION_ANSWER_ID = ADM.ID "
				+ "WHERE QH.INSPECTION_ID = ? AND QH.INSP_REPORT_SECTION_ID = ? ORDER BY QH.ID",
				new String[] { String.valueOf(inspId), String.valueOf(sectionId) });
		try {
			while (cursor.moveToNext()) {
				list.add(new QuestionModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
			}
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}
}
