package com.model;

/** A message posted on EventBus; type 2 = logged in, 3 = show the first tab. */
public class EventMessage {
	private int type;

	public EventMessage(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
