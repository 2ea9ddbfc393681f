package com.model;

/** Receives the progress of a request that DataLoader runs, on the main thread. */
public interface TaskListener {
	void taskStarted(TaskType type);

	/** result is a JSONObject on success, or a java.lang.Error whose message is the server's. */
	void taskFinished(TaskType type, Object result, boolean isHistory);

	void taskIsCanceled(TaskType type);
}
