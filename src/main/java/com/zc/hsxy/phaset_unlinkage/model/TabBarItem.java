/*
 * Holds one tab's settings as plain state with no logic of its own: a channel code, two titles,
 * and icon sources in two forms. Any code that builds tabs fills it through the setters and reads
 * it back through the getters.
 */
package com.zc.hsxy.phaset_unlinkage.model;

/** One tab of the main frame: its channel, titles and icons (server URLs and local drawables). */
public class TabBarItem {

	/**
	 * The five channel codes run from 1 to 5. setChannelType accepts any int and does not check it
	 * against them.
	 */
	public static final int ChannelType_Homepage = 1;
	public static final int ChannelType_Hall = 2;
	public static final int ChannelType_Life = 3;
	public static final int ChannelType_Schoolmate = 4;
	public static final int ChannelType_PersonPage = 5;

	private int channelType;
	private String title;
	private String online_title;
	/**
	 * Each icon has a normal and a highlighted state, and each state is stored both as a server
	 * URL and as a local drawable id; nothing here chooses between the two.
	 */
	private String icon_url;
	private String highlight_icon_url;
	/**
	 * Resource ids stay 0 until they are set.
	 */
	private int icon_resourcesId;
	private int highlight_icon_resourcesId;

	public int getChannelType() {
		return channelType;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOnline_title() {
		return online_title;
	}

	public void setOnline_title(String online_title) {
		this.online_title = online_title;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getHighlight_icon_url() {
		return highlight_icon_url;
	}

	public void setHighlight_icon_url(String highlight_icon_url) {
		this.highlight_icon_url = highlight_icon_url;
	}

	public int getIcon_resourcesId() {
		return icon_resourcesId;
	}

	public void setIcon_resourcesId(int icon_resourcesId) {
		this.icon_resourcesId = icon_resourcesId;
	}

	public int getHighlight_icon_resourcesId() {
		return highlight_icon_resourcesId;
	}

	public void setHighlight_icon_resourcesId(int highlight_icon_resourcesId) {
		this.highlight_icon_resourcesId = highlight_icon_resourcesId;
	}
}
