package com.zc.hsxy;

import com.model.DataLoader;
import com.model.TaskType;

import org.json.JSONObject;

import java.util.HashMap;

/** Steps the start and Me tests share. */
public class StartTesting {

	/** Fetches the settings as the start screen does, and waits until they are kept. */
	public static void settings() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SettingsGet, null, null);
		TestSupport.waitFor(() -> DataLoader.getInstance().getSettingKey("operate").length() > 0);
	}

	/** Asks the stand-in through the app's loader (as the logged-in user) and returns its answer. */
	public static JSONObject ask(TaskType type, Object... keysAndValues) {
		HashMap<String, Object> params = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return (JSONObject) TestSupport.request(type, params);
	}
}
