/*
 * Builds and manages the app's local SQLite schema for inspection reports on top of Android's
 * SQLiteOpenHelper, keeping one CREATE TABLE string per table and running them all from onCreate.
 * The framework picks onCreate, onUpgrade or onDowngrade on the first getWritableDatabase or
 * getReadableDatabase call by comparing the version stored in the file with DATABASE_VERSION. Both
 * version-change paths drop every table and rebuild through onCreate, so any change of version
 * discards all stored rows. deleteAllEntries empties every table while keeping the schema. No
 * table declares REFERENCES, so links such as INSP_REPORT_SET_ID or INSPECTION_ID are plain
 * integers that only the calling code keeps consistent.
 */
package renviVik;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds no instance state beyond what SQLiteOpenHelper keeps, so every caller that builds one with
 * the same Context name shares the same database file.
 */
public class dbHelper extends SQLiteOpenHelper {
    /**
     * File name under the app's database directory; changing it makes the helper open a fresh,
     * empty file rather than migrate the old one.
     */
    public static final String DATABASE_NAME = "BSMInspectionReport.db";
    /**
     * Stored in the file as its schema version; raising it sends existing installs through
     * onUpgrade, lowering it through onDowngrade, and both wipe every table.
     */
    public static final int DATABASE_VERSION = 2;
    /**
     * Same statement deleteAllEntries runs first, exposed publicly so other code can clear only
     * the inspection list.
     */
    public static final String SQL_DELETE_INSP_LIST = " Delete from  InspectionListEntity";

    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Plain INTEGER PRIMARY KEY makes ID an alias of the rowid, so inserts can supply the server's
     * ID or leave it null and let SQLite assign one past the current maximum.
     */
    private static final String SQL_CREATE_INSP_TABLE =
            " CREATE TABLE InspectionListEntity (ID INTEGER PRIMARY KEY ,INSP_REPORT_SET_ID INTEGER ,VESSEL_OBJECT_ID INTEGER ,INSPECTION_TITLE TEXT,VSL_CODE TEXT,ROLE TEXT,REPORT_SET_TITLE TEXT,INSPECTION_COMMENCED TEXT,INSPECTION_COMPLETED TEXT,VESSEL_NAME TEXT,INSPECTION_PLACE TEXT,FILE_SIZE TEXT,Timestamp TEXT )";

    private static final String SQL_CREATE_SECTION_TABLE =
            " CREATE TABLE INSP_SectionsEntity (ID INTEGER PRIMARY KEY ,INSP_REPORT_SET_ID INTEGER ,SERIAL_NUMBER TEXT,DESCRIPTION TEXT,SORT_ORDER INTEGER ,APPEAR_AS_INDEX TEXT,ACTIVE TEXT,TAB_TYPE TEXT,CRITICAL_HIS_INS_ID INTEGER ,LAST_QUES_POSITIONPOSITION INTEGER  )";

    private static final String SQL_CREATE_QUESTIONS_TABLE =
            " CREATE TABLE INSP_QuestionsEntity (ID INTEGER PRIMARY KEY ,QUESTION_ID INTEGER ,QUESTION_SET_ID INTEGER ,SERIAL_NUMBER TEXT,QUESTION_STATEMENT TEXT,QUESTION_ANSWER_TYPE_ID INTEGER ,PHOTOGRAPH_REQUIRED TEXT,SORT_ORDER INTEGER ,BASE_QUESTION_SET_ID INTEGER ,BASE_QUESTION_ID INTEGER ,PARENT_QUESTION_ID INTEGER ,RISK_SCORE_ID INTEGER ,QUESTION_ANSWER_ID INTEGER ,DEF_ANSWER_ID INTEGER ,DEF_RISK_SCORE_ID INTEGER ,COMMENT TEXT,FREE_TEXT_ANSWER TEXT,GUIDANCE_NOTE TEXT,INSP_REPORT_SECTION_ID INTEGER ,SEVERITY_ID INTEGER  )";

    private static final String SQL_CREATE_ANSWER_MAPPING_TABLE =
            " CREATE TABLE AnswerMappingEntity (ID INTEGER PRIMARY KEY ,QUESTION_ANSWER_TYPE_ID INTEGER ,QUESTION_ANSWER_ID INTEGER  )";

    private static final String SQL_CREATE_POSITION_TABLE =
            " CREATE TABLE Position (ID INTEGER PRIMARY KEY ,RANK_LEVEL INTEGER ,CODE TEXT,NAME TEXT,ACTIVE TEXT)";

    private static final String SQL_CREATE_POSITION_COVERED_BY_TABLE =
            " CREATE TABLE Position_Covered_By (ID INTEGER PRIMARY KEY ,CODE TEXT,NAME TEXT,ACTIVE TEXT,RANK_ID INTEGER )";

    private static final String SQL_CREATE_RISK_SCORE_TABLE =
            " CREATE TABLE RiskScoreEntity (ID INTEGER PRIMARY KEY ,CODE TEXT,NAME TEXT,COLOUR_CODE TEXT,SORT_ORDER INTEGER ,COMMENT_MANDATORY TEXT,IS_CRITICAL_SCORE TEXT )";

    private static final String SQL_CREATE_ADMIN_STRUCTURE_TABLE =
            " CREATE TABLE AdminStructureEntity (ID INTEGER PRIMARY KEY ,RECORD_TYPE TEXT,CODE TEXT,NAME TEXT,APPLICABLE_OFFICE_VESSEL TEXT,SORT_ORDER INTEGER ,ACTIVE TEXT )";

    private static final String SQL_CREATE_COMMENTS_TABLE =
            " CREATE TABLE INSP_SEC_MainComments (ID INTEGER PRIMARY KEY ,INSP_REPORT_SET_ID INTEGER ,INSPECTION_ID INTEGER ,INSP_REPORT_SECTION_ID INTEGER ,COMMENTS TEXT,RISK_RATING INTEGER  )";

    private static final String SQL_CREATE_SUBSECTIONS_TABLE =
            " CREATE TABLE INSP_SubSectionsEntity (ID INTEGER PRIMARY KEY ,INSP_REPORT_SUBSECTION_ID INTEGER ,INSP_REPORT_SECTION_ID INTEGER ,INSPECTION_ID INTEGER ,NAME TEXT,SERIAL_NUMBER TEXT,SORT_ORDER INTEGER ,DESCRIPTION TEXT )";

    /**
     * AUTOINCREMENT here means IDs are never reused, and DELETE in deleteAllEntries does not reset
     * the counter, so IDs keep growing after a clear until the table is dropped.
     */
    private static final String SQL_CREATE_AUDIO_TABLE =
            " CREATE TABLE AudioAttachment (ID INTEGER PRIMARY KEY AUTOINCREMENT,REF_ROW_ID INTEGER ,TINDEX INTEGER ,FILE_DESCRIPTION INTEGER ,ATTACHMENT_TYPE TEXT,FILE_NAME TEXT,FILE_DATE TEXT,FILE_LOCATION TEXT,DURATION TEXT )";

    private static final String SQL_CREATE_IMAGE_TABLE =
            " CREATE TABLE Attachment (ID INTEGER PRIMARY KEY ,REF_ROW_ID INTEGER ,TINDEX INTEGER ,ORG_FILE_NAME TEXT,FILE_NAME TEXT,FILE_DESCRIPTION TEXT,ATTACHMENT_TYPE TEXT,MODIFIED_DATE TEXT,FILE_BLOB TEXT )";

    /**
     * SQLite gives a declared type containing TEXT text affinity, so the NAME and VALUE columns
     * store values as text.
     */
    private static final String SQL_CREATE_PARAMETERS_TABLE =
            " CREATE TABLE ParametersEntity (ID INTEGER PRIMARY KEY ,NAME TEXT_TYPE ,VALUE TEXT_TYPE  )";

    private static final String SQL_CREATE_INSPECTION_HISTORY_TABLE =
            " CREATE TABLE INSP_HistoryEntity (ID INTEGER PRIMARY KEY ,INSPECTED_BY TEXT,INSPECTED_PORT TEXT,INSPECTION_TITLE TEXT,INSP_REPORT_SET_ID INTEGER ,REPORT_SET_TITLE TEXT,INSPECTION_COMMENCED TEXT,INSPECTION_COMPLETED TEXT,ROLE TEXT,REPORT_SCORE INTEGER  )";

    private static final String SQL_CREATE_INSPECTION_SECTION_HISTORY_TABLE =
            " CREATE TABLE INSP_SEC_HistoryEntity (ID INTEGER PRIMARY KEY AUTOINCREMENT ,INSPECTION_ID INTEGER ,INSP_REPORT_SECTION_ID INTEGER ,SECTION_COMMENTS TEXT,RISK_RATING INTEGER  )";

    /**
     * Declares no primary key, so rows are identified only by the hidden rowid and identical rows
     * can be inserted more than once.
     */
    private static final String SQL_CREATE_INSPECTION_SUB_SECTION_HISTORY_TABLE =
            " CREATE TABLE INSP_SUB_SEC_HistoryEntity (INSPECTION_ID INTEGER ,INSP_REPORT_SECTION_ID INTEGER ,NAME TEXT,SERIAL_NUMBER TEXT,SORT_ORDER INTEGER ,DESCRIPTION TEXT )";

    private static final String SQL_CREATE_QUESTION_HISTORY_TABLE =
            " CREATE TABLE INSP_QUS_HistoryEntity (ID INTEGER PRIMARY KEY AUTOINCREMENT ,QUESTION_ID INTEGER ,INSPECTION_ID INTEGER ,INSP_REPORT_SECTION_ID INTEGER ,QUESTION_STATEMENT TEXT_TYPE ,RISK_SCORE_ID INTEGER ,COMMENT INTEGER ,FREE_TEXT_ANSWER TEXT,QUESTION_ANSWER_ID INTEGER  )";

    private static final String SQL_CREATE_SECTION_HISTORY_IMAGES_TABLE =
            " CREATE TABLE HistorySecImages (ID INTEGER PRIMARY KEY ,INSPECTION_ID INTEGER ,SECTION_ID INTEGER ,T_INDEX INTEGER ,FILE_NAME TEXT,FILE_BLOB TEXT )";

    private static final String SQL_CREATE_SUB_CATEGORY_TABLE =
            " CREATE TABLE SubCategoryList (ID INTEGER PRIMARY KEY ,CODE TEXT,NAME TEXT,RPT_CODE TEXT )";

    private static final String SQL_CREATE_DEFICIENCY_LIST_TABLE =
            " CREATE TABLE DradeBex (ID INTEGER PRIMARY KEY ,RPT_ID INTEGER ,SERIAL_NUMBER INTEGER ,LPI_INSPECTION_SECTION_QUESTION_ID INTEGER ,QUESTION_STANDARD INTEGER ,QUESTION_STATEMENT TEXT,DESCRIPTION TEXT,QUESTION_ANSWER_ID INTEGER ,FREE_TEXT_ANSWER TEXT,RISK_SCORE_ID INTEGER ,SEVERITY_ID INTEGER ,FINAL_DUE_ON TEXT,STATUS_ID INTEGER ,SUB_CATEGORY_LIST_ID  INTEGER ,SUB_CATEGORY_LIST_NAME TEXT,AREA_OF_ANALYSIS_ID INTEGER ,PROCEDURE_MANUAL_REFERENCE TEXT,MAIN_CAUSE TEXT,INSP_REPORT_SECTION_ID INTEGER  )";

    private static final String SQL_CREATE_REPORT_LIST_TABLE =
            " CREATE TABLE ReportList (ID INTEGER PRIMARY KEY ,REPORT_CODE TEXT,REFERENCE_NO TEXT,RAISED_ON TEXT,RAISED_BY INTEGER ,ROOT_CAUSE_TYPE_ID INTEGER ,NULL_REPORT TEXT,RESULT_ID INTEGER ,REPORT_SCORE_ID INTEGER ,IS_CURRENT TEXT )";

    private static final String SQL_CREATE_MSCAT_ROOT_CAUSE_LIST_TABLE =
            " CREATE TABLE MSCATCauseTypeList (ID INTEGER PRIMARY KEY ,RPT_ID INTEGER ,RPT_DEF_ID INTEGER ,CAUSE_TYPE_ID INTEGER ,CAUSE_ID INTEGER ,REMARKS TEXT )";

    private static final String SQL_CREATE_MSCAT_CAUSES_LIST_TABLE =
            " CREATE TABLE MSCATCausesList (ID INTEGER PRIMARY KEY ,MSCAT_CAUSE_TYPE_ID INTEGER ,CODE TEXT,NAME TEXT )";

    /**
     * PKEY is the generated key while ID is an ordinary column, so several rows may carry the same
     * ID.
     */
    private static final String SQL_CREATE_ABSMARCAT_CAUSE_TYPE_LIST_TABLE =
            " CREATE TABLE ABSMARCATCauseTypeList (PKEY INTEGER PRIMARY KEY AUTOINCREMENT,ID INTEGER ,RPT_ID INTEGER ,RPT_DEF_ID INTEGER ,TYPE_ID INTEGER ,TYPE_REMARKS TEXT,SORT_ORDER INTEGER  )";

    private static final String SQL_CREATE_ABSMARCAT_CAUSES_LIST_TABLE =
            " CREATE TABLE ABSMARCATCausesList (ID INTEGER PRIMARY KEY ,PARENT_ID INTEGER ,CODE TEXT,NAME TEXT,TREE_NODE_LEVEL INTEGER  )";

    private static final String SQL_CREATE_ACTION_DETAILS_LIST_TABLE =
            " CREATE TABLE ActionDetailsList (ID INTEGER PRIMARY KEY ,RPT_ID INTEGER ,RPT_DEF_ID INTEGER ,ACTION_TYPE_ID INTEGER ,ACTION_DESCRIPTION TEXT,RANK_NAME TEXT,CREW_NAME TEXT,VESSEL_RESPONSIBLE_RANK_ID INTEGER ,VESSEL_RESPONSIBLE_CREW_ID INTEGER ,STATUS TEXT,POSTPONED_TO_DRYDOCK TEXT )";

    /**
     * PKEY_ID is generated, so ACTION_ID is what ties each process row to an ActionDetailsList
     * row, by value only.
     */
    private static final String SQL_CREATE_ACTION_DETAIL_PROCESS_LIST_TABLE =
            " CREATE TABLE ActionDetailProcessList (PKEY_ID INTEGER PRIMARY KEY AUTOINCREMENT,ACTION_ID INTEGER ,MODIFIED_ON TEXT,ACTION_DONE_BY TEXT,ACTION_DONE_BY_ID INTEGER ,ACTION_PROCESS_ID INTEGER ,REMARKS TEXT,DATE TEXT,ALLOW_EDIT TEXT )";

    private static final String SQL_CREATE_ACTION_PROCESS_LIST_TABLE =
            " CREATE TABLE ActionProcessList (ID INTEGER PRIMARY KEY ,COLUMN_NAME TEXT,DISPLAY_NAME TEXT,IS_INSERT TEXT )";

    private static final String SQL_CREATE_REPORT_TYPE_LIST_TABLE =
            " CREATE TABLE ReportTypeList (ID INTEGER PRIMARY KEY AUTOINCREMENT ,CODE TEXT,ROOT_CAUSE_TYPE_ID INTEGER )";

    private static final String SQL_CREATE_REPORT_SEVERITY_LIST_TABLE =
            " CREATE TABLE ReportSeverityList (ID INTEGER PRIMARY KEY AUTOINCREMENT ,SEVERITY_ID INTEGER ,RPT_CODE INTEGER ,ROOT_CAUSE_MANDATORY TEXT,CORRECTIVE_ACTION_MANDATORY TEXT,PREVENTIVE_ACTION_MANDATORY TEXT)";

    /**
     * Holds one DROP per table created in onCreate, run together as a single string only after
     * onUpgrade splits it; IF EXISTS keeps a drop from failing when the table is already gone or
     * its name is repeated.
     */
    private static final String SQL_DELETE_ENTRIES =
            " DROP TABLE IF EXISTS InspectionListEntity DROP TABLE IF EXISTS INSP_SectionsEntity DROP TABLE IF EXISTS INSP_QuestionsEntity DROP TABLE IF EXISTS AnswerMappingEntity DROP TABLE IF EXISTS RiskScoreEntity DROP TABLE IF EXISTS AdminStructureEntity DROP TABLE IF EXISTS INSP_SEC_MainComments DROP TABLE IF EXISTS INSP_SectionsEntity DROP TABLE IF EXISTS INSP_SubSectionsEntity DROP TABLE IF EXISTS AudioAttachment DROP TABLE IF EXISTS Attachment DROP TABLE IF EXISTS ParametersEntity DROP TABLE IF EXISTS INSP_HistoryEntity DROP TABLE IF EXISTS INSP_SEC_HistoryEntity DROP TABLE IF EXISTS INSP_SUB_SEC_HistoryEntity DROP TABLE IF EXISTS INSP_QUS_HistoryEntity DROP TABLE IF EXISTS SubCategoryList DROP TABLE IF EXISTS DradeBex DROP TABLE IF EXISTS ReportList DROP TABLE IF EXISTS ABSMARCATCauseTypeList DROP TABLE IF EXISTS ABSMARCATCausesList DROP TABLE IF EXISTS MSCATCauseTypeList DROP TABLE IF EXISTS MSCATCausesList DROP TABLE IF EXISTS HistorySecImages DROP TABLE IF EXISTS Position DROP TABLE IF EXISTS ReportTypeList DROP TABLE IF EXISTS ReportSeverityList DROP TABLE IF EXISTS Position_Covered_By DROP TABLE IF EXISTS ActionDetailProcessList DROP TABLE IF EXISTS ActionProcessList DROP TABLE IF EXISTS ActionDetailsList";

    /**
     * Passing null as the cursor factory gives the default cursors; the file is not opened here
     * but on the first getWritableDatabase or getReadableDatabase call.
     */
    public dbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once when the file has no schema yet, and again from onUpgrade after every table is
     * dropped; any table added must also get a line in SQL_DELETE_ENTRIES and deleteAllEntries or
     * it will survive version changes or clears.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation order does not matter because no table references another.
        db.execSQL(SQL_CREATE_INSP_TABLE );
        db.execSQL(SQL_CREATE_SECTION_TABLE);
        db.execSQL(SQL_CREATE_QUESTIONS_TABLE);
        db.execSQL(SQL_CREATE_ANSWER_MAPPING_TABLE);
        db.execSQL(SQL_CREATE_ADMIN_STRUCTURE_TABLE);
        db.execSQL(SQL_CREATE_RISK_SCORE_TABLE);
        db.execSQL(SQL_CREATE_COMMENTS_TABLE);
        db.execSQL(SQL_CREATE_IMAGE_TABLE);
        db.execSQL(SQL_CREATE_AUDIO_TABLE);
        db.execSQL(SQL_CREATE_SUBSECTIONS_TABLE);
        db.execSQL(SQL_CREATE_PARAMETERS_TABLE);
        db.execSQL(SQL_CREATE_INSPECTION_HISTORY_TABLE);
        db.execSQL(SQL_CREATE_INSPECTION_SECTION_HISTORY_TABLE);
        db.execSQL(SQL_CREATE_QUESTION_HISTORY_TABLE);
        db.execSQL(SQL_CREATE_SECTION_HISTORY_IMAGES_TABLE);
        db.execSQL(SQL_CREATE_SUB_CATEGORY_TABLE);
        db.execSQL(SQL_CREATE_DEFICIENCY_LIST_TABLE);
        db.execSQL(SQL_CREATE_REPORT_LIST_TABLE);
        db.execSQL(SQL_CREATE_MSCAT_ROOT_CAUSE_LIST_TABLE);
        db.execSQL(SQL_CREATE_MSCAT_CAUSES_LIST_TABLE);
        db.execSQL(SQL_CREATE_ABSMARCAT_CAUSE_TYPE_LIST_TABLE);
        db.execSQL(SQL_CREATE_ABSMARCAT_CAUSES_LIST_TABLE);
        db.execSQL(SQL_CREATE_ACTION_DETAILS_LIST_TABLE);
        db.execSQL(SQL_CREATE_ACTION_DETAIL_PROCESS_LIST_TABLE);
        db.execSQL(SQL_CREATE_ACTION_PROCESS_LIST_TABLE);
        db.execSQL(SQL_CREATE_POSITION_TABLE);
        db.execSQL(SQL_CREATE_POSITION_COVERED_BY_TABLE);
        db.execSQL(SQL_CREATE_REPORT_TYPE_LIST_TABLE);
        db.execSQL(SQL_CREATE_REPORT_SEVERITY_LIST_TABLE);
        db.execSQL(SQL_CREATE_INSPECTION_SUB_SECTION_HISTORY_TABLE);

    }

    /**
     * Leaves every table and its schema in place but removes all rows; each statement commits on
     * its own, so an exception partway leaves earlier tables already empty.
     */
    public void deleteAllEntries() {
       // May itself trigger onCreate or onUpgrade if this is the first open of the file, which
       // would already have emptied the tables.
       SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(" Delete from  InspectionListEntity");
        db.execSQL(" Delete from  INSP_SectionsEntity");
        db.execSQL(" Delete from  INSP_QuestionsEntity");
        db.execSQL(" Delete from  AnswerMappingEntity");
        db.execSQL(" Delete from  RiskScoreEntity");
        db.execSQL(" Delete from  AdminStructureEntity");
        db.execSQL(" Delete from  INSP_SEC_MainComments");
        db.execSQL(" Delete from  Attachment");
        db.execSQL(" Delete from  AudioAttachment");
        db.execSQL(" Delete from  INSP_SubSectionsEntity");
        db.execSQL(" Delete from  ParametersEntity");
        db.execSQL(" Delete from  INSP_SectionsEntity");
        db.execSQL(" Delete from  INSP_HistoryEntity");
        db.execSQL(" Delete from  INSP_SEC_HistoryEntity");
        db.execSQL(" Delete from  INSP_SUB_SEC_HistoryEntity");
        db.execSQL(" Delete from  INSP_QUS_HistoryEntity");
        db.execSQL(" Delete from  HistorySecImages");
        db.execSQL(" Delete from  SubCategoryList");
        db.execSQL(" Delete from  DradeBex");
        db.execSQL(" Delete from  ReportList");
        db.execSQL(" Delete from  MSCATCauseTypeList");
        db.execSQL(" Delete from  MSCATCausesList");
        db.execSQL(" Delete from  ABSMARCATCauseTypeList");
        db.execSQL(" Delete from  ABSMARCATCausesList");
        db.execSQL(" Delete from  ActionDetailsList");
        db.execSQL(" Delete from  ActionProcessList");
        db.execSQL(" Delete from  Position");
        db.execSQL(" Delete from  Position_Covered_By");
        db.execSQL(" Delete from  ActionDetailProcessList");
        db.execSQL(" Delete from  ReportTypeList");
        db.execSQL(" Delete from  ReportSeverityList");

    }

    /**
     * Called when the stored version is below DATABASE_VERSION; it migrates nothing and rebuilds
     * from scratch, so all inspection data on the device is lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // execSQL runs a single statement, so each DROP is executed on its own
        for (String statement : SQL_DELETE_ENTRIES.split("(?= DROP TABLE)")) {
            // The lookahead splits before each " DROP TABLE" without consuming it, and split
            // produces no empty leading piece for a match at index 0, so " DROP TABLE IF EXISTS A
            // DROP TABLE IF EXISTS B" yields " DROP TABLE IF EXISTS A" and " DROP TABLE IF EXISTS
            // B".
            db.execSQL(statement);
        }
        // Rebuilds the tables in the same database handle the framework passed in, inside the
        // transaction it opened for the version change.
        onCreate(db);
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws on a lower version, so
     * opening a file from a newer schema wipes and recreates it instead of failing.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
