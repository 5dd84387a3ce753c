package com.zalranor.inspectionreporttool;

/**
 * One answer a question may take: its id (QUESTION_ANSWER_ID), code and name from
 * AdminStructureEntity. A code of "TE" marks a free-text answer.
 */
public class AnswerMappingModel {
	private Integer Id;
	private String Code;
	private String Name;

	public AnswerMappingModel(Integer id, String code, String name) {
		Id = id;
		Code = code;
		Name = name;
	}

	public Integer getId() {
		return Id;
	}

	public String getCode() {
		return Code;
	}

	public String getName() {
		return Name;
	}

	/**
	 * An ArrayAdapter over these items shows Name, because it displays toString.
	 */
	@Override
	public String toString() {
		return Name;
	}
}
