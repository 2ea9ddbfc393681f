package com.zc.hsxy.phaset;

import com.zc.hsxy.phaset_unlinkage.FragmentLife;

import org.json.JSONObject;

/** The page list's channel_3 column page: the Life page itself, shown for a column. */
public class FragmentHSStreet extends FragmentLife {
	private JSONObject mColumn;

	public void setColumn(JSONObject column) {
		mColumn = column;
	}
}
