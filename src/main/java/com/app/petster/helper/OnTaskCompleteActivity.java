/*
 * Callback through which UploadMultipleFileHelper reports its upload result on the main thread.
 */
package com.app.petster.helper;

/** Implemented by screens that start an upload helper; receives the HTTP status (0 when no reply). */
public interface OnTaskCompleteActivity {
	void onTaskComplete(Integer result);
}
