package audioRecorder.main;

/**
 * One recorded voice comment (a row of AudioAttachment). fileName is the clip's number within its
 * row and type; filePath is the audio file.
 */
public class AudioModel {
	/**
	 * refRowId and type together name the row a clip belongs to; fileName counts clips within that
	 * pair, so it holds a number, not a file name.
	 */
	private int id;
	private long refRowId;
	private String type;
	private String fileDate;
	private int fileName;
	private String filePath;
	private String duration;

	public AudioModel(int id, long refRowId, String type, String fileDate, int fileName,
			String filePath, String duration) {
		this.id = id;
		this.refRowId = refRowId;
		this.type = type;
		this.fileDate = fileDate;
		this.fileName = fileName;
		this.filePath = filePath;
		this.duration = duration;
	}

	public int getId() {
		return id;
	}

	public long getRefRowId() {
		return refRowId;
	}

	public String getType() {
		return type;
	}

	public String getFileDate() {
		return fileDate;
	}

	public int getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getDuration() {
		return duration;
	}
}
