package helperClass;

import com.zalranor.inspectionreporttool.QuestionModel;

import java.util.List;

/**
 * Callback from a background task to the screen that started it.
 */
public interface AsyncResponse {
	/** The task's result, e.g. "Success". */
	void processFinish(String output);

	/** The questions a task loaded for a section. */
	void processSectionFinish(List<QuestionModel> sectionList);

	/** Progress of a running task, in percent. */
	void setProgressBar(int progress);
}
