package renviVik;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Copies one table of an import JSON into the database: the JSON key is the table's name and each
 * item's fields are its columns. The table is emptied first, so the import replaces what was
 * stored. A JSON null list leaves the table empty; a column missing from an item is left NULL.
 */
final class ImportRows {
	private ImportRows() {
	}

	static void replace(SQLiteDatabase db, JSONObject json, String table, String[] columns) {
		// The delete runs outside the try and there is no transaction, so a failure part way keeps
		// only the rows inserted before it.
		db.execSQL(" Delete from  " + table);
		try {
			if (!json.get(table).equals(null)) {
				JSONArray jsonArray = json.getJSONArray(table);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					ContentValues values = new ContentValues();
					for (String column : columns) {
						// Skipping JSON nulls keeps them out of the row, so the column stays NULL
						// rather than holding text.
						if (c.has(column) && !c.isNull(column)) {
							values.put(column, c.getString(column));
						}
					}
					db.insert(table, "", values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
