package com.model;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/** Messages between the channel pages: msg.what = what, msg.obj = Object[] args. */
public class NewPhaseMessageManager {
	private static NewPhaseMessageManager instance;
	private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

	public static synchronized NewPhaseMessageManager getInstance() {
		if (instance == null)
			instance = new NewPhaseMessageManager();
		return instance;
	}

	public synchronized void setHandlerListenner(Handler handler) {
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
