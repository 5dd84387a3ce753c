/*
 * Holds one inspection section in several shapes. Summary rows carry completion, risk rating and
 * colour; count rows carry question, comment and image totals; an editable form carries a comment,
 * risk rating and last question position. Only the constructor taking a context, comment and risk
 * rating builds a SectionsListDAO. With it, setComments and setRisk_Rating write each change
 * through updateQuestionAnsDetails, keyed by the section Id and Sec_Main_Comm_Id. All other fields
 * are plain memory values.
 */
package com.zalranor.inspectionreporttool;

import android.content.Context;

import renviVik.SectionsListDAO;

public class SectionModel {
	private Integer Id;
	private Integer InspReportSetId;
	private String SerialNum;
	private Integer SortOrder;
	private String Desc;
	private String AppearAsIndex;
	private String Active;
	private String TabType;
	private String Comments;
	private long Sec_Main_Comm_Id;
	private double Risk_Rating;
	private String Colour_code;
	private String IsComplete;
	/**
	 * Null unless built by the context, comment and risk-rating constructor. setComments and
	 * setRisk_Rating dereference it.
	 */
	SectionsListDAO sectionsListDAO;
	private String isComments,isImgDesc;
	private String imgDescTotal,imgTotal;
	private long critical_insp_id;
	private String exec_count;
	/**
	 * Counts are held as the Strings passed in, so callers must parse them before doing
	 * arithmetic.
	 */
	private String ques_count,noSecCommentCount,secImgCount,noSecImgCommCount;
	private int lastQuesPos;
	
	/**
	 * The SectionModel(Context) constructor stores this without building a DAO.
	 */
	Context context;
	/**
	 * Sets only TabType; every other field stays at its default.
	 */
	public SectionModel(String tabType) {
		TabType = tabType;
	}

	public SectionModel(Context context) {
		this.context = context;
	}

	/**
	 * Risk rating and colour arrive precomputed, and no DAO is built.
	 */
	public SectionModel(long secMainCommId, Integer id, String desc,
			String serialNum, String TabType, long critical_insp_id, double riskRating,
			String Colour_code, String isComplete) {
		Sec_Main_Comm_Id = secMainCommId;
		Id = id;
		Desc = desc;
		SerialNum = serialNum;
		this.TabType = TabType;
		Risk_Rating = riskRating;
		this.Colour_code = Colour_code;
		IsComplete = isComplete;
		this.critical_insp_id=critical_insp_id;
	}

	

	/**
	 * riskRating is a long widened into the double field, so 3 is held as 3.0.
	 */
	public SectionModel(Context context, Integer id, String desc,long sec_Main_Comm_Id, String comments,
						long riskRating, int lastQuesPos) {
		Id = id;
		Desc = desc;
		Sec_Main_Comm_Id = sec_Main_Comm_Id;
		Comments = comments;
		this.context = context;
		sectionsListDAO = new SectionsListDAO(context);
		Risk_Rating = riskRating;
		this.lastQuesPos = lastQuesPos;

	}

	/**
	 * All counts are stored verbatim as Strings, with no DAO.
	 */
	public SectionModel(Integer id, String desc, String tabType, String execCount, String quesCount,
			String secCommentsCount, String secImageCount, String secImgCommCount) {
		Id=id;
		Desc=desc;
		TabType=tabType;
		exec_count=execCount;
		ques_count=quesCount;
		noSecCommentCount=secCommentsCount;
		secImgCount=secImageCount;
		noSecImgCommCount=secImgCommCount;
	}

	

	public int getLastQuesPos() {
		return lastQuesPos;
	}

	public void setLastQuesPos(int lastQuesPos) {
		this.lastQuesPos = lastQuesPos;
	}

	public long getCritical_insp_id() {
		return critical_insp_id;
	}

	public void setCritical_insp_id(long critical_insp_id) {
		this.critical_insp_id = critical_insp_id;
	}

	public String getExec_count() {
		return exec_count;
	}

	public void setExec_count(String exec_count) {
		this.exec_count = exec_count;
	}

	public String getQues_count() {
		return ques_count;
	}

	public void setQues_count(String ques_count) {
		this.ques_count = ques_count;
	}

	public String getNoSecCommentCount() {
		return noSecCommentCount;
	}

	public void setNoSecCommentCount(String noSecCommentCount) {
		this.noSecCommentCount = noSecCommentCount;
	}

	public String getSecImgCount() {
		return secImgCount;
	}

	public void setSecImgCount(String secImgCount) {
		this.secImgCount = secImgCount;
	}

	public String getNoSecImgCommCount() {
		return noSecImgCommCount;
	}

	public void setNoSecImgCommCount(String noSecImgCommCount) {
		this.noSecImgCommCount = noSecImgCommCount;
	}

	public String getImgTotal() {
		return imgTotal;
	}

	public void setImgTotal(String imgTotal) {
		this.imgTotal = imgTotal;
	}

	public String getImgDescTotal() {
		return imgDescTotal;
	}

	public void setImgDescTotal(String imgDescTotal) {
		this.imgDescTotal = imgDescTotal;
	}

	public Integer getId() {
		return Id;
	}

	public void setId(Integer id) {
		this.Id = id;
	}

	public Integer getInspReportSetId() {
		return InspReportSetId;
	}

	public void setInspReportSetId(Integer inspReportSetId) {
		this.InspReportSetId = inspReportSetId;
	}

	public String getSerialNum() {
		return SerialNum;
	}

	public void setSerialNum(String serialNum) {
		this.SerialNum = serialNum;
	}

	public Integer getSortOrder() {
		return SortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		this.SortOrder = sortOrder;
	}

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public String getAppearAsIndex() {
		return AppearAsIndex;
	}

	public void setAppearAsIndex(String appearAsIndex) {
		AppearAsIndex = appearAsIndex;
	}

	public String getActive() {
		return Active;
	}

	public void setActive(String isActive) {
		this.Active = isActive;
	}

	public String getTabType() {
		return TabType;
	}

	public void setTabType(String tabType) {
		this.TabType = tabType;
	}

	public String getComments() {
		return Comments;
	}

	public void setComments(String comments) {
		Comments = comments;
		// Sends the section Id and Sec_Main_Comm_Id in the slots QuestionModel uses for section
		// and question id, under the "SEC_COMM" key.
		sectionsListDAO.updateQuestionAnsDetails("SEC_COMM", comments,
				String.valueOf(Id), String.valueOf(Sec_Main_Comm_Id));
	}

	public long getSec_Main_Comm_Id() {
		return Sec_Main_Comm_Id;
	}

	/**
	 * Set this before setComments or setRisk_Rating, since both use it as the second key.
	 */
	public void setSec_Main_Comm_Id(long sec_Main_Comm_Id) {
		Sec_Main_Comm_Id = sec_Main_Comm_Id;
	}

	public double getRisk_Rating() {
		return Risk_Rating;
	}

	public void setRisk_Rating(double risk_Rating) {
		Risk_Rating = risk_Rating;
		// The value is sent as Java's double text, e.g. 2.5 becomes "2.5" and 3 becomes "3.0".
		sectionsListDAO.updateQuestionAnsDetails("SEC_SCORE",
				String.valueOf(risk_Rating), String.valueOf(Id),
				String.valueOf(Sec_Main_Comm_Id));
	}

	public String getColour_code() {
		return Colour_code;
	}

	public void setColour_code(String colour_code) {
		Colour_code = colour_code;
	}
	
	public String getIsComplete() {
		return IsComplete;
	}

	public void setIsComplete(String isComplete) {
		IsComplete = isComplete;
	}


	public String getIsComments() {
		return isComments;
	}


	public void setIsComments(String isComments) {
		this.isComments = isComments;
	}


	public String getIsImgDesc() {
		return isImgDesc;
	}


	public void setIsImgDesc(String isImgDesc) {
		this.isImgDesc = isImgDesc;
	}
}
