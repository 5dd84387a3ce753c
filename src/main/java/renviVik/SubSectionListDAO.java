/*
 * Reads and writes the sub-section rows of one report section in the INSP_SubSectionsEntity table.
 * getSubSectionsList turns the rows of a section into SubSectionsModel objects, in SORT_ORDER, and
 * gives each one the context. updateSubSectionDesc writes the DESCRIPTION column back. Both
 * methods open their own database from the helper and close it in a finally block, so no
 * connection is kept between calls and the methods can be called in any order.
 */
package renviVik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalranor.inspectionreporttool.SubSectionsModel;

import java.util.ArrayList;

/**
 * The sub-sections of a "T" section (the executive summary texts).
 */
public class SubSectionListDAO {
	dbHelper mDbHelper;
	Context mContext;

	public SubSectionListDAO(Context context) {
		mDbHelper = new dbHelper(context);
		mContext = context;
	}

	/** The section's sub-sections in SORT_ORDER; each can save its text back (setComment). */
	public ArrayList<SubSectionsModel> getSubSectionsList(int sectionId) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		ArrayList<SubSectionsModel> list = new ArrayList<>();
		// The section id is passed as a bound argument, so it is matched as a value and is not
		// spliced into the SQL text.
		Cursor cursor = db.rawQuery("SELECT ID, INSP_REPORT_SUBSECTION_ID, INSP_REPORT_SECTION_ID, INSPECTION_ID, NAME, "
				+ "SERIAL_NUMBER, SORT_ORDER, DESCRIPTION FROM INSP_SubSectionsEntity WHERE INSP_REPORT_SECTION_ID = ? "
				+ "ORDER BY SORT_ORDER", new String[] { String.valueOf(sectionId) });
		try {
			while (cursor.moveToNext()) {
				// The getter indices follow the SELECT column order: 0 is ID, 5 is SERIAL_NUMBER,
				// 7 is DESCRIPTION. Any change to the column list must shift these indices with
				// it.
				list.add(new SubSectionsModel(mContext, cursor.getLong(0), cursor.getLong(1), cursor.getInt(2),
						cursor.getLong(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6),
						cursor.getString(7)));
			}
		} finally {
			cursor.close();
			// The database is closed even when reading a row throws, so the empty or partial list
			// is never returned with an open connection.
			db.close();
		}
		return list;
	}

	/** Stores the text of one sub-section, found by inspection, section, sub-section and name. */
	public void updateSubSectionDesc(String desc, long inspectionID, int reportSectionId, Long subSectionId,
			String sectionName) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("DESCRIPTION", desc);
			// A row changes only when all four values match. If nothing matches, the update
			// changes no rows and raises no error.
			db.update("INSP_SubSectionsEntity", values,
					"INSPECTION_ID = ? AND INSP_REPORT_SECTION_ID = ? AND INSP_REPORT_SUBSECTION_ID = ? AND NAME = ?",
					new String[] { String.valueOf(inspectionID), String.valueOf(reportSectionId),
							String.valueOf(subSectionId), sectionName });
		} finally {
			db.close();
		}
	}
}
