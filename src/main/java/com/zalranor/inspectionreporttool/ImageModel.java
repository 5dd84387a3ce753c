package com.zalranor.inspectionreporttool;

/**
 * One row of the Attachment table: an image of the cover (CPG), a section (SEC), a question (ATQ)
 * or the additional photos (APH). file_path is the local file (FILE_BLOB column).
 */
public class ImageModel {
	/**
	 * The not-yet-stored constructor leaves id at 0. row_ref_id is the row the image belongs to,
	 * and attach_type says which kind of row that is.
	 */
	private long id;
	private long row_ref_id;
	private int index;
	private String file_name;
	private String file_desc;
	private String attach_type;
	private String file_path;
	/** True when the image belongs to the section it was loaded for (or is a SEC image). */
	private boolean isSectionImage;

	/** A placeholder entry, e.g. the "add" tile at the head of a gallery. */
	public ImageModel(long id) {
		// Every other field stays null or 0 here, including file_path; GalleryAdapter never loads
		// the file at position 0.
		this.id = id;
	}

	public ImageModel(long id, String file_path) {
		this.id = id;
		this.file_path = file_path;
	}

	/** A new image not stored yet: the row it belongs to, its name, its file and its type. */
	public ImageModel(long row_ref_id, String file_name, String file_path, String attach_type) {
		// id stays 0 until the row is stored and setId is called.
		this.row_ref_id = row_ref_id;
		this.file_name = file_name;
		this.file_path = file_path;
		this.attach_type = attach_type;
	}

	public ImageModel(long id, long row_ref_id, int index, String file_name, String file_desc,
			String attach_type, String file_path) {
		this.id = id;
		this.row_ref_id = row_ref_id;
		this.index = index;
		this.file_name = file_name;
		this.file_desc = file_desc;
		this.attach_type = attach_type;
		this.file_path = file_path;
	}

	public ImageModel(long id, long row_ref_id, int index, String file_name, String file_desc,
			String attach_type, String file_path, boolean isSectionImage) {
		// isSectionImage is false unless this constructor sets it.
		this(id, row_ref_id, index, file_name, file_desc, attach_type, file_path);
		this.isSectionImage = isSectionImage;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getRow_ref_id() {
		return row_ref_id;
	}

	public void setRow_ref_id(long row_ref_id) {
		this.row_ref_id = row_ref_id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getFile_desc() {
		return file_desc;
	}

	public void setFile_desc(String file_desc) {
		this.file_desc = file_desc;
	}

	public String getAttach_type() {
		return attach_type;
	}

	public void setAttach_type(String attach_type) {
		this.attach_type = attach_type;
	}

	public String getFile_path() {
		return file_path;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public boolean isSectionImage() {
		return isSectionImage;
	}

	public void setSectionImage(boolean isSectionImage) {
		this.isSectionImage = isSectionImage;
	}
}
