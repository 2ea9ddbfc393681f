/*
 * Lets screens exchange app-wide events: they register Handlers, and sendMessage posts one Message
 * to each, with the event code in what and the argument array in obj. NewPhaseMessageManager's
 * singleton keeps a separate list.
 */
package com.model;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/** Sends app-wide messages to registered Handlers: msg.what = what, msg.obj = Object[] args. */
public class EventManager {
	private static EventManager instance;
	private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

	public static synchronized EventManager getInstance() {
		if (instance == null)
			instance = new EventManager();
		return instance;
	}

	public synchronized void setHandlerListenner(Handler handler) {
		// Null and an already registered handler are both ignored, so each handler gets an event
		// once.
		if (handler != null && !mHandlers.contains(handler))
			mHandlers.add(handler);
	}

	public synchronized void removeHandlerListenner(Handler handler) {
		mHandlers.remove(handler);
	}

	public synchronized void sendMessage(int what, Object... args) {
		for (Handler h : new ArrayList<Handler>(mHandlers)) {
			Message msg = h.obtainMessage(what, args);
			h.sendMessage(msg);
		}
	}
}
