package com.zalranor.inspectionreporttool;

/**
 * One inspection: a row of InspectionListEntity (with its cover image) or of INSP_HistoryEntity
 * (a past inspection of the vessel).
 */
public class InspectionModel {
	/**
	 * Each constructor fills only the fields its source has; the rest stay null or 0. A list row,
	 * for example, has no filePath and an imageId of 0.
	 */
	private long id;
	private int reportSetId;
	private String name;
	private String vesselName;
	private String reportSetTitle;
	private String commenceDate;
	private String completedDate;
	private String filePath;
	private long imageId;
	private String place;
	/**
	 * size is kept as text, as it comes from FILE_SIZE, and is not parsed.
	 */
	private String size;
	private String inspectedBy;
	private String role;
	/**
	 * reportScore is set only for a past inspection.
	 */
	private int reportScore;
	private String sectionComments;
	private String sectionRiskRating;

	public InspectionModel() {
	}

	/** A row of the inspection list. size is the download size in MB (FILE_SIZE). */
	public InspectionModel(long id, int reportSetId, String name, String vesselName,
			String reportSetTitle, String commenceDate, String size) {
		this.id = id;
		this.reportSetId = reportSetId;
		this.name = name;
		this.vesselName = vesselName;
		this.reportSetTitle = reportSetTitle;
		this.commenceDate = commenceDate;
		this.size = size;
	}

	/** The current inspection with its cover image (file path and attachment id). */
	public InspectionModel(long id, String name, String vesselName, String reportSetTitle,
			String commenceDate, String completedDate, String filePath, long imageId, String place) {
		this.id = id;
		this.name = name;
		this.vesselName = vesselName;
		this.reportSetTitle = reportSetTitle;
		this.commenceDate = commenceDate;
		this.completedDate = completedDate;
		this.filePath = filePath;
		this.imageId = imageId;
		this.place = place;
	}

	/** A past inspection from INSP_HistoryEntity. */
	public InspectionModel(long id, String name, String inspectedBy, String place, int reportSetId,
			String reportSetTitle, String commenceDate, String completedDate, String role, int reportScore) {
		this.id = id;
		this.name = name;
		this.inspectedBy = inspectedBy;
		this.place = place;
		this.reportSetId = reportSetId;
		this.reportSetTitle = reportSetTitle;
		this.commenceDate = commenceDate;
		this.completedDate = completedDate;
		this.role = role;
		this.reportScore = reportScore;
	}

	public long getId() {
		return id;
	}

	public int getReportSetId() {
		return reportSetId;
	}

	public String getName() {
		return name;
	}

	public String getVesselName() {
		return vesselName;
	}

	public String getReportSetTitle() {
		return reportSetTitle;
	}

	public String getCommenceDate() {
		return commenceDate;
	}

	public String getCompletedDate() {
		return completedDate;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getImageId() {
		return imageId;
	}

	public String getPlace() {
		return place;
	}

	public String getSize() {
		return size;
	}

	public String getInspectedBy() {
		return inspectedBy;
	}

	public String getRole() {
		return role;
	}

	public int getReportScore() {
		return reportScore;
	}

	/** For a past inspection of one section: that section's comments then. */
	public String getSectionComments() {
		return sectionComments;
	}

	/**
	 * Set after construction, once per section; null until then.
	 */
	public void setSectionComments(String sectionComments) {
		this.sectionComments = sectionComments;
	}

	/** For a past inspection of one section: that section's rating then. */
	public String getSectionRiskRating() {
		return sectionRiskRating;
	}

	public void setSectionRiskRating(String sectionRiskRating) {
		this.sectionRiskRating = sectionRiskRating;
	}
}
