package com.model;

/**
 * Messages between the channel pages: msg.what = what, msg.obj = Object[] args. A bus of its own
 * (its own handlers), working as EventManager does.
 */
public class NewPhaseMessageManager extends EventManager {
	private static NewPhaseMessageManager instance;

	public static synchronized NewPhaseMessageManager getInstance() {
		if (instance == null)
			instance = new NewPhaseMessageManager();
		return instance;
	}
}
