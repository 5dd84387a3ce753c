/*
 * Holds one inspection question and its answer state, and writes some edits straight to storage as
 * they are made. The severity, risk score, answer, comment and free-text setters each pass four
 * things to SectionsListDAO.updateQuestionAnsDetails: a column key, the new value, the section id
 * and the question id. A caller therefore only needs to call the setter. When the adapter changes
 * the critical flag, a deficiency is also recorded through DefectListDAO. Only the two Context
 * constructors that take question fields build SectionsListDAO, and only the first of them also
 * builds DefectListDAO.
 */
package com.zalranor.inspectionreporttool;

import android.content.Context;

import dradeBex.DeficiencyModel;

import renviVik.DefectListDAO;
import renviVik.SectionsListDAO;

public class QuestionModel {
	private Long Id;
	private Long QuestionId;
	private String QuesStat;
	private String PhotoReq;
	private String Comment;
	private Integer QuesAnsTypeId;
	private Integer SortOrder;
	private Integer BaseQueSetId;
	private Integer BaseQueId;
	private Integer ParentQuesId;
	private Integer RiskScoreId;
	private Integer AnswerId;
	private String AnswerName;
	private String riskScorecode;
	/**
	 * Null unless one of the two field-taking Context constructors built it. On instances from any
	 * other constructor, the write-through setters throw NullPointerException.
	 */
	SectionsListDAO sectionsListDAO;
	private Integer SectionID;
	/**
	 * This is a primitive, so instances built without a serial number show 0 in toString.
	 */
	private int SerialNum;
	private String isAnswered;
	private Integer QuestionSetId;
	private String FreeText;
	private Context _context;
	private Integer DefAnswerId;
	private Integer DefRiskScoreId;
	private String colorCode;
	/**
	 * Starts false, so the first adapter call that sets it to true counts as a change and records
	 * a deficiency.
	 */
	private Boolean isCriticalScore=false;
	private int severityId;
	private String helpText;
	/**
	 * Built only by the constructor that takes row id, help text and severity. setIsCriticalScore
	 * needs it whenever isFromAdapter is true and the flag changes.
	 */
	DefectListDAO defectListDAO;


	public int getSeverityId() {
		return severityId;
	}

	public void setSeverityId(int severityId) {
		// Zero is sent as an empty string rather than a digit, e.g. 0 becomes "" and 3 becomes
		// "3".
		String severity = severityId==0?"":String.valueOf(severityId);
		this.severityId = severityId;
		// String.valueOf turns a null SectionID or QuestionId into the text "null", and that text
		// becomes the key sent to the DAO.
		sectionsListDAO.updateQuestionAnsDetails("SEVERITY", severity,
				String.valueOf(SectionID), String.valueOf(QuestionId));
	}



	public Long getId() {
		return Id;
	}

	public void setId(Long id) {
		Id = id;
	}

	public Boolean getIsCriticalScore() {
		return isCriticalScore;
	}

	/**
	 * isFromAdapter separates adapter-driven changes, which record a deficiency, from plain
	 * assignment. A call that repeats the current value records nothing: false to true and true to
	 * false each insert once, false to false inserts nothing.
	 */
	public void setIsCriticalScore(Boolean isCriticalScore,boolean isFromAdapter) {
		// record a deficiency whenever the critical flag changes
		if(isFromAdapter)
		{
			// The == comparisons unbox both Booleans, so a null argument would throw here. The
			// field itself starts false.
			if(this.isCriticalScore==false&&isCriticalScore==true){
				// Either direction sends the same question and section pair with the "SVI" tag, so
				// the DAO receives one insert per change.
				defectListDAO.insertCurrentDeficiency(new DeficiencyModel(QuestionId,SectionID), "SVI");
			}else if(this.isCriticalScore==true&&isCriticalScore==false){
				defectListDAO.insertCurrentDeficiency(new DeficiencyModel(QuestionId,SectionID), "SVI");
			}
		}

		// Assigned only after the comparison, because the check above needs the old value.
		this.isCriticalScore = isCriticalScore;
	}

	/**
	 * Holds only serial number, text, risk code and answer description. Ids stay null and no DAO
	 * exists, so only getters, memory-only setters and toString are usable.
	 */
	public QuestionModel(int serialNum, String quesStat, String riskScoreCode,
			String ansDesc) {
		SerialNum = serialNum;
		QuesStat = quesStat;
		riskScorecode = riskScoreCode;
		this.AnswerName = ansDesc;

	}

	/**
	 * Ignores the context. Every field stays at its default and neither DAO is created.
	 */
	public QuestionModel(Context context) {

	}

	/**
	 * The only constructor that builds both DAOs, so instances that must persist answers and
	 * record deficiencies come from here. SerialNum, AnswerName and the risk code stay unset.
	 */
	public QuestionModel(Context context, Long id, Long questionId,
			String quesStat, Integer quesAnsTypeId, Integer sortOrder,
			Integer sectionId, Integer ansId, Integer rsid, String comment,
			String freetext,String helpText, Integer defAnsId, Integer defRsid,int severityID,String isAnswered) {
		_context = context;
		Id = id;
		QuestionId = questionId;
		QuesStat = quesStat;
		QuesAnsTypeId = quesAnsTypeId;
		SortOrder = sortOrder;
		SectionID = sectionId;
		AnswerId = ansId;
		RiskScoreId = rsid;
		sectionsListDAO = new SectionsListDAO(context);
		defectListDAO= new DefectListDAO(context);
		Comment = comment;
		FreeText = freetext;
		this.helpText=helpText;
		DefAnswerId = defAnsId;
		DefRiskScoreId = defRsid;
		this.severityId=severityID;
		this.isAnswered=isAnswered;
	}

	/**
	 * Builds SectionsListDAO but not DefectListDAO, and sets no row Id.
	 */
	public QuestionModel(Context context, Long questionId, String quesStat,
			Integer quesAnsTypeId, Integer sortOrder, Integer sectionId,
			Integer ansId, Integer rsid, String comment, String freetext,
			String ansDesc) {
		_context = context;
		QuestionId = questionId;
		QuesStat = quesStat;
		QuesAnsTypeId = quesAnsTypeId;
		SortOrder = sortOrder;
		SectionID = sectionId;
		AnswerId = ansId;
		RiskScoreId = rsid;
		sectionsListDAO = new SectionsListDAO(context);
		Comment = comment;
		FreeText = freetext;
		AnswerName = ansDesc;
	}

	/**
	 * Carries ids and display fields but no DAO, so the write-through setters cannot be used on
	 * it.
	 */
	public QuestionModel(Long questionId, int sectionId, int serialNum,
			String quesStat, String riskScoreCode, String ansDesc) {
		QuestionId = questionId;
		SectionID = sectionId;
		SerialNum = serialNum;
		QuesStat = quesStat;
		this.riskScorecode = riskScoreCode;
		this.AnswerName = ansDesc;
	}

	public QuestionModel(Long questionId, int serialNum, String quesStat,
			String riskScorecode, String ansDesc) {
		this.QuestionId = questionId;
		SerialNum = serialNum;
		QuesStat = quesStat;
		this.riskScorecode = riskScorecode;
		AnswerName = ansDesc;
	}

	/**
	 * The risk category argument is stored in riskScorecode, alongside the colour code.
	 */
	public QuestionModel(Long questionId,String quesStat, String freeText,
			String comment, String riskCatogery, String colorCode, String ansDesc) {
		this.QuestionId = questionId;
		this.Comment = comment;
		FreeText = freeText;
		this.riskScorecode = riskCatogery;
		AnswerName = ansDesc;
		this.colorCode = colorCode;
		this.QuesStat=quesStat;

	}

	public String getQuesStat() {
		return QuesStat;
	}

	public void setQuesStat(String quesStat) {
		QuesStat = quesStat;
	}

	public String getIsAnswered() {
		return isAnswered;
	}

	public void setIsAnswered(String isAnswered) {
		this.isAnswered = isAnswered;
	}

	public Long getQuestionId() {
		return QuestionId;
	}

	public void setQuestionId(Long questionId) {
		QuestionId = questionId;
	}

	public Integer getQuestionSetId() {
		return QuestionSetId;
	}

	public void setQuestionSetId(Integer questionSetId) {
		QuestionSetId = questionSetId;
	}

	public int getSerialNum() {
		return SerialNum;
	}

	public void setSerialNum(int serialNum) {
		SerialNum = serialNum;
	}

	public String getPhotoReq() {
		return PhotoReq;
	}

	public void setPhotoReq(String photoReq) {
		PhotoReq = photoReq;
	}

	public Integer getQuesAnsTypeId() {
		return QuesAnsTypeId;
	}

	public void setQuesAnsTypeId(Integer quesAnsTypeId) {
		QuesAnsTypeId = quesAnsTypeId;
	}

	public Integer getSortOrder() {
		return SortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		SortOrder = sortOrder;
	}

	public Integer getBaseQueSetId() {
		return BaseQueSetId;
	}

	public void setBaseQueSetId(Integer baseQueSetId) {
		BaseQueSetId = baseQueSetId;
	}

	public Integer getBaseQueId() {
		return BaseQueId;
	}

	public void setBaseQueId(Integer baseQueId) {
		BaseQueId = baseQueId;
	}

	public Integer getParentQuesId() {
		return ParentQuesId;
	}

	public void setParentQuesId(Integer parentQuesId) {
		ParentQuesId = parentQuesId;
	}

	public Integer getRiskScoreId() {
		return RiskScoreId;
	}

	public void setRiskScoreId(Integer riskScoreId) {
		RiskScoreId = riskScoreId;
		// Writes under the "RISK_SCORE" key. A null id is sent as the text "null".
		sectionsListDAO.updateQuestionAnsDetails("RISK_SCORE",
				String.valueOf(riskScoreId), String.valueOf(SectionID),
				String.valueOf(QuestionId));
	}

	public Integer getAnswerId() {
		return AnswerId;
	}

	public void setAnswerId(Integer answerId) {
		AnswerId = answerId;
		// Writes only the answer id under "ANS_ID". AnswerName keeps its old value, so callers
		// that show the name must set it separately.
		sectionsListDAO.updateQuestionAnsDetails("ANS_ID",
				String.valueOf(answerId), String.valueOf(SectionID),
				String.valueOf(QuestionId));
	}

	public Integer getSectionID() {
		return SectionID;
	}

	public void setSectionID(Integer sectionID) {
		SectionID = sectionID;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
		// The comment is passed as given, including null or empty text.
		sectionsListDAO.updateQuestionAnsDetails("QUES_COMM", comment,
				String.valueOf(SectionID), String.valueOf(QuestionId));
	}

	public String getFreeText() {
		return FreeText;
	}

	public void setFreeText(String freeText) {
		FreeText = freeText;
		// Same write-through as setComment, under the "ANS_FREE" key.
		sectionsListDAO.updateQuestionAnsDetails("ANS_FREE", freeText,
				String.valueOf(SectionID), String.valueOf(QuestionId));
	}

	public String getAnswerName() {
		return AnswerName;
	}

	public void setAnswerName(String answerName) {
		// Memory only; unlike setAnswerId, this does not write to storage.
		AnswerName = answerName;
	}

	public Integer getDefRiskScoreId() {
		return DefRiskScoreId;
	}

	public void setDefRiskScoreId(Integer defRiskScoreId) {
		DefRiskScoreId = defRiskScoreId;
	}

	public Integer getDefAnswerId() {
		return DefAnswerId;
	}

	public void setDefAnswerId(Integer defAnswerId) {
		DefAnswerId = defAnswerId;
	}

	public String getRiskScorecode() {
		return riskScorecode;
	}

	public void setRiskScorecode(String riskScorecode) {
		this.riskScorecode = riskScorecode;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	@Override
	public String toString() {
		// The literal "Select Question/Standard" entry is returned without a serial prefix. Other
		// questions render as serial, slash, text, e.g. 4 and "Hull" give "4/Hull". QuesStat must
		// be non-null here.
		if(getQuesStat().equals("Select Question/Standard"))
		return getQuesStat();
		else
			return SerialNum + "/" + QuesStat;

	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}
}
