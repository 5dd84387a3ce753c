package renviVik;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalranor.inspectionreporttool.AnswerMappingModel;
import com.zalranor.inspectionreporttool.QuestionModel;
import com.zalranor.inspectionreporttool.RiskScoreModel;
import com.zalranor.inspectionreporttool.SectionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sections of the inspection with their questions, answers, risk scores and section comments:
 * the import of those tables, the reads the screens and the report use, and the writes of the
 * answers given.
 */
public class SectionsListDAO {
	dbHelper mDbHelper;
	Context mContext;

	public SectionsListDAO(Context context) {
		mDbHelper = new dbHelper(context);
		mContext = context;
	}

	// ---- import (the JSON key is the table name, the fields are its columns) ----

	public void insertAdminStructure(JSONObject json) {
		insert(json, "AdminStructureEntity", new String[] { "ID", "RECORD_TYPE", "CODE", "NAME",
				"APPLICABLE_OFFICE_VESSEL", "SORT_ORDER", "ACTIVE" });
	}

	public void insertQuestionsList(JSONObject json) {
		insert(json, "INSP_QuestionsEntity", new String[] { "ID", "QUESTION_ID", "QUESTION_SET_ID",
				"SERIAL_NUMBER", "QUESTION_STATEMENT", "QUESTION_ANSWER_TYPE_ID", "PHOTOGRAPH_REQUIRED",
				"SORT_ORDER", "BASE_QUESTION_SET_ID", "BASE_QUESTION_ID", "PARENT_QUESTION_ID",
				"RISK_SCORE_ID", "QUESTION_ANSWER_ID", "DEF_ANSWER_ID", "DEF_RISK_SCORE_ID", "COMMENT",
				"FREE_TEXT_ANSWER", "GUIDANCE_NOTE", "INSP_REPORT_SECTION_ID", "SEVERITY_ID" });
	}

	public void insertAnswers(JSONObject json) {
		insert(json, "AnswerMappingEntity", new String[] { "ID", "QUESTION_ANSWER_TYPE_ID",
				"QUESTION_ANSWER_ID" });
	}

	public void insertSubSections(JSONObject json) {
		insert(json, "INSP_SubSectionsEntity", new String[] { "ID", "INSP_REPORT_SUBSECTION_ID",
				"INSP_REPORT_SECTION_ID", "INSPECTION_ID", "NAME", "SERIAL_NUMBER", "SORT_ORDER",
				"DESCRIPTION" });
	}

	public void insertSectionsList(JSONObject json) {
		insert(json, "INSP_SectionsEntity", new String[] { "ID", "INSP_REPORT_SET_ID", "SERIAL_NUMBER",
				"DESCRIPTION", "SORT_ORDER", "APPEAR_AS_INDEX", "ACTIVE", "TAB_TYPE",
				"CRITICAL_HIS_INS_ID", "LAST_QUES_POSITIONPOSITION" });
	}

	public void insertRiskScores(JSONObject json) {
		insert(json, "RiskScoreEntity", new String[] { "ID", "CODE", "NAME", "COLOUR_CODE", "SORT_ORDER",
				"COMMENT_MANDATORY", "IS_CRITICAL_SCORE" });
	}

	public void insertSectionComments(JSONObject json) {
		insert(json, "INSP_SEC_MainComments", new String[] { "ID", "INSP_REPORT_SET_ID", "INSPECTION_ID",
				"INSP_REPORT_SECTION_ID", "COMMENTS", "RISK_RATING" });
	}

	private void insert(JSONObject json, String table, String[] columns) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try {
			ImportRows.replace(db, json, table, columns);
		} finally {
			db.close();
		}
	}

	// ---- reads ----

	/**
	 * The report sections in screen order (the "T" executive summary first, then the question
	 * sections by SORT_ORDER), each with its comment row id, rating, the colour of the risk score
	 * whose code is the rounded rating, its section image counts and "Y"/"N" completeness (by the
	 * rules of the validation list), followed by one "A" entry for the additional photos, complete
	 * when every additional photo has a description.
	 */
	public ArrayList<SectionModel> getSectionsList() {
		// getScoreList opens and closes its own handle, so it runs before db is opened below.
		Map<String, String> colours = new HashMap<>();
		for (RiskScoreModel score : getScoreList()) {
			colours.put(score.getCode(), score.getColourCode());
		}
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// A section with several comment rows appears once per row. Without a comment row,
		// SEC_COMM.ID is NULL, so NO_COMM_ROW is 1 and both image counts are 0. OPEN_QUES uses the
		// same unanswered rule as IS_ANSWERED in getQuestionList, so change the two together. The
		// descending TAB_TYPE order puts "T" first only while every other tab type sorts below it.
		String sql = "SELECT SQ.ID, SQ.DESCRIPTION, SQ.SERIAL_NUMBER, SQ.TAB_TYPE, IFNULL(SQ.CRITICAL_HIS_INS_ID,0) CRITICAL_ID, "
				+ "IFNULL(SEC_COMM.ID,0) SEC_COMM_ID, SEC_COMM.ID IS NULL NO_COMM_ROW, IFNULL(SEC_COMM.COMMENTS,'') COMMENTS, "
				+ "IFNULL(SEC_COMM.RISK_RATING,0) RISK_RATING, "
				+ "(SELECT COUNT(*) FROM INSP_QuestionsEntity QUES LEFT JOIN RiskScoreEntity RISK ON QUES.RISK_SCORE_ID = RISK.ID "
				+ " WHERE QUES.INSP_REPORT_SECTION_ID = SQ.ID AND ((IFNULL(QUES.QUESTION_ANSWER_ID,'')='' AND IFNULL(QUES.FREE_TEXT_ANSWER,'')='') "
				+ " OR RISK.ID IS NULL OR (IFNULL(QUES.COMMENT,'')='' AND RISK.COMMENT_MANDATORY = 'Y'))) OPEN_QUES, "
				+ "(SELECT COUNT(*) FROM INSP_SubSectionsEntity SUB_SEC WHERE SUB_SEC.INSP_REPORT_SECTION_ID = SQ.ID "
				+ " AND IFNULL(SUB_SEC.DESCRIPTION,'')='') OPEN_SUB, "
				+ "(SELECT COUNT(*) FROM Attachment IMG WHERE IMG.REF_ROW_ID = SEC_COMM.ID AND IMG.ATTACHMENT_TYPE='SEC') IMG_TOTAL, "
				+ "(SELECT COUNT(*) FROM Attachment IMG WHERE IMG.REF_ROW_ID = SEC_COMM.ID AND IMG.ATTACHMENT_TYPE='SEC' "
				+ " AND IFNULL(IMG.FILE_DESCRIPTION,'')='') IMG_NO_DESC "
				+ "FROM INSP_SectionsEntity SQ LEFT JOIN INSP_SEC_MainComments SEC_COMM ON SQ.ID = SEC_COMM.INSP_REPORT_SECTION_ID "
				+ "ORDER BY SQ.TAB_TYPE COLLATE NOCASE DESC, SQ.SORT_ORDER ASC";
		ArrayList<SectionModel> sections = new ArrayList<>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				String tabType = cursor.getString(cursor.getColumnIndexOrThrow("TAB_TYPE"));
				double rating = cursor.getDouble(cursor.getColumnIndexOrThrow("RISK_RATING"));
				int imgTotal = cursor.getInt(cursor.getColumnIndexOrThrow("IMG_TOTAL"));
				int imgNoDesc = cursor.getInt(cursor.getColumnIndexOrThrow("IMG_NO_DESC"));
				boolean complete;
				// An executive summary section counts only its sub-sections that have no
				// description.
				if ("T".equals(tabType)) {
					complete = cursor.getInt(cursor.getColumnIndexOrThrow("OPEN_SUB")) == 0;
				} else {
					// A question section is complete only with no open question, a comment row
					// with non-empty comments, exactly two section images and a description on
					// each. IFNULL keeps COMMENTS from being null here.
					complete = cursor.getInt(cursor.getColumnIndexOrThrow("OPEN_QUES")) == 0
							&& cursor.getInt(cursor.getColumnIndexOrThrow("NO_COMM_ROW")) == 0
							&& !cursor.getString(cursor.getColumnIndexOrThrow("COMMENTS")).isEmpty()
							&& imgTotal == 2 && imgNoDesc == 0;
				}
				SectionModel section = new SectionModel(cursor.getLong(cursor.getColumnIndexOrThrow("SEC_COMM_ID")),
						cursor.getInt(cursor.getColumnIndexOrThrow("ID")),
						cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION")),
						cursor.getString(cursor.getColumnIndexOrThrow("SERIAL_NUMBER")), tabType,
						cursor.getLong(cursor.getColumnIndexOrThrow("CRITICAL_ID")), rating,
						colours.get(String.valueOf(Math.round(rating))), complete ? "Y" : "N");
				section.setImgTotal(String.valueOf(imgTotal));
				section.setImgDescTotal(String.valueOf(imgNoDesc));
				sections.add(section);
			}
		} finally {
			cursor.close();
		}
		// COUNT(*) always returns one row. With no additional photos at all, the entry counts as
		// complete.
		Cursor aph = db.rawQuery("SELECT COUNT(*) FROM Attachment WHERE ATTACHMENT_TYPE='APH' AND IFNULL(FILE_DESCRIPTION,'')=''", null);
		try {
			aph.moveToFirst();
			SectionModel additional = new SectionModel("A");
			additional.setIsComplete(aph.getInt(0) == 0 ? "Y" : "N");
			sections.add(additional);
		} finally {
			aph.close();
			db.close();
		}
		return sections;
	}

	/**
	 * One section with its comment row: id, description, comment row id, comments, rating and the
	 * last question position. The model writes its comments and rating back through this DAO.
	 */
	public SectionModel getSectionDetails(String sectionId) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String sql = "SELECT SQ.ID, SQ.DESCRIPTION, IFNULL(SQ.LAST_QUES_POSITIONPOSITION,0) LAST_POS, "
				+ "IFNULL(SEC_COMM.ID,0) SEC_COMM_ID, SEC_COMM.COMMENTS, IFNULL(SEC_COMM.RISK_RATING,0) RISK_RATING "
				+ "FROM INSP_SectionsEntity SQ LEFT JOIN INSP_SEC_MainComments SEC_COMM ON SQ.ID = SEC_COMM.INSP_REPORT_SECTION_ID "
				+ "WHERE SQ.ID = ?";
		SectionModel section = null;
		Cursor cursor = db.rawQuery(sql, new String[] { sectionId });
		try {
			if (cursor.moveToFirst()) {
				// COMMENTS is null when there is no comment row. RISK_RATING is read as a long, so
				// a stored 2.7 comes back as 2 here, while getSectionsList reads 2.7.
				section = new SectionModel(mContext, cursor.getInt(cursor.getColumnIndexOrThrow("ID")),
						cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION")),
						cursor.getLong(cursor.getColumnIndexOrThrow("SEC_COMM_ID")),
						cursor.getString(cursor.getColumnIndexOrThrow("COMMENTS")),
						cursor.getLong(cursor.getColumnIndexOrThrow("RISK_RATING")),
						cursor.getInt(cursor.getColumnIndexOrThrow("LAST_POS")));
			}
		} finally {
			cursor.close();
			db.close();
		}
		return section;
	}

	/**
	 * The section's questions in SORT_ORDER, each with its answer, score, severity, comment,
	 * free text, guidance note ("" when none), defaults, serial number, score code and colour,
	 * critical flag and "Y"/"N" answered state (answered or free text given, scored, and commented
	 * when the score requires it). The models write their answers back through the DAOs.
	 */
	public ArrayList<QuestionModel> getQuestionList(String sectionId) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// QUES.* is read by column name below, so renaming a table column means renaming the
		// lookup too. IS_CRITICAL is 'N' when the question has no matching score.
		String sql = "SELECT QUES.*, RISK.CODE RISK_CODE, RISK.COLOUR_CODE, IFNULL(RISK.IS_CRITICAL_SCORE,'N') IS_CRITICAL, "
				+ "CASE WHEN (IFNULL(QUES.QUESTION_ANSWER_ID,'')='' AND IFNULL(QUES.FREE_TEXT_ANSWER,'')='') OR RISK.ID IS NULL "
				+ " OR (IFNULL(QUES.COMMENT,'')='' AND RISK.COMMENT_MANDATORY = 'Y') THEN 'N' ELSE 'Y' END IS_ANSWERED "
				+ "FROM INSP_QuestionsEntity QUES LEFT JOIN RiskScoreEntity RISK ON QUES.RISK_SCORE_ID = RISK.ID "
				+ "WHERE QUES.INSP_REPORT_SECTION_ID = ? ORDER BY QUES.SORT_ORDER";
		ArrayList<QuestionModel> questions = new ArrayList<>();
		Cursor cursor = db.rawQuery(sql, new String[] { sectionId });
		try {
			while (cursor.moveToNext()) {
				// The imported values may be held as text, so intOrNull parses them. A null or
				// unparsable value gives null, which severity and serial number turn into 0.
				Integer severity = intOrNull(cursor, "SEVERITY_ID");
				QuestionModel question = new QuestionModel(mContext, cursor.getLong(cursor.getColumnIndexOrThrow("ID")),
						cursor.getLong(cursor.getColumnIndexOrThrow("QUESTION_ID")),
						cursor.getString(cursor.getColumnIndexOrThrow("QUESTION_STATEMENT")),
						intOrNull(cursor, "QUESTION_ANSWER_TYPE_ID"), intOrNull(cursor, "SORT_ORDER"),
						intOrNull(cursor, "INSP_REPORT_SECTION_ID"), intOrNull(cursor, "QUESTION_ANSWER_ID"),
						intOrNull(cursor, "RISK_SCORE_ID"),
						cursor.getString(cursor.getColumnIndexOrThrow("COMMENT")),
						cursor.getString(cursor.getColumnIndexOrThrow("FREE_TEXT_ANSWER")),
						nonNull(cursor.getString(cursor.getColumnIndexOrThrow("GUIDANCE_NOTE"))),
						intOrNull(cursor, "DEF_ANSWER_ID"), intOrNull(cursor, "DEF_RISK_SCORE_ID"),
						severity == null ? 0 : severity,
						cursor.getString(cursor.getColumnIndexOrThrow("IS_ANSWERED")));
				Integer serial = intOrNull(cursor, "SERIAL_NUMBER");
				question.setSerialNum(serial == null ? 0 : serial);
				question.setQuestionSetId(intOrNull(cursor, "QUESTION_SET_ID"));
				question.setPhotoReq(cursor.getString(cursor.getColumnIndexOrThrow("PHOTOGRAPH_REQUIRED")));
				question.setRiskScorecode(cursor.getString(cursor.getColumnIndexOrThrow("RISK_CODE")));
				question.setColorCode(cursor.getString(cursor.getColumnIndexOrThrow("COLOUR_CODE")));
				question.setIsCriticalScore("Y".equals(cursor.getString(cursor.getColumnIndexOrThrow("IS_CRITICAL"))), false);
				questions.add(question);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return questions;
	}

	/**
	 * The section's questions for the report, in SORT_ORDER: statement, answer (the free text when
	 * given, else the chosen answer's name), comment (null when empty), score code and colour.
	 */
	public ArrayList<QuestionModel> getpdfSectionQuestionList(String sectionId) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String sql = "SELECT QUES.QUESTION_ID, QUES.QUESTION_STATEMENT, QUES.FREE_TEXT_ANSWER, NULLIF(QUES.COMMENT,'') COMMENT, "
				+ "RISK.CODE, RISK.COLOUR_CODE, CASE WHEN IFNULL(QUES.FREE_TEXT_ANSWER,'')<>'' THEN QUES.FREE_TEXT_ANSWER ELSE ADM.NAME END ANS_DESC "
				+ "FROM INSP_QuestionsEntity QUES LEFT JOIN RiskScoreEntity RISK ON QUES.RISK_SCORE_ID = RISK.ID "
				+ "LEFT JOIN AdminStructureEntity ADM ON QUES.QUESTION_ANSWER_ID = ADM.ID "
				+ "WHERE QUES.INSP_REPORT_SECTION_ID = ? ORDER BY QUES.SORT_ORDER";
		ArrayList<QuestionModel> questions = new ArrayList<>();
		Cursor cursor = db.rawQuery(sql, new String[] { sectionId });
		try {
			while (cursor.moveToNext()) {
				// Columns 0 to 6 are in the same order as the QuestionModel built in
				// HistoryDAO.getQuesHistory.
				questions.add(new QuestionModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
			}
		} finally {
			cursor.close();
			db.close();
		}
		return questions;
	}

	/** The risk scores in SORT_ORDER. */
	public ArrayList<RiskScoreModel> getScoreList() {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		ArrayList<RiskScoreModel> scores = new ArrayList<>();
		Cursor cursor = db.rawQuery("SELECT ID, CODE, COLOUR_CODE, NAME, COMMENT_MANDATORY, SORT_ORDER, IS_CRITICAL_SCORE "
				+ "FROM RiskScoreEntity ORDER BY SORT_ORDER", null);
		try {
			while (cursor.moveToNext()) {
				scores.add(new RiskScoreModel(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6)));
			}
		} finally {
			cursor.close();
			db.close();
		}
		return scores;
	}

	/**
	 * The answers the question may take (those mapped to its answer type), each with its id, code
	 * and name, in the answers' SORT_ORDER.
	 */
	public List<AnswerMappingModel> getAnswerList(String sectionId, String questionId) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// With the inner joins, a question that has no answer type or no mapped answers gives an
		// empty list. Several questions with this QUESTION_ID in the section repeat each answer.
		String sql = "SELECT ADM.ID, ADM.CODE, ADM.NAME FROM INSP_QuestionsEntity QUES "
				+ "INNER JOIN AnswerMappingEntity MAP ON MAP.QUESTION_ANSWER_TYPE_ID = QUES.QUESTION_ANSWER_TYPE_ID "
				+ "INNER JOIN AdminStructureEntity ADM ON ADM.ID = MAP.QUESTION_ANSWER_ID "
				+ "WHERE QUES.INSP_REPORT_SECTION_ID = ? AND QUES.QUESTION_ID = ? ORDER BY ADM.SORT_ORDER, ADM.ID";
		List<AnswerMappingModel> answers = new ArrayList<>();
		Cursor cursor = db.rawQuery(sql, new String[] { sectionId, questionId });
		try {
			while (cursor.moveToNext()) {
				answers.add(new AnswerMappingModel(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
			}
		} finally {
			cursor.close();
			db.close();
		}
		return answers;
	}

	// ---- writes ----

	/**
	 * Stores one answer detail. For a question (sectionId, questionId = QUESTION_ID) the key names
	 * the column: "ANS_ID" the answer, "ANS_FREE" the free text, "RISK_SCORE" the risk score,
	 * "SEVERITY" the severity, "QUES_COMM" the comment. For a section the fourth argument is its
	 * comment row id: "SEC_COMM" stores the section's comments, "SEC_SCORE" its rating. The value
	 * is stored as given. An unknown key throws IllegalArgumentException.
	 */
	public void updateQuestionAnsDetails(String key, String value, String sectionId, String questionId) {
		String table = "INSP_QuestionsEntity";
		String column;
		String where = "INSP_REPORT_SECTION_ID = ? AND QUESTION_ID = ?";
		String[] args = new String[] { sectionId, questionId };
		// The key is checked before the database is opened, so an unknown key throws without
		// touching it.
		switch (key) {
			case "ANS_ID":
				column = "QUESTION_ANSWER_ID";
				break;
			case "ANS_FREE":
				column = "FREE_TEXT_ANSWER";
				break;
			case "RISK_SCORE":
				column = "RISK_SCORE_ID";
				break;
			case "SEVERITY":
				column = "SEVERITY_ID";
				break;
			case "QUES_COMM":
				column = "COMMENT";
				break;
			case "SEC_COMM":
			case "SEC_SCORE":
				table = "INSP_SEC_MainComments";
				column = key.equals("SEC_COMM") ? "COMMENTS" : "RISK_RATING";
				where = "ID = ?";
				// For section keys the fourth argument is the comment row id, and sectionId is not
				// used.
				args = new String[] { questionId };
				break;
			default:
				throw new IllegalArgumentException("Unknown answer detail: " + key);
		}
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(column, value);
			// A null value stores NULL. When no row matches, nothing is written; this never
			// inserts.
			db.update(table, values, where, args);
		} finally {
			db.close();
		}
	}

	/**
	 * For example, " 12 " gives 12, while "12.0", "abc" or a number beyond the int range gives
	 * null.
	 */
	private static Integer intOrNull(Cursor cursor, String column) {
		int index = cursor.getColumnIndexOrThrow(column);
		if (cursor.isNull(index)) {
			return null;
		}
		try {
			return Integer.valueOf(cursor.getString(index).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String nonNull(String text) {
		return text == null ? "" : text;
	}
}
