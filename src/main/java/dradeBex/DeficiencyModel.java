/*
 * Holds one deficiency's fields for display and editing. Several constructors fill different
 * subsets, and fields a constructor leaves unset stay at 0 or null. Only the Context constructor
 * creates a DefectListDAO. Five setters need that DAO: comments, question id, severity,
 * subcategory and area of inspection. Each of them passes its new value, a column tag and
 * deficiencyId straight to updateDeficiencyDetails. They may therefore be called only on a
 * Context-built instance, after setDeficiencyId.
 */
package dradeBex;

import android.content.Context;

import renviVik.DefectListDAO;

public class DeficiencyModel {
    /**
     * Ints default to 0 and Strings to null for any field the chosen constructor leaves unset, so
     * a getter can return either value right after construction.
     */
    private int defSerailNum,quesSerialNum,quesStd,severityID,subCategoryListID,areaAnalysisID;
    private int sectionID,rootCauseTypeID;
    private long deficiencyId,sectionQuestionID;
    private String quesStmt,answer,riskScore,areaOfInsp,severity,subCategory,desc;
    private String sectionName,reportCode,rootCauseTypeCode,refNum,status;
    /**
     * mContext and defectListDAO are set only by the Context constructor; every other constructor
     * leaves both null.
     */
    Context mContext;
    DefectListDAO defectListDAO;

    /**
     * Sets the ten values passed and nothing else; defSerailNum, answer, riskScore and the numeric
     * ids keep their defaults.
     */
    public DeficiencyModel(long deficiencyID,int sectionID, String reportCode,String rootCauseTypeCode,String sectionName,String quesStmt,String desc,String refNum,String severity,String status){
        this.deficiencyId = deficiencyID;
        this.quesStmt = quesStmt;
        this.sectionID = sectionID;
        this.reportCode = reportCode;
        this.rootCauseTypeCode = rootCauseTypeCode;
        this.sectionName = sectionName;
        this.desc = desc; // comments field
        this.refNum = refNum;
        this.severity = severity;
        this.status = status;
    }
    /**
     * Carries the values DeficiencyFragment.loadDeficiencyHistory reads: serial number, question,
     * comments, answer, risk score and the three labels.
     */
    public DeficiencyModel(long deficiencyID,int defSerailNum, String quesStmt,String desc,String answer,
                           String riskScore, String areaOfInsp, String severity, String subCategory){
        this.deficiencyId = deficiencyID;
        this.defSerailNum = defSerailNum;
        this.quesStmt = quesStmt;
        this.desc = desc;
        this.answer = answer;
        this.riskScore = riskScore;
        this.areaOfInsp = areaOfInsp;
        this.severity = severity;
        this.subCategory = subCategory;
    }

    /**
     * riskScore comes before answer here, the reverse of the constructor above, so swapping the
     * arguments swaps the two fields.
     */
    public DeficiencyModel(int quesStd, String quesStmt,String desc,String riskScore, String answer){

        this.quesStd = quesStd;
        this.quesStmt = quesStmt;
        this.desc = desc;
        this.answer = answer;
        this.riskScore = riskScore;
    }

    /**
     * Leaves every field at its default, including a null defectListDAO.
     */
    public DeficiencyModel(){

    }

    public DeficiencyModel(long deficiencyID,int rootCauseTypeID, String rootCauseTypeCode, String reportCode){
        this.deficiencyId = deficiencyID;
        this.rootCauseTypeID = rootCauseTypeID;
        this.rootCauseTypeCode = rootCauseTypeCode;
        this.reportCode = reportCode;
    }

    public DeficiencyModel(long sectionQuestionID,int sectionID){
        this.sectionQuestionID = sectionQuestionID;
        this.sectionID = sectionID;
    }

    public String getSectionName(){
        return sectionName;
    }

    public void setSectionName(String sectioName){
        this.sectionName = sectioName;
    }

    public String getRootCauseTypeCode() {
        return rootCauseTypeCode;
    }

    public void setRootCauseTypeCode(String rootCauseTypeCode) {
        this.rootCauseTypeCode = rootCauseTypeCode;
    }

    /**
     * DeficiencyFragment builds its editable model with this constructor and then calls
     * setDeficiencyId before any setter that writes through the DAO.
     */
    public DeficiencyModel(Context mContext){
        this.mContext = mContext;
        defectListDAO = new DefectListDAO(this.mContext);
    }

    public String getRefNum() {
        return refNum;
    }

    public void setRefNum(String refNum) {
        this.refNum = refNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getQuesStd() {
        return quesStd;
    }

    public void setQuesStd(int quesStd) {
        this.quesStd = quesStd;
    }


    public long getDeficiencyId() {
        return deficiencyId;
    }

    public void setDeficiencyId(long deficiencyId) {
        this.deficiencyId = deficiencyId;
    }

    public int getQuesSerialNum() {
        return quesSerialNum;
    }

    public void setQuesSerialNum(int quesSerialNum) {
        this.quesSerialNum = quesSerialNum;
    }

    public int getDefSerailNum() {
        return defSerailNum;
    }

    public void setDefSerailNum(int defSerailNum) {
        this.defSerailNum = defSerailNum;
    }

    public String getQuesStmt() {
        return quesStmt;
    }

    public void setQuesStmt(String quesStmt) {
        this.quesStmt = quesStmt;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Stores the value and at once sends it under the COMMENTS tag for the current deficiencyId.
     * String.valueOf turns a null desc into the text "null".
     */
    public void setDesc(String desc) {
        this.desc = desc;
        defectListDAO.updateDeficiencyDetails("COMMENTS",String.valueOf(this.desc),deficiencyId);
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getRiskScore() {
        return riskScore;
    }

    public void setRiskScore(String riskScore) {
        this.riskScore = riskScore;
    }

    public String getAreaOfInsp() {
        return areaOfInsp;
    }

    public void setAreaOfInsp(String areaOfInsp) {
        this.areaOfInsp = areaOfInsp;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public long getSectionQuestionID() {
        return sectionQuestionID;
    }

    public void setSectionQuestionID(long sectionQuestionID) {
        this.sectionQuestionID = sectionQuestionID;
        // The long id is sent as decimal text, so 42 becomes "42"; each call issues its own
        // update.
        defectListDAO.updateDeficiencyDetails("QUESID",String.valueOf(this.sectionQuestionID),deficiencyId);
    }

    public int getSeverityID() {
        return severityID;
    }

    public void setSeverityID(int severityID) {
        this.severityID = severityID;
        // Same immediate update under the SEVERITY tag; an id of 0 is sent as "0".
        defectListDAO.updateDeficiencyDetails("SEVERITY",String.valueOf(this.severityID),deficiencyId);
    }

    public int getSubCategoryListID() {
        return subCategoryListID;
    }

    public void setSubCategoryListID(int subCategoryListID) {
        this.subCategoryListID = subCategoryListID;
        // Same immediate update under the SUBCAT tag for the current deficiencyId.
        defectListDAO.updateDeficiencyDetails("SUBCAT",String.valueOf(this.subCategoryListID),deficiencyId);
    }

    public int getAreaAnalysisID() {
        return areaAnalysisID;
    }

    public void setAreaAnalysisID(int areaAnalysisID) {
        this.areaAnalysisID = areaAnalysisID;
        // Same immediate update under the AREAOFINSP tag for the current deficiencyId.
        defectListDAO.updateDeficiencyDetails("AREAOFINSP",String.valueOf(this.areaAnalysisID),deficiencyId);
    }

    public int getSectionID() {
        return sectionID;
    }

    public void setSectionID(int sectionID) {
        this.sectionID = sectionID;
    }

    public String getReportCode() {
        return reportCode;
    }

    public void setReportCode(String reportCode) {
        this.reportCode = reportCode;
    }

    public int getRootCauseTypeID() {
        return rootCauseTypeID;
    }

    public void setRootCauseTypeID(int rootCauseTypeID) {
        this.rootCauseTypeID = rootCauseTypeID;
    }
}
