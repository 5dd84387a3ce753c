package com.zalranor.inspectionreporttool;

/**
 * One entry of the validation list: an item still missing before submission. type is "C" (cover
 * page), "A" (additional images), "T" (executive summary section) or "Q" (question section).
 */
public class ValidationListModel {
	private int id;
	private String desc;
	private String type;
	private int totalErrorCount;
	private int noSecCommentCount;
	private int ques_count;
	private int secImgCount;
	private int noSecImgCommCount;

	public ValidationListModel(int id, String desc, String type, int totalErrorCount) {
		this.id = id;
		this.desc = desc;
		this.type = type;
		this.totalErrorCount = totalErrorCount;
	}

	public ValidationListModel(int id, String desc, String type, int totalErrorCount,
			int noSecCommentCount, int ques_count, int secImgCount, int noSecImgCommCount) {
		this(id, desc, type, totalErrorCount);
		this.noSecCommentCount = noSecCommentCount;
		this.ques_count = ques_count;
		this.secImgCount = secImgCount;
		this.noSecImgCommCount = noSecImgCommCount;
	}

	public int getId() {
		return id;
	}

	public String getDesc() {
		return desc;
	}

	public String getType() {
		return type;
	}

	public int getTotalErrorCount() {
		return totalErrorCount;
	}

	/** 1 when the section comment is missing. */
	public int getNoSecCommentCount() {
		return noSecCommentCount;
	}

	/** Questions still open (no answer, no score, or a mandatory comment missing). */
	public int getQues_count() {
		return ques_count;
	}

	public int getSecImgCount() {
		return secImgCount;
	}

	/** Section images without a description. */
	public int getNoSecImgCommCount() {
		return noSecImgCommCount;
	}
}
