/*
 * Holds one risk score option as plain fields: id, name, code, colour, whether a comment is
 * mandatory, sort order and the critical flag. There is no persistence or logic beyond getters and
 * setters.
 */
package com.zalranor.inspectionreporttool;

public class RiskScoreModel {
	private Integer Id;
	private String Name;
	private String Code;
	private String ColourCode;
	private String CommentMandatory;
	private Integer SortOrder;
	private String IsCritical;

	/**
	 * In this constructor code comes before colourCode. Both are Strings, so the compiler would
	 * not catch a swap when switching constructors.
	 */
	public RiskScoreModel(Integer id, String code, String colourCode,
			String name, String commMand, Integer sortOrder, String isCritical) {
		Id = id;
		Code = code;
		CommentMandatory = commMand;
		ColourCode = colourCode;
		Name = name;
		SortOrder = sortOrder;
		IsCritical = isCritical;
	}
	/**
	 * Here colourCode comes before code, and SortOrder is left null. Code that sorts by
	 * getSortOrder must handle null for instances built here.
	 */
	public RiskScoreModel(Integer id, String colourCode, String code,
			String commMand, String isCriti, String name) {
		Id = id;
		CommentMandatory = commMand;
		ColourCode = colourCode;
		Code = code;
		IsCritical = isCriti;
		Name = name;
		
	}
	public Integer getId() {
		return Id;
	}

	public void setId(Integer id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getColourCode() {
		return ColourCode;
	}

	public void setColourCode(String colorCode) {
		ColourCode = colorCode;
	}

	public String getCommentMandatory() {
		return CommentMandatory;
	}

	public void setCommentMandatory(String commentManGdatory) {
		CommentMandatory = commentManGdatory;
	}

	public Integer getSortOrder() {
		return SortOrder;
	}

	public void setSortOrder(Integer sortOrder) {
		SortOrder = sortOrder;
	}
	public String getIsCritical() {
		return IsCritical;
	}
	public void setIsCritical(String isCritical) {
		IsCritical = isCritical;
	}
	
}
