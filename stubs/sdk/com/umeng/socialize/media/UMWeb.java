// Stand-in for the Umeng share SDK's link card (com.umeng.socialize.media.UMWeb).
package com.umeng.socialize.media;

public class UMWeb {
	private final String url;
	private String title;

	public UMWeb(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
	}

	public void setThumb(UMImage thumb) {
	}

	public String toUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
