/*
 * The constructor loads the whole address asset into one JSON array, and the query methods walk
 * that array by name. If reading or parsing fails, the array stays empty, so the lists come back
 * empty and getCode returns "".
 */
package com.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provinces, their cities and the area codes, read from assets/address.json:
 * [{name, code, cities:[{name, code}]}].
 */
public class GetAddressUtil {
	private JSONArray mProvinces = new JSONArray();

	public GetAddressUtil(Context context) {
		try {
			InputStream in = context.getAssets().open("address.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the copy loop.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			mProvinces = new JSONArray(new String(out.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<String> getProvinceList() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < mProvinces.length(); i++) {
			list.add(mProvinces.optJSONObject(i).optString("name"));
		}
		return list;
	}

	public List<String> getCityList(String province) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < mProvinces.length(); i++) {
			JSONObject p = mProvinces.optJSONObject(i);
			// Every province with a matching name adds its cities, so a duplicated province name
			// gives one merged list.
			if (p.optString("name").equals(province)) {
				JSONArray cities = p.optJSONArray("cities");
				for (int j = 0; cities != null && j < cities.length(); j++) {
					list.add(cities.optJSONObject(j).optString("name"));
				}
			}
		}
		return list;
	}

	/** The code of a city, or of a province when no city has that name; "" when unknown. */
	public String getCode(String name) {
		// Cities of all provinces are searched first, in file order, and the first match wins.
		// Province names are tried only after no city matches.
		for (int i = 0; i < mProvinces.length(); i++) {
			JSONArray cities = mProvinces.optJSONObject(i).optJSONArray("cities");
			for (int j = 0; cities != null && j < cities.length(); j++) {
				if (cities.optJSONObject(j).optString("name").equals(name)) {
					return cities.optJSONObject(j).optString("code");
				}
			}
		}
		for (int i = 0; i < mProvinces.length(); i++) {
			if (mProvinces.optJSONObject(i).optString("name").equals(name)) {
				return mProvinces.optJSONObject(i).optString("code");
			}
		}
		return "";
	}
}
