/*
 * Stores and reads the attachments of an inspection in an on-device SQLite database: image rows in
 * Attachment, recorded clips in AudioAttachment, and size settings in ParametersEntity, and it
 * exports other inspection tables as JSON arrays through getJsonArray. Each method asks the
 * dbHelper instance for a database handle, and many close that handle before returning. Attachment
 * TINDEX values are kept in sequence by a chain of calls: updateSectionImage and
 * deleteMultipleImages call updateIndex, which in turn calls updateAdditionalPhotosIndex. The
 * session supplies the current inspection ID and two report IDs that scope many queries. The id
 * and resultSet fields are shared between calls, so a value left by one method can be seen by the
 * next.
 */
package renviVik;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import audioRecorder.main.AudioModel;

import com.zalranor.inspectionreporttool.ImageModel;
import com.zalranor.inspectionreporttool.ValidationListModel;

import helperClass.AsyncResponse;
import helperClass.CommonFunctions;
import helperClass.FileUploadDownload;
import helperClass.SessionManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonDAO {

	ProgressDialog mProgressDialog;
	/**
	 * Shared result slot written by fetchMaxFileName and insertAudio; when a query yields no row,
	 * the value from an earlier call stays and is used again.
	 */
	int id = 0;
	/**
	 * Source of the database handles; the methods request a readable or writable database from it
	 * on each call rather than holding one open.
	 */
	dbHelper mDbHelper;
	private static final String COMMA_SEP = ",";
	public AsyncResponse asyncResponse;
	/**
	 * Holds the array most recently built by getJsonArray; each JSON export method overwrites it,
	 * so a later call replaces the earlier result.
	 */
	JSONArray resultSet;
	Context mConext;
	/**
	 * Supplies the current inspection ID and the two report IDs used in WHERE clauses below;
	 * clearAllTables resets the inspection ID to 0.
	 */
	SessionManager sessionManager;
	/**
	 * Resizes picked images before their path is stored, in InsertCoverPageImage and
	 * insertMultipleImages.
	 */
	FileUploadDownload fileUpload;
	ContextWrapper contextWrapper;
	public ArrayList<Integer> sectionIds;
	CommonFunctions commonFunctions;

	/**
	 * Builds the helper objects once from the given context; the database handles themselves are
	 * requested later, method by method.
	 */
	public CommonDAO(Context context) {
		mDbHelper = new dbHelper(context);
		mConext = context;
		sessionManager = new SessionManager(mConext);
		fileUpload = new FileUploadDownload(mConext);
		contextWrapper = new ContextWrapper(mConext);
		commonFunctions = new CommonFunctions(mConext);
	}

	/**
	 * Inserts one Attachment row that stores the given path in FILE_BLOB, and returns a model with
	 * the new row ID. If the insert throws, the catch leaves id at 0 and the model is still
	 * returned; SQLiteDatabase.insert itself returns -1 for a failure it reports without throwing.
	 */
	public ImageModel insertImage(long refRowID, int index, String file_name, String fileDescription, String type, String path) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		long id = 0;
		try {

			ContentValues Values = new ContentValues();
			Values.put("REF_ROW_ID", refRowID);
			Values.put("TINDEX", index);
			Values.put("FILE_NAME", file_name);
			Values.put("FILE_DESCRIPTION", fileDescription);
			Values.put("ATTACHMENT_TYPE", type);
			Values.put("FILE_BLOB", path);

			id = db.insert("Attachment", "", Values);

		} catch (Exception e) {

		} finally {
			// The handle is closed whether or not the insert succeeded.
			db.close();
		}
		return new ImageModel(id, refRowID, index, file_name, fileDescription, type, path);
	}

	/**
	 * Returns the next clip number for one row and type: the largest stored FILE_NAME in
	 * AudioAttachment plus one. The row ID is written into the SQL text, while the type is bound
	 * as an argument.
	 */
	public int fetchMaxFileName(Long row_ref_id, String type) {

		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		// Query
		String maxid_query = "SELECT MAX(FILE_NAME) AS max_id FROM " + "AudioAttachment" + " WHERE REF_ROW_ID = "
				+ row_ref_id + " AND ATTACHMENT_TYPE = ?";

		Cursor cursor = db.rawQuery(maxid_query, new String[] { String.valueOf(type) });

		// MAX is an aggregate, so the query yields one row and the loop runs once; with no
		// matching clip that row holds NULL, which getInt reads as 0.
		if (cursor.moveToFirst()) {
			do {
				id = cursor.getInt(0);
			} while (cursor.moveToNext());

		}
		cursor.close();
		// With stored numbers 1, 2 and 3 this returns 4; with none it returns 1.
		return id + 1;
	}

	/**
	 * Stores one clip row and returns an ID read back afterwards. The ID does not come from the
	 * return value of insert: it is the highest ID in the whole table, which is the new row only
	 * when IDs grow with each insert and nothing else writes between the two steps.
	 */
	public int insertAudio(long REF_ROW_ID, String ATTACHMENT_TYPE, String FILE_DATE, int FILE_NAME, String audioFullPathfileName, String duration) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		try {

			ContentValues Values = new ContentValues();
			Values.put("REF_ROW_ID", REF_ROW_ID);
			Values.put("ATTACHMENT_TYPE", ATTACHMENT_TYPE);
			Values.put("FILE_NAME", FILE_NAME);
			Values.put("FILE_DATE", FILE_DATE);
			Values.put("FILE_LOCATION", audioFullPathfileName);
			Values.put("DURATION", duration);

			db.insert("AudioAttachment", "", Values);

		} catch (Exception e) {

		} finally {
			db.close();
		}

		// Not filtered by REF_ROW_ID or type; the result is the newest row of the entire table.
		String query = " SELECT ID FROM AudioAttachment  order by ID DESC limit 1 ";

		// The handle was closed in the finally block above, so a fresh one is requested for the
		// read.
		db = mDbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				id = cursor.getInt(0);
			} while (cursor.moveToNext());

		}
		cursor.close();
		db.close();

		// If the table is empty the loop does not run and the shared id field keeps its earlier
		// value.
		return id;

	}

	/**
	 * Removes only the row; unlike deleteAudioOfImage, the clip file at FILE_LOCATION is left on
	 * disk.
	 */
	public void deleteAudio(int id) {

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.execSQL(" DELETE FROM AudioAttachment WHERE ID = " + id);

		db.close();

	}

	/**
	 * Returns the 'SEC' and 'APH' attachments whose REF_ROW_ID is either the given id or the
	 * current inspection ID. The last constructor flag is true only for rows linked to the given
	 * id: with id 12 and inspection 5, a row with REF_ROW_ID 12 gets true and one with 5 gets
	 * false.
	 */
	public ArrayList<ImageModel> fetchSectionImages(long id) {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.query("Attachment", new String[] { "ID", "REF_ROW_ID", "TINDEX", "FILE_NAME", "FILE_DESCRIPTION", "ATTACHMENT_TYPE", "FILE_BLOB" },
				"(REF_ROW_ID =? OR REF_ROW_ID =?) AND (ATTACHMENT_TYPE = 'SEC' OR ATTACHMENT_TYPE = 'APH')", new String[] { String.valueOf(id), String.valueOf(sessionManager.getInspecID())}, null, null,
				null, null);

		ArrayList<ImageModel> images = new ArrayList<ImageModel>();
		if (cursor.moveToFirst()) {
			do {
				ImageModel image = new ImageModel(cursor.getLong(cursor.getColumnIndexOrThrow("ID")),
						cursor.getLong(cursor.getColumnIndexOrThrow("REF_ROW_ID")),
						cursor.getInt(cursor.getColumnIndexOrThrow("TINDEX")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_NAME")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_DESCRIPTION")),
						cursor.getString(cursor.getColumnIndexOrThrow("ATTACHMENT_TYPE")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_BLOB")),
							cursor.getLong(cursor.getColumnIndexOrThrow("REF_ROW_ID")) == id);

				images.add(image);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return images;
	}

	/**
	 * Returns the 'ATQ' attachments of one row; the flag passed to each model is the literal
	 * false.
	 */
	public ArrayList<ImageModel> fetchQuestionImages(long id) {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.query("Attachment", new String[] { "ID", "REF_ROW_ID", "TINDEX", "FILE_NAME", "FILE_DESCRIPTION", "ATTACHMENT_TYPE", "FILE_BLOB" },
				"REF_ROW_ID =?  AND ATTACHMENT_TYPE ='ATQ'", new String[] { String.valueOf(id) },
				null, null, null, null);

		ArrayList<ImageModel> images = new ArrayList<ImageModel>();
		if (cursor.moveToFirst()) {
			do {
				ImageModel image = new ImageModel(cursor.getLong(cursor.getColumnIndexOrThrow("ID")),
						cursor.getLong(cursor.getColumnIndexOrThrow("REF_ROW_ID")),
						cursor.getInt(cursor.getColumnIndexOrThrow("TINDEX")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_NAME")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_DESCRIPTION")),
						cursor.getString(cursor.getColumnIndexOrThrow("ATTACHMENT_TYPE")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_BLOB")),false);

				images.add(image);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return images;
	}
	
	/**
	 * Matches on REF_ROW_ID alone, so every attachment type linked to the id is returned, and the
	 * models are built with the seven-argument constructor that takes no flag.
	 */
	public ArrayList<ImageModel> fetchpdfSectionImages(long id) {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.query("Attachment", new String[] { "ID", "REF_ROW_ID", "TINDEX", "FILE_NAME", "FILE_DESCRIPTION", "ATTACHMENT_TYPE", "FILE_BLOB" },
				"REF_ROW_ID =?", new String[] { String.valueOf(id) }, null, null,
				null, null);

		ArrayList<ImageModel> images = new ArrayList<ImageModel>();
		if (cursor.moveToFirst()) {
			do {
				ImageModel image = new ImageModel(cursor.getLong(cursor.getColumnIndexOrThrow("ID")),
						cursor.getLong(cursor.getColumnIndexOrThrow("REF_ROW_ID")),
						cursor.getInt(cursor.getColumnIndexOrThrow("TINDEX")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_NAME")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_DESCRIPTION")),
						cursor.getString(cursor.getColumnIndexOrThrow("ATTACHMENT_TYPE")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_BLOB")));

				images.add(image);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return images;
	}

	/**
	 * Deletes the attachment row, then the 'IMG' clips whose REF_ROW_ID is this attachment ID
	 * together with their files; the image file itself stays on disk.
	 */
	public void deleteImage(long id) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		db.execSQL(" DELETE FROM Attachment WHERE ID = " + id);
		deleteAudioOfImage(id, "IMG");
		db.close();
	}

	/**
	 * Renumbers TINDEX of the SEC attachments 1, 2, 3 and so on, in the order the query returns
	 * them. The id argument only gates the work: nothing runs when id is 0 or less.
	 */
	public void updateIndex(long id) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		if (id > 0) {
			// No REF_ROW_ID filter and no ORDER BY, so the 'SEC' rows of every section share one
			// sequence.
			String query = " SELECT ID FROM Attachment WHERE ATTACHMENT_TYPE = 'SEC'";

			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				int cnt = 1;
				do {
					// Example: rows returned with IDs 40, 7 and 19 get TINDEX 1, 2 and 3 in that
					// order.
					String updateQuery = " UPDATE Attachment SET TINDEX = " + String.valueOf(cnt) + " WHERE ID = ?";
					db.execSQL(updateQuery, new Object[] { cursor.getLong(0) });
					cnt++;
				} while (cursor.moveToNext());
			}
			cursor.close();
			// The 'APH' rows are renumbered as well on each call that passes the id check.
			updateAdditionalPhotosIndex();
		}
		db.close();

	}

	/**
	 * Overwrites FILE_DESCRIPTION of the one attachment with this ID; the ID is written into the
	 * where text rather than bound.
	 */
	public void updateImageComments(String imageComments, long id) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		ContentValues Values = new ContentValues();
		Values.put("FILE_DESCRIPTION", imageComments);
		db.update("Attachment", Values, "ID = " + id, null);
		db.close();

	}

	/**
	 * Moves one attachment by action: "ADD" links it to row id as a 'SEC' image after the current
	 * highest index, "DEL" deletes its row, and any other value returns it to the current
	 * inspection as an 'APH' image with index 0. action must not be null, since equals is called
	 * on it.
	 */
	public void updateSectionImage(ImageModel ImgModel, long id, String action) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		if (action.equals("ADD")) {
			// Existing indexes 1 and 2 give 3. With no 'SEC' row for this id, MAX is NULL and NULL
			// + 1 stays NULL, so getString returns null, parseInt throws, and the catch sets the
			// index to 1.
			String maxIndexQuery = " SELECT  MAX(A.TINDEX) + 1 as indexValue FROM Attachment AS A ";
			maxIndexQuery = maxIndexQuery + " WHERE A.REF_ROW_ID=" + id + " AND A.ATTACHMENT_TYPE='SEC'";
			Cursor cursor = db.rawQuery(maxIndexQuery, null);
			int i = 0;
			try {
				if (cursor.moveToFirst()) {
					i = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("indexValue")));
				}
			} catch (Exception e) {
				i = 1;
			}
			// The image takes index i in its new section; the 'APH' sequence it may have left is
			// closed up on the next line.
			db.execSQL(" UPDATE Attachment SET REF_ROW_ID=" + id + ", ATTACHMENT_TYPE='SEC' , TINDEX = " + i + " WHERE ID=" + ImgModel.getId());
			updateAdditionalPhotosIndex();
		} else {
			if (action.equals("DEL")) {
				db.execSQL(" DELETE FROM Attachment WHERE ID = " + ImgModel.getId());
			} else {
				db.execSQL(" UPDATE Attachment SET REF_ROW_ID=" + sessionManager.getInspecID() + ", ATTACHMENT_TYPE='APH' , TINDEX= 0  WHERE ID=" + ImgModel.getId());
			}
			// Both the delete and the move back to 'APH' renumber through updateIndex, which does
			// nothing when id is 0 or less and otherwise also renumbers the 'APH' rows.
			updateIndex(id);
		}
		db.close();

	}

	/**
	 * Changes the cover image by action: "ADD" turns any current 'CPG' row into an 'APH' row with
	 * index 0 and then marks the chosen image 'CPG' with index 1, "DEL" deletes the row, and any
	 * other value returns the image to the current inspection as 'APH'. Each branch ends by
	 * renumbering the 'APH' rows.
	 */
	public void updateCoverImage(ImageModel ImgModel, String action) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		if (action.equals("ADD")) {
			// This demotion has to run first; in the other order the newly marked image would also
			// match ATTACHMENT_TYPE='CPG' and be demoted at once. The demoted row keeps its
			// REF_ROW_ID.
			db.execSQL(" UPDATE Attachment SET  ATTACHMENT_TYPE='APH' , TINDEX= 0  WHERE ATTACHMENT_TYPE='CPG'");
			db.execSQL(" UPDATE Attachment SET  ATTACHMENT_TYPE='CPG' , TINDEX=1 WHERE ID=" + ImgModel.getId());
		} else if (action.equals("DEL")) {
			db.execSQL(" DELETE FROM Attachment WHERE ID = " + ImgModel.getId());
		} else {
			db.execSQL(" UPDATE Attachment SET REF_ROW_ID=" + sessionManager.getInspecID() + ", ATTACHMENT_TYPE='APH' , TINDEX=0  WHERE ID=" + ImgModel.getId());
		}
		updateAdditionalPhotosIndex();
		db.close();

	}

	/**
	 * Returns the attachments linked to the current inspection ID: every type when isAllImages is
	 * true, only 'APH' when false. A null argument throws when it is unboxed for the comparison.
	 */
	public ArrayList<ImageModel> fetchInspectionImages(Boolean isAllImages) {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String whereCond = "REF_ROW_ID =? ";
		if(isAllImages == false)
		{
			whereCond = whereCond + " AND ATTACHMENT_TYPE ='APH'";
		}
		// Ordered by ATTACHMENT_TYPE descending as text, so a 'CPG' row comes before the 'APH'
		// rows.
		Cursor cursor = db.query("Attachment", new String[] { "ID", "REF_ROW_ID", "TINDEX", "FILE_NAME", "FILE_DESCRIPTION", "ATTACHMENT_TYPE", "FILE_BLOB" },
				whereCond, new String[] { String.valueOf(sessionManager.getInspecID()) }, null, null,
				"ATTACHMENT_TYPE DESC ", null);

		ArrayList<ImageModel> images = new ArrayList<ImageModel>();
		if (cursor.moveToFirst()) {
			do {
				ImageModel image = new ImageModel(cursor.getLong(cursor.getColumnIndexOrThrow("ID")),
						cursor.getLong(cursor.getColumnIndexOrThrow("REF_ROW_ID")),
						cursor.getInt(cursor.getColumnIndexOrThrow("TINDEX")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_NAME")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_DESCRIPTION")),
						cursor.getString(cursor.getColumnIndexOrThrow("ATTACHMENT_TYPE")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_BLOB")));

				images.add(image);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return images;
	}

	/**
	 * Lists the clips of one row and type; each model gets the passed id as its reference instead
	 * of the stored column, which the where clause makes equal anyway.
	 */
	public ArrayList<AudioModel> fetchAudioFiles(long id, String type) {

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor cursor = db.query("AudioAttachment", new String[] { "ID", "REF_ROW_ID", "ATTACHMENT_TYPE", "FILE_NAME", "FILE_DATE", "FILE_LOCATION", "DURATION" },
				"REF_ROW_ID =? and ATTACHMENT_TYPE =? ",
				new String[] { String.valueOf(id), String.valueOf(type) }, null, null, null, null);

		ArrayList<AudioModel> audioFiles = new ArrayList<AudioModel>();
		if (cursor.moveToFirst()) {
			do {
				AudioModel audio = new AudioModel(cursor.getInt(cursor.getColumnIndexOrThrow("ID")),
						id,
						cursor.getString(cursor.getColumnIndexOrThrow("ATTACHMENT_TYPE")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_DATE")),
						cursor.getInt(cursor.getColumnIndexOrThrow("FILE_NAME")),
						cursor.getString(cursor.getColumnIndexOrThrow("FILE_LOCATION")),
						cursor.getString(cursor.getColumnIndexOrThrow("DURATION")));

				audioFiles.add(audio);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return audioFiles;
	}

	/**
	 * Resizes the picked image with the stored size settings, removes the current inspection's
	 * existing 'CPG' row with its file and clips, then inserts the new row with the resized path.
	 * getImageParameters must find its row holding at least three comma-separated integers, or
	 * this method throws before anything is written.
	 */
	public ImageModel InsertCoverPageImage(long REF_ROW_ID,int INDEX, String FILE_NAME, String FILE_DESCRIPTION, String ATTACHMENT_TYPE,String FILE_BLOB) {

		String[] parameters = getImageParameters().split(",");
		// The settings are read in the order width, height, quality: a value such as "800,600,70"
		// resizes to width 800 and height 600 at quality 70.
		int Width = Integer.parseInt(parameters[0]);
		int Height = Integer.parseInt(parameters[1]);
		int Quality = Integer.parseInt(parameters[2]);

		String path = fileUpload.decodeBitmapFromPathResize(FILE_BLOB,Width,Height,Quality);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		try {
			Cursor cursor = db.query("Attachment", new String[] { "ID", "REF_ROW_ID", "TINDEX", "FILE_NAME", "FILE_DESCRIPTION", "ATTACHMENT_TYPE", "FILE_BLOB" },
					"REF_ROW_ID =?  AND ATTACHMENT_TYPE ='CPG' ",
					new String[] { String.valueOf(sessionManager.getInspecID()) }, null, null, null, null);
			// With no cover row, moveToFirst fails and reading the column throws; the empty catch
			// treats that as nothing to delete and the insert goes ahead.
			cursor.moveToFirst();
			deletePreviousCoverPageImage(cursor.getLong(cursor.getColumnIndexOrThrow("ID")) , cursor.getString(cursor.getColumnIndexOrThrow("FILE_BLOB")));
		} catch (Exception exception) {
		}
		
		// deletePreviousCoverPageImage closes its handle before returning, so a new one is
		// requested here.
		db = mDbHelper.getWritableDatabase();

		long id = 0;
		try {

			ContentValues Values = new ContentValues();
			Values.put("REF_ROW_ID", REF_ROW_ID);
			Values.put("TINDEX", INDEX);
			Values.put("FILE_NAME", FILE_NAME);
			Values.put("FILE_DESCRIPTION", FILE_DESCRIPTION);
			Values.put("ATTACHMENT_TYPE", ATTACHMENT_TYPE);
			Values.put("FILE_BLOB", path);

			id = db.insert("Attachment", "", Values);

		} catch (Exception e) {

		}
		
		// If the insert threw, the returned model carries ID 0.
		return new ImageModel(id, REF_ROW_ID,INDEX,FILE_NAME,FILE_DESCRIPTION,ATTACHMENT_TYPE,path);
	}

	
	/**
	 * Deletes the row only while it is still 'CPG', then deletes the file at path and the row's
	 * 'IMG' clips; the file and clip steps run even when the row condition matched nothing.
	 */
	private void deletePreviousCoverPageImage(long id,String path) {

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.execSQL(" DELETE FROM Attachment WHERE ID = " + id +" AND ATTACHMENT_TYPE = 'CPG' ");
		
		File file = new File(path);
		file.delete();
		deleteAudioOfImage(id, "IMG");
		db.close();
	}
	
	/**
	 * Deletes the files of matching clips, then their rows.
	 */
	public void deleteAudioOfImage(long REF_ROW_ID, String ATTACHMENT_TYPE) {

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		// The file paths are read first because the rows that hold FILE_LOCATION are deleted
		// afterwards; in the other order the paths would be gone.
		Cursor cursor = db.query("AudioAttachment", new String[] { "ID", "REF_ROW_ID", "ATTACHMENT_TYPE", "FILE_NAME", "FILE_DATE", "FILE_LOCATION", "DURATION" },
				"REF_ROW_ID =? AND ATTACHMENT_TYPE =? ",
				new String[] { String.valueOf(REF_ROW_ID), ATTACHMENT_TYPE }, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				String filePath = cursor.getString(cursor.getColumnIndexOrThrow("FILE_LOCATION"));
				File fdelete = new File(filePath);
				fdelete.delete();
						
			} while (cursor.moveToNext());
		}
		

		cursor.close();
		// As in the query above, the row ID is part of the SQL text and the type is bound.
		db.execSQL(" DELETE FROM AudioAttachment WHERE REF_ROW_ID = " + REF_ROW_ID + " AND ATTACHMENT_TYPE = ?", new Object[] { ATTACHMENT_TYPE });
		
		db.close();
	}

	/**
	 * Averages the nonzero RISK_RATING values and rounds them; ROUND returns a real that getInt
	 * truncates, so ratings 2, 3 and 4 give "3". With no nonzero rating AVG is NULL, getInt reads
	 * 0, and the result is "0".
	 */
	public String getRiskScoreAverage() {

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String selectQuery = "SELECT ROUND(AVG( RISK_RATING )) FROM INSP_SEC_MainComments WHERE RISK_RATING != 0 ";

		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		String average = String.valueOf(cursor.getInt(0));
		cursor.close();

		return average;
	}

	/**
	 * Replaces the whole ParametersEntity table with the "ParametersEntity" array of the JSON. The
	 * delete runs before the try, so a missing key or a row without ID, NAME or VALUE leaves the
	 * table empty or partly filled; the exception is printed and the handle closed.
	 */
	public void insertImageParameters(JSONObject json) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.execSQL(" Delete from  ParametersEntity");

		try {

			// JSONObject.NULL reports equals(null) as true, so a JSON null value skips the loop
			// and leaves the table empty.
			if (!json.get("ParametersEntity").equals(null)) {
				JSONArray jsonArray = json.getJSONArray("ParametersEntity");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					ContentValues userValues = new ContentValues();
					userValues.put("ID", c.getString("ID").toString());
					userValues.put("NAME", c.getString("NAME").toString());
					userValues.put("VALUE", c.getString("VALUE").toString());

					db.insert("ParametersEntity", "", userValues);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Returns VALUE of the first row named IRT_IMG_S_W_H. With no such row, moveToFirst fails and
	 * the read throws, and the exception reaches the callers that parse the value.
	 */
	public String getImageParameters() {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor cursor = db.query("ParametersEntity", new String[] { "ID", "NAME", "VALUE" }, "NAME =? ",
				new String[] { "IRT_IMG_S_W_H" }, null, null, null, null);
		cursor.moveToFirst();

		return cursor.getString(cursor.getColumnIndexOrThrow("VALUE"));
	}

	/**
	 * Returns the last 'CPG' row the query yields, across all REF_ROW_ID values, or null when
	 * there is none.
	 */
	public ImageModel fetchCoverImage() {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.query("Attachment", new String[] { "ID", "REF_ROW_ID", "TINDEX", "FILE_NAME", "FILE_DESCRIPTION", "ATTACHMENT_TYPE", "FILE_BLOB" },
				"ATTACHMENT_TYPE =? ", new String[] { "CPG" }, null, null,
				null, null);

		ImageModel image = null;
		if (cursor.moveToFirst()) {
			do {
				image = new ImageModel(cursor.getLong(cursor.getColumnIndexOrThrow("ID")), cursor.getLong(cursor
						.getColumnIndexOrThrow("REF_ROW_ID")),
						cursor.getInt(cursor.getColumnIndexOrThrow("TINDEX")), cursor.getString(cursor
								.getColumnIndexOrThrow("FILE_NAME")), cursor.getString(cursor
								.getColumnIndexOrThrow("FILE_DESCRIPTION")), cursor.getString(cursor
								.getColumnIndexOrThrow("ATTACHMENT_TYPE")), cursor.getString(cursor
								.getColumnIndexOrThrow("FILE_BLOB")));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return image;
	}

	/**
	 * Looks up one attachment by ID and returns null if it is absent; the flag is true only when
	 * the row's type is 'SEC'.
	 */
	public ImageModel fetchImage(long id) {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = db.query("Attachment", new String[] { "ID", "REF_ROW_ID", "TINDEX", "FILE_NAME", "FILE_DESCRIPTION", "ATTACHMENT_TYPE", "FILE_BLOB" },
				"ID =? ", new String[] { String.valueOf(id) }, null, null,
				null, null);

		ImageModel image = null;
		if (cursor.moveToFirst()) {
			do {
				image = new ImageModel(cursor.getLong(cursor.getColumnIndexOrThrow("ID")), cursor.getLong(cursor
						.getColumnIndexOrThrow("REF_ROW_ID")),
						cursor.getInt(cursor.getColumnIndexOrThrow("TINDEX")), cursor.getString(cursor
								.getColumnIndexOrThrow("FILE_NAME")), cursor.getString(cursor
								.getColumnIndexOrThrow("FILE_DESCRIPTION")), cursor.getString(cursor
								.getColumnIndexOrThrow("ATTACHMENT_TYPE")), cursor.getString(cursor
								.getColumnIndexOrThrow("FILE_BLOB")),cursor.getString(cursor.getColumnIndexOrThrow("ATTACHMENT_TYPE")).equals("SEC"));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return image;
	}

	/**
	 * Turns each row of the cursor into a JSONObject keyed by column name and closes the cursor.
	 * Values are read with getString, so numbers arrive as text: a TINDEX of 3 becomes "3". SQL
	 * NULL is written as an empty string, and a column whose put throws is logged and left out of
	 * its row.
	 */
	public JSONArray getJsonArray(Cursor cursor) {
		resultSet = new JSONArray();
		cursor.moveToFirst();

		// On an empty cursor moveToFirst leaves it after the last row, so the loop does not run
		// and an empty array is returned.
		while (cursor.isAfterLast() == false) {
			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++) {
				System.out.println("column000 " + cursor.getColumnName(i));
				System.out.println("value000 " + cursor.getString(i));
				if (cursor.getColumnName(i) != null) {

					try {
						if (cursor.getString(i) != null) {
							Log.d("TAG_NAME", cursor.getString(i));
							System.out.println("column111 " + cursor.getColumnName(i));
							System.out.println("value111 " + cursor.getString(i));
							rowObject.put(cursor.getColumnName(i), cursor.getString(i));

						} else {
							System.out.println("column222 " + cursor.getColumnName(i));
							System.out.println("value222 " + cursor.getString(i));
							rowObject.put(cursor.getColumnName(i), "");

						}

					} catch (Exception e) {
						Log.d("TAG_NAME", e.getMessage());
					}
				}
			}
			resultSet.put(rowObject);
			cursor.moveToNext();
		}
		cursor.close();
		
		Log.d("TAG_NAME", resultSet.toString());
		return resultSet;
	}

	
	/**
	 * Exports ID, COMMENTS and RISK_RATING of every section comment row, unfiltered.
	 */
	public JSONArray getSectionCommentsEntityJson() {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String selectQuery = "SELECT SEC_COMM.ID, SEC_COMM.COMMENTS, SEC_COMM.RISK_RATING FROM INSP_SEC_MainComments"
				+ " SEC_COMM ";

		Cursor cursor = db.rawQuery(selectQuery, null);

		resultSet = getJsonArray(cursor);

		return resultSet;
	}

	/**
	 * Exports ID and DESCRIPTION of every subsection row, unfiltered.
	 */
	public JSONArray getSubSectionEntityJson() {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String selectQuery = "SELECT SUB_SEC.ID, SUB_SEC.DESCRIPTION FROM INSP_SubSectionsEntity SUB_SEC ";

		Cursor cursor = db.rawQuery(selectQuery, null);

		resultSet = getJsonArray(cursor);

		return resultSet;
	}

	/**
	 * Exports attachment metadata without ID or FILE_BLOB, so the array carries file names but not
	 * the local paths.
	 */
	public JSONArray getImageEntityJson() {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String selectQuery = "SELECT IMG.TINDEX, IMG.REF_ROW_ID, IMG.FILE_NAME, IMG.FILE_DESCRIPTION, IMG.ATTACHMENT_TYPE FROM "
				+ "Attachment IMG ";

		Cursor cursor = db.rawQuery(selectQuery, null);

		resultSet = getJsonArray(cursor);

		return resultSet;
	}

	/**
	 * Exports the answer fields of every question row, unfiltered.
	 */
	public JSONArray getQuestionsEntityJson() {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String selectQuery = "SELECT QUE.ID, QUE.RISK_SCORE_ID, QUE.QUESTION_ANSWER_ID, QUE.SEVERITY_ID, QUE.COMMENT, QUE.FREE_TEXT_ANSWER FROM "
				+ "INSP_QuestionsEntity QUE ";

		Cursor cursor = db.rawQuery(selectQuery, null);

		resultSet = getJsonArray(cursor);

		return resultSet;
	}

	/**
	 * Exports every ActionDetailProcessList row with the eight listed columns.
	 */
	public JSONArray geActionDetailsProcessJson() {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String selectQuery = "SELECT ACT.ACTION_ID, ACT.ACTION_PROCESS_ID, ACT.DATE, ACT.MODIFIED_ON, ACT.ACTION_DONE_BY, ACT.ACTION_DONE_BY_ID, ACT.ALLOW_EDIT, ACT.REMARKS FROM "
				+ "ActionDetailProcessList ACT ";

		Cursor cursor = db.rawQuery(selectQuery, null);

		resultSet = getJsonArray(cursor);

		return resultSet;
	}
	
	/**
	 * Only rows whose IS_CURRENT is 'Y' are exported; on any failure the stack trace is printed
	 * and the empty array set at the start is returned.
	 */
	public JSONArray getReportListJson() {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		resultSet = new JSONArray();
		try {
			Cursor cursor = db.query("ReportList",
					new String[] { "ID", "REPORT_CODE", "REFERENCE_NO", "RAISED_ON", "NULL_REPORT", "RESULT_ID", "REPORT_SCORE_ID" },
					"IS_CURRENT =? "
							, new String[] {"Y"}, null, null, null, null);
			resultSet = getJsonArray(cursor);

		}   catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			db.close();
		}
		return resultSet;
	}


	/**
	 * Limited to rows whose RPT_ID is one of the two report IDs held by the session; a failure
	 * returns the empty array set first.
	 */
	public JSONArray getDeficiencyListJson() {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		resultSet = new JSONArray();
		try {
			Cursor cursor = db.query("DradeBex",
					new String[] { "ID", "RPT_ID", "LPI_INSPECTION_SECTION_QUESTION_ID", "SERIAL_NUMBER", "SUB_CATEGORY_LIST_ID ",
							"SEVERITY_ID", "AREA_OF_ANALYSIS_ID", "PROCEDURE_MANUAL_REFERENCE", "DESCRIPTION", "MAIN_CAUSE" },
					"RPT_ID IN (?,?) "
					, new String[]{String.valueOf(sessionManager.getInaRptID())
							, String.valueOf(sessionManager.getSviRptID())}, null, null, null, null);
			resultSet = getJsonArray(cursor);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.close();
		}
		return resultSet;
	}

	/**
	 * Same report-ID filter and failure handling as the deficiency export above.
	 */
	public JSONArray getMSCATCauseTypeListJson() {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		resultSet = new JSONArray();
		try {
			Cursor cursor = db.query("MSCATCauseTypeList",
					new String[] { "ID", "RPT_ID", "RPT_DEF_ID", "CAUSE_TYPE_ID", "CAUSE_ID", "REMARKS" },
					"RPT_ID IN (?,?) "
					, new String[]{String.valueOf(sessionManager.getInaRptID())
							, String.valueOf(sessionManager.getSviRptID())}, null, null, null, null);
			resultSet = getJsonArray(cursor);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.close();
		}
		return resultSet;
	}

	public JSONArray getABSMARCATCauseTypeListJson() {

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		resultSet = new JSONArray();
		try {

			// Sorted by ID and then SORT_ORDER; with ID first, SORT_ORDER only decides between
			// rows that share an ID.
			String orderBy = "ID" + "," +
					"SORT_ORDER";
			Cursor cursor = db.query("ABSMARCATCauseTypeList",
					new String[] { "ID", "RPT_ID", "RPT_DEF_ID", "TYPE_ID", "TYPE_REMARKS", "SORT_ORDER" },
					"RPT_ID IN (?,?) "
					, new String[]{String.valueOf(sessionManager.getInaRptID())
							, String.valueOf(sessionManager.getSviRptID())}, null, null, orderBy, null);
			resultSet = getJsonArray(cursor);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.close();
		}
		return resultSet;
	}

	/**
	 * Empties the database through the helper, sets the session's inspection ID to 0, and deletes
	 * the files directly inside the Images, Audio, HistoryImages and Import folders. With isLogin
	 * true it also deletes the entry named by the user ID under external storage; File.delete
	 * removes a directory only when it is empty.
	 */
	public void clearAllTables(boolean isLogin) {

		mDbHelper.deleteAllEntries();

		if (isLogin) {

			File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + sessionManager.getUserID());
			file.delete();

		}

		sessionManager.setInspecID(0L);

		FileUploadDownload objFile = new FileUploadDownload(mConext);
		File dir = objFile.getFile(mConext, "/VesselInspection/Images");

		// Only direct children are deleted; a subfolder that still holds files stays, since
		// File.delete fails on a non-empty directory.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
		}
		dir = objFile.getFile(mConext, "/VesselInspection/Audio");

		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
		}
		
		dir = objFile.getFile(mConext, "/VesselInspection/HistoryImages");

		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
		}
		
		dir = objFile.getFile(mConext, "/VesselInspection/Import");

		if (dir.isDirectory()) {
		    String[] children = dir.list();
		    for (int i = 0; i < children.length; i++) {
		        new File(dir, children[i]).delete();
		    }
		}
	}

	
	/**
	 * Collects entries for unmet checks: one when no 'CPG' row has a description, one for each
	 * section whose counts below come out above zero, and one for 'APH' rows without a
	 * description.
	 */
	public ArrayList<ValidationListModel> getValidationList() {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		ArrayList<ValidationListModel> Checklist = new ArrayList<ValidationListModel>();

		String selectQueries = "  SELECT REF_ROW_ID FROM Attachment   WHERE ATTACHMENT_TYPE ='CPG' AND IFNULL(FILE_DESCRIPTION,'')<>'' ";

		Cursor cursors = db.rawQuery(selectQueries, null);
		// Zero described 'CPG' rows adds the cover entry with a count of 1.
		if (cursors == null || cursors.getCount() == 0) {
			Checklist.add(new ValidationListModel(1, "Cover Page Image", "C", 1));
		}

		// Per section: EXEC_CNT counts subsections with an empty description; QUES_CNT counts
		// questions with no answer and no free text, with no matching risk row, or with no comment
		// where the risk row sets COMMENT_MANDATORY to 'Y'; NO_SEC_COMM_CNT is 1 when the section
		// comment is empty; the image columns count all attachments whose REF_ROW_ID is the
		// comment ID, and how many of those lack a description.
		String selectQuery = " select SQ.ID, SQ.DESCRIPTION, SQ.TAB_TYPE, "
				+ "COUNT(DISTINCT SUB_SEC.ID) EXEC_CNT, "
				+ "COUNT(QUES.ID) QUES_CNT, "
				+ "CASE WHEN IFNULL(SEC_COMM.COMMENTS,'')='' THEN 1 ELSE 0 END NO_SEC_COMM_CNT, "
				+ "IFNULL(SEC_IMG_TOTAL.imgTotal,0)   SEC_IMG_CNT, "
				+ "IFNULL(SEC_IMG_TOTAL.imgDescTotal,0) NO_SEC_IMG_COMM_CNT "
				+ "FROM "
				+ "INSP_SectionsEntity SQ "
				+ "LEFT JOIN INSP_SEC_MainComments SEC_COMM ON SQ.ID= SEC_COMM.INSP_REPORT_SECTION_ID  "
				+ "LEFT JOIN INSP_SubSectionsEntity SUB_SEC  ON SQ.ID= SUB_SEC.INSP_REPORT_SECTION_ID AND IFNULL(SUB_SEC.DESCRIPTION,'')='' "
				+ "LEFT JOIN (SELECT REF_ROW_ID,  COUNT(REF_ROW_ID) AS imgTotal, (COUNT(REF_ROW_ID) - "
				+ "(SUM(CASE WHEN IFNULL( FILE_DESCRIPTION,'')<>'' THEN 1 ELSE 0 END))) "
				+ "AS imgDescTotal "
				+ "FROM "
				+ "Attachment GROUP BY REF_ROW_ID) AS SEC_IMG_TOTAL ON SEC_COMM.ID=REF_ROW_ID "
				+ "LEFT JOIN  (SELECT  QUES.ID,QUES.INSP_REPORT_SECTION_ID  FROM "
				+ "INSP_QuestionsEntity QUES  "
				+ "LEFT JOIN RiskScoreEntity RISK  ON QUES.RISK_SCORE_ID = RISK.ID WHERE ( "
				+ " ((IFNULL(QUES.QUESTION_ANSWER_ID,'')='' AND IFNULL(QUES.FREE_TEXT_ANSWER,'')=''))  "
				+ "OR (IFNULL(RISK.ID,'')='')  "
				+ "OR (IFNULL(QUES.COMMENT,'')='' AND RISK.COMMENT_MANDATORY = 'Y' ) "
						+ " )) QUES ON SQ.ID= QUES.INSP_REPORT_SECTION_ID  "
				+ "where ( "
				+ " (SQ.TAB_TYPE='Q'  AND (QUES.ID IS NOT NULL OR  SEC_COMM.ID IS NOT NULL OR (IFNULL(SEC_IMG_TOTAL.imgTotal,0) != 2 OR IFNULL(SEC_IMG_TOTAL.imgDescTotal,0) != 0))  )  "
				+ "OR  (SQ.TAB_TYPE = 'T' AND SUB_SEC.INSP_REPORT_SECTION_ID IS NOT NULL ) " + " ) "
				+ "  GROUP BY SQ.ID, SQ.DESCRIPTION,SQ.TAB_TYPE ORDER BY SQ.TAB_TYPE COLLATE NOCASE DESC, SQ.SORT_ORDER COLLATE NOCASE ASC ";

		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				String tabType = cursor.getString(cursor.getColumnIndexOrThrow("TAB_TYPE"));
				int CNT = cursor.getInt(cursor.getColumnIndexOrThrow("EXEC_CNT"));
				int secCommentsTotal  = cursor.getInt(cursor.getColumnIndexOrThrow("NO_SEC_COMM_CNT"));
				int questionsTotal  = cursor.getInt(cursor.getColumnIndexOrThrow("QUES_CNT"));
				int secImgTotal = cursor.getInt(cursor.getColumnIndexOrThrow("SEC_IMG_CNT"));
				int secImgCommentsTotal = cursor.getInt(cursor.getColumnIndexOrThrow("NO_SEC_IMG_COMM_CNT"));

				// For sections that are not 'T' the count is rebuilt: empty comment plus open
				// questions, plus one more unless exactly two images are linked and all have
				// descriptions. Example: comment present, 1 open question, 3 images gives 0 + 1 +
				// 1 = 2. 'T' sections keep EXEC_CNT.
				if (!tabType.equals("T")) {
					if (secImgTotal == 2 && secImgCommentsTotal == 0) {
						CNT = secCommentsTotal + questionsTotal;
					} else {
						CNT = secCommentsTotal + questionsTotal + 1;
					}
				}

				// Sections whose count works out to 0 are left off the list.
				if (CNT > 0) {
					Checklist.add(new ValidationListModel(cursor.getInt(cursor.getColumnIndexOrThrow("ID")),
							cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION")), cursor.getString(cursor
									.getColumnIndexOrThrow("TAB_TYPE")), CNT, secCommentsTotal,questionsTotal,secImgTotal,secImgCommentsTotal));

				}

			} while (cursor.moveToNext());
		}

		// Grouped by REF_ROW_ID, so there is one row per group and only the first group's count is
		// used: groups with 2 and 3 undescribed images give an entry with count 2.
		String selectQueries1 = "  SELECT  COUNT(ID) CNT  FROM Attachment   WHERE ATTACHMENT_TYPE ='APH' AND IFNULL(FILE_DESCRIPTION,'')=''  GROUP BY REF_ROW_ID";

		Cursor cursors1 = db.rawQuery(selectQueries1, null);
		if (cursors1.moveToFirst() && cursors1.getCount() > 0) {
			Checklist.add(new ValidationListModel(1, "Additional Images", "A", cursors1.getInt(cursors1.getColumnIndexOrThrow("CNT"))));

		}
		cursors1.close();
		db.close();

		return Checklist;

	}

	/**
	 * Resizes and inserts each image, numbering TINDEX on from the current maximum. For
	 * "Additional" or "Section" the maximum is over all 'APH' rows, otherwise over the 'ATQ' rows
	 * of the first image's REF_ROW_ID; an empty list throws at get(0) before the try.
	 */
	public void insertMultipleImages(ArrayList<ImageModel> arr_images,String ModuleName) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int cnt = 0;
		
		String []parameters = getImageParameters().split(",");
		int Width = Integer.parseInt(parameters[0]);
		int Height = Integer.parseInt(parameters[1]);
		int Quality = Integer.parseInt(parameters[2]);
				
		String maxIndexQuery = "SELECT max(TINDEX) FROM Attachment WHERE ATTACHMENT_TYPE = 'ATQ' AND REF_ROW_ID = '"+arr_images.get(0).getRow_ref_id() +"'";
		
		if(ModuleName.equals("Additional") || ModuleName.equals("Section")){
			maxIndexQuery = "SELECT max(TINDEX) FROM Attachment WHERE ATTACHMENT_TYPE = 'APH'";
		}
		Cursor cursor = db.rawQuery(maxIndexQuery, null);
		// MAX over no rows is NULL, which getInt reads as 0, so numbering then starts at 1.
		if (cursor.moveToFirst()) 
			cnt = cursor.getInt(0);
		cursor.close();
		

		try {
			for (int tempIndex = 0; tempIndex < arr_images.size(); tempIndex++) {
				// cnt advances before use: with a maximum of 4, three images get TINDEX 5, 6 and
				// 7.
				cnt++;
				// the stored path is replaced by the resized copy
				arr_images.get(tempIndex).setFile_path(fileUpload.decodeBitmapFromPathResize(arr_images.get(tempIndex).getFile_path(),Width,Height,Quality));
				
				
				ContentValues Values = new ContentValues();

				Values.put("REF_ROW_ID", arr_images.get(tempIndex).getRow_ref_id());
				Values.put("TINDEX", cnt);
				Values.put("FILE_NAME", arr_images.get(tempIndex).getFile_name());
				Values.put("FILE_DESCRIPTION", arr_images.get(tempIndex).getFile_desc());
				// The type comes from each model, whatever the module name chose for the maximum.
				Values.put("ATTACHMENT_TYPE", arr_images.get(tempIndex).getAttach_type());
				// The path written is the resized one set on the model above, and the caller's
				// list keeps that change after the call.
				Values.put("FILE_BLOB", arr_images.get(tempIndex).getFile_path());
				db.insert("Attachment", "", Values);

			}

		} catch (Exception e) {
			// A failure stops the loop; rows inserted before it stay, since no transaction wraps
			// the inserts.
			System.out.println(e.getMessage());

		} finally {
			db.close();
		}

	}

	/**
	 * Deletes each listed row and its file, then renumbers through updateIndex with the REF_ROW_ID
	 * of the last image whose index is above 0. The do-while reads element 0 before checking the
	 * size, so an empty list throws inside the try and nothing is deleted.
	 */
	public void deleteMultipleImages(ArrayList<ImageModel> arr_images) {
		SQLiteDatabase db =  mDbHelper.getWritableDatabase();
		int tempindex = 0;
		long rowRefId=0;
		
		try {
			do {

				if(arr_images.get(tempindex).getIndex()>0){
					rowRefId= arr_images.get(tempindex).getRow_ref_id();
				}
				db.execSQL(" DELETE FROM Attachment WHERE ID = " + arr_images.get(tempindex).getId());
				File file = new File(arr_images.get(tempindex).getFile_path());
				file.delete();
				tempindex++;
			} while (tempindex < arr_images.size());
			
			// When no listed image had an index above 0, rowRefId stays 0 and no renumbering runs.
			if(rowRefId>0){
				updateIndex(rowRefId);
			}		
			
		} catch (Exception e) {
			
		} finally {
			db.close();
		}

	}
	
	/**
	 * Removes only the files; the Attachment rows stay in place.
	 */
	public void deleteMultipleImagesFromPath(ArrayList<ImageModel> arr_images) {
		
		for (int tempIndex = 0; tempIndex < arr_images.size(); tempIndex++) {
			File file = new File(arr_images.get(tempIndex).getFile_path());
			file.delete();
		}

	}
	
	public void deleteImageFromPath(String path) {
		File file = new File(path);
		file.delete();
	}

	/**
	 * Replaces all Attachment rows with the "Attachment" array of the JSON, storing for each a
	 * path under the local Images folder built from its FILE_NAME. An entry whose path resolves
	 * outside that folder, such as a FILE_NAME of "../x.jpg", is skipped and gets no row.
	 */
	public void insertAttachmentEntity(JSONObject json) {
		
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		FileUploadDownload objFile = new FileUploadDownload(mConext);
		File imagesDir = objFile.getFile(mConext, "/VesselInspection/Images");
		// The delete runs before the try, so an exception part way through leaves only the rows
		// inserted so far.
		db.execSQL(" Delete from  Attachment");

		try {

			if (!json.get("Attachment").equals(null)) {
				JSONArray jsonArray = json.getJSONArray("Attachment");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject c = jsonArray.getJSONObject(i);
					ContentValues Values = new ContentValues();

					String path = objFile.getPath(mConext, "/VesselInspection/Images/" + c.getString("FILE_NAME").toString());
					if (!isInsideFolder(imagesDir, path)) {
						continue;
					}

					// IDs from the JSON are stored as given, so REF_ROW_ID values in other rows
					// keep pointing at the same attachments.
					Values.put("ID", c.getString("ID").toString());
					Values.put("REF_ROW_ID", c.getString("REF_ROW_ID").toString());
					Values.put("TINDEX", c.getString("TINDEX").toString());
					Values.put("ORG_FILE_NAME", c.getString("ORG_FILE_NAME").toString());
					Values.put("FILE_NAME", c.getString("FILE_NAME").toString());
					Values.put("FILE_DESCRIPTION", c.getString("FILE_DESCRIPTION").toString());
					Values.put("ATTACHMENT_TYPE", c.getString("ATTACHMENT_TYPE").toString());
					Values.put("FILE_BLOB", path);

					db.insert("Attachment", "", Values);

				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and requires a separator
	 * after the base, so a sibling such as Images2 or the base itself does not match. Example:
	 * /a/Images/../x.jpg resolves to /a/x.jpg, which fails. An IOException while resolving gives
	 * false.
	 */
	private boolean isInsideFolder(File baseDir, String path) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * For each section ID, deletes the clips and images tied to it, its history rows, questions
	 * and comments, and finally the section row. The clip deletes find their targets through
	 * Attachment, question and comment rows, so they have to run before those rows are deleted.
	 */
	public void deleteSectionData(ArrayList<Integer> sectionIds) {

		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		if (!sectionIds.equals(null)) {
			for (int i = 0; i < sectionIds.size(); i++) {
				int section_id = sectionIds.get(i);

				// section Images Audios
				db.execSQL(" Delete from AudioAttachment WHERE REF_ROW_ID IN (SELECT ID FROM Attachment WHERE ATTACHMENT_TYPE = 'SEC' AND REF_ROW_ID IN (SELECT ID FROM INSP_SEC_MainComments"
						+ " WHERE INSP_REPORT_SECTION_ID = ?)) AND ATTACHMENT_TYPE = 'IMG'", new Object[] { section_id });
				// Runs after the 'IMG' clip delete above, which locates its clips through these
				// same 'SEC' attachment rows.
				db.execSQL(" Delete from Attachment WHERE REF_ROW_ID IN (SELECT ID FROM INSP_SEC_MainComments"
						+ " WHERE INSP_REPORT_SECTION_ID = ?) AND ATTACHMENT_TYPE = 'SEC'", new Object[] { section_id });



				// section questions images audios
				db.execSQL(" Delete from AudioAttachment WHERE REF_ROW_ID IN (SELECT QUESTION_ID FROM INSP_QuestionsEntity WHERE "
						+ "INSP_REPORT_SECTION_ID = ?) AND ATTACHMENT_TYPE = 'QNS'", new Object[] { section_id });
				// Question clips are matched through QUESTION_ID, section clips through the
				// comment ID; both lookups need the rows deleted further down.
				db.execSQL(" Delete from AudioAttachment WHERE REF_ROW_ID IN (SELECT ID FROM INSP_SEC_MainComments WHERE "
						+ "INSP_REPORT_SECTION_ID = ?) AND ATTACHMENT_TYPE = 'SEC'", new Object[] { section_id });

				// section history information
				db.execSQL(" Delete from HistorySecImages WHERE SECTION_ID = " + section_id);
				// History rows are keyed by the section ID directly, so their order among the
				// deletes does not matter.
				db.execSQL(" Delete from INSP_QUS_HistoryEntity WHERE INSP_REPORT_SECTION_ID = " + section_id);
				db.execSQL(" Delete from INSP_SEC_HistoryEntity WHERE INSP_REPORT_SECTION_ID = " + section_id);


				// Questions and comments go only after every subquery above that reads them, and
				// before the section row itself.
				db.execSQL(" Delete from INSP_QuestionsEntity WHERE INSP_REPORT_SECTION_ID = " + section_id);
				db.execSQL(" Delete from INSP_SEC_MainComments WHERE INSP_REPORT_SECTION_ID = " + section_id);
				db.execSQL(" Delete from INSP_SectionsEntity WHERE ID = " + section_id);




			}

			db.close();
		}
	}
		
	/**
	 * Renumbers every 'APH' row 1, 2, 3 in query order across all inspections, as updateIndex does
	 * for 'SEC'. After one of three 'APH' rows becomes 'SEC', the remaining two get 1 and 2. The
	 * handle is not closed here; the callers close their own afterwards.
	 */
	public void updateAdditionalPhotosIndex()
	{
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String query = " SELECT * FROM Attachment WHERE ATTACHMENT_TYPE ='APH' ";
		int cnt = 1;
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				String updateQuery = " UPDATE Attachment SET TINDEX = " + String.valueOf(cnt) +  " WHERE ID = "+cursor.getString(cursor.getColumnIndexOrThrow("ID"));
						db.execSQL(updateQuery);
				cnt = cnt + 1;
				} while (cursor.moveToNext());
			}
		cursor.close();
		
	}
	
	public void fetchAllAttachments()
	{
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String query = " SELECT * FROM Attachment WHERE ATTACHMENT_TYPE ='ATQ' ";
		
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
					cursor.getString(cursor.getColumnIndexOrThrow("ATTACHMENT_TYPE"));
				
				} while (cursor.moveToNext());
			}
		cursor.close();
		
	}
	
	


}
