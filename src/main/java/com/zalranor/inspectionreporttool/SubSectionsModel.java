/*
 * Holds one sub-section's identifiers, names, serial number, sort order and description for use by
 * lists and screens. The full constructor also builds a SubSectionListDAO from the given context.
 * setComment uses that DAO to write a new description straight to storage, keyed by inspection id,
 * report section id, sub-section id and section name. Only the full constructor creates the DAO,
 * so setComment needs an object built that way. The field setters change this object only and
 * write nothing to storage.
 */
package com.zalranor.inspectionreporttool;

import android.content.Context;

import renviVik.SubSectionListDAO;

public class SubSectionsModel{
	/**
	 * These are boxed Longs, so they can hold null, unlike the primitive ids below.
	 */
	private Long Id,subSectionId;
	private int reportSectionId;
	private long inspectionID;
	private String serialNum,sectionName,desc;
	private Context context;
	/**
	 * Built only by the full constructor and stays null after the no-argument one.
	 */
	SubSectionListDAO subSectionsListDAO;
	private int sortOrder;
	public SubSectionsModel(Context context,Long Id,Long subSectionId,int reportSectionId,long inspectionID,String sectionName,String serialNum,
			int sortOrder,String desc) {
		this.Id = Id;
		this.subSectionId = subSectionId;
		this.reportSectionId = reportSectionId;
		this.inspectionID = inspectionID;
		this.sectionName = sectionName;
		this.serialNum = serialNum;
		this.sortOrder = sortOrder;
		this.desc = desc;
		this.context = context;
		subSectionsListDAO = new SubSectionListDAO(this.context);
	}
	public SubSectionsModel() {
	}
	public Long getId() {
		return Id;
	}
	public void setId(Long id) {
		this.Id = id;
	}
	public Long getSubSectionId() {
		return subSectionId;
	}
	public void setSubSectionId(Long subSectionId) {
		this.subSectionId = subSectionId;
	}
	public int getReportSectionId() {
		return reportSectionId;
	}
	public void setReportSectionId(int reportSectionId) {
		this.reportSectionId = reportSectionId;
	}
	public long getInspectionID() {
		return inspectionID;
	}
	public void setInspectionID(long inspectionID) {
		this.inspectionID = inspectionID;
	}
	public String getSerialNum() {
		return serialNum;
	}
	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}
	public String getSectionName() {
		return sectionName;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	/**
	 * Writes the text through the DAO and leaves the desc field unchanged, so getDesc keeps
	 * returning the old value until setDesc is called.
	 */
	public void setComment(String desc) {
		subSectionsListDAO.updateSubSectionDesc(desc, inspectionID, reportSectionId, subSectionId, sectionName);
	}
}
