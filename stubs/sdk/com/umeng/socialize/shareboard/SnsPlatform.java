// Stand-in for the Umeng share SDK's board entry (com.umeng.socialize.shareboard.SnsPlatform).
package com.umeng.socialize.shareboard;

public class SnsPlatform {
	public String mShowWord;
	public String mKeyword;

	public SnsPlatform(String showWord, String keyword) {
		mShowWord = showWord;
		mKeyword = keyword;
	}
}
