package com.zc.hsxy.entity;

/**
 * An image in the second-hand edit grid. A negative id marks a local picture still to upload;
 * check false marks it for removal.
 */
public class EditImageEntity {
	private int id;
	private String path;
	private boolean check;

	public EditImageEntity(int id, String path, boolean check) {
		this.id = id;
		this.path = path;
		this.check = check;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
