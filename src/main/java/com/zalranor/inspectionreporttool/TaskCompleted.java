package com.zalranor.inspectionreporttool;

import java.util.ArrayList;

/**
 * Callback of AsyncTaskLoadFiles: the context that starts the task receives the loaded images
 * (placeholder first) and refills the gallery adapter with them.
 */
public interface TaskCompleted {
    void onTaskComplete(ArrayList<ImageModel> result);
}
