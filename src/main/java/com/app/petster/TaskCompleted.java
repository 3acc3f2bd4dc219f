/*
 * Callback through which a finished task hands its list of rows to a listener.
 */
package com.app.petster;

import java.util.ArrayList;
import java.util.HashMap;

public interface TaskCompleted {
	void onTaskComplete(ArrayList<HashMap<String, String>> listRowsResult);
}
