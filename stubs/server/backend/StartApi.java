/*
 * Stand-in for the backend (see BackendServer): the start part's paths. homepage/gethomelist
 * pages the home items (the first page also carries the banner and the campus services);
 * search/search finds the home items whose name holds the key, of the kinds the search screen
 * shows, grouped by kind (or one kind, paged, when resourceType is given);
 * appmenubar/columnOneClick adds the uploaded tab counts to the store.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StartApi {

	/** The kinds that the search screen shows. */
	static final List<Integer> SEARCHED = Arrays.asList(3, 4, 5, 9, 19, 22, 23);

	public void register(BackendServer s) {
		s.on("homepage/gethomelist", req -> {
			JSONObject answer = BackendServer.page(homeItems(s), req);
			if (req.getInt("pageNo", 1) == 1) {
				answer.put("banner", s.list("start_banner"));
				answer.put("campusServer", s.list("start_campusServer"));
				answer.put("campusMore", s.store.optJSONObject("start_campusMore"));
			}
			return answer;
		});

		// search/search is also the second-hand search of another part (it sends no "key");
		// that one keeps its handler
		final BackendServer.Handler secondHand = s.handler("search/search");
		s.on("search/search", req -> {
			if (req.get("key") == null)
				return secondHand.handle(req);
			String key = req.require("key").trim().toLowerCase();
			Map<Integer, JSONArray> groups = new LinkedHashMap<>();
			JSONArray all = homeItems(s);
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.getJSONObject(i);
				if (!item.optString("name").toLowerCase().contains(key))
					continue;
				int type = item.optInt("ownerResource");
				if (!SEARCHED.contains(type))
					continue;
				if (!groups.containsKey(type))
					groups.put(type, new JSONArray());
				groups.get(type).put(item);
			}
			String only = req.get("resourceType");
			if (only != null) {
				JSONArray found = groups.get(Integer.parseInt(only));
				return BackendServer.page(found == null ? new JSONArray() : found, req);
			}
			JSONArray items = new JSONArray();
			for (Map.Entry<Integer, JSONArray> g : groups.entrySet()) {
				JSONArray first = new JSONArray();
				for (int i = 0; i < g.getValue().length() && i < 3; i++)
					first.put(g.getValue().get(i));
				items.put(new JSONObject().put("resourceType", g.getKey()).put("total", g.getValue().length())
						.put("items", first));
			}
			return new JSONObject().put("items", items);
		});

		s.on("appmenubar/columnOneClick", req -> {
			JSONObject counts = new JSONObject(req.require("data"));
			JSONObject stored = s.store.optJSONObject("start_columnClicks");
			if (stored == null) {
				stored = new JSONObject();
				s.store.put("start_columnClicks", stored);
			}
			for (Iterator<String> it = counts.keys(); it.hasNext();) {
				String code = it.next();
				stored.put(code, stored.optInt(code) + counts.optInt(code));
			}
			return new JSONObject().put("item", stored);
		});
	}

	/** The home items, an activity with the number of its applications kept. */
	static JSONArray homeItems(BackendServer s) throws Exception {
		JSONArray items = new JSONArray();
		JSONArray all = s.list("start_homeItems");
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = new JSONObject(all.getJSONObject(i).toString());
			if (item.optInt("ownerResource") == 3)
				item.put("applicants", String.valueOf(DetailsApi.applicants(s, item.optString("id"))));
			items.put(item);
		}
		return items;
	}
}
