/*
 * Part of the backend stand-in (stubs/), which replaces the app's server that can't be had: the
 * Schoolmate tab. schoolmatecenter/gethomelist (the tab's columns), stumessage/getHomePage,
 * stumessage/getActivityList, stumessage/getCommunityList, information/getInformationList,
 * activity/listActivities (a community's activities, surveys and votes), survey/getTopic,
 * survey/submit, vote/getVoteTopic, vote/voteSubmit, hobbygroup/listHobbyGroups,
 * hobbygroup/getHobbyGroup, hobbygroup/listPosts, hobbygroup/repliedPosts, hobbygroup/sendPost,
 * hobbygroup/agrenPosts and card/getCard.
 * Seed data: stubs/data/schoolmate.json (keys schoolmate_*). Activities, information, posts and
 * comments live where the details part keeps them (details_activities, details_information,
 * details_posts, details_discussions) so that their detail screens open them: the schoolmate seeds
 * of those are added to them on the first request after a reset. Group follows are the details
 * part's favourites of resourceType 8 (favorite/apply).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers the Schoolmate tab's requests from the server's store. Handlers that read the details_*
 * lists first call seed, which copies each schoolmate seed object whose id is not yet there and
 * then sets schoolmate_seeded, so later calls skip the copy. Survey and vote submissions raise
 * option counters on the stored topics and record the user's id, which is how a second try is
 * refused. Follower, applicant and comment counts are not stored on the rows: each reply counts
 * them from details_favorites, details_applies and details_discussions.
 */
public class SchoolmateApi {

	static final String GROUP = "8", POST = "9";

	public void register(BackendServer s) {
		s.on("schoolmatecenter/gethomelist", req -> {
			seed(s);
			return new JSONObject().put("channels", s.list("schoolmate_channels")).put("columns", s.list("schoolmate_columns"));
		});
		s.on("stumessage/getHomePage", req -> {
			seed(s);
			// each entry with the number of its comments kept
			JSONArray home = new JSONArray();
			for (JSONObject h : each(s.list("schoolmate_home")))
				home.put(new JSONObject(h.toString()).put("discussionNum", DetailsApi.comments(s, h.optString("ownerResource"), h.optString("id"))));
			return BackendServer.page(home, req).put("banner", s.list("schoolmate_banner"));
		});
		s.on("stumessage/getActivityList", req -> {
			seed(s);
			JSONArray all = new JSONArray();
			for (JSONObject a : each(s.list("details_activities")))
				if (a.optBoolean("alumni"))
					all.put(activityRow(s, a));
			return BackendServer.page(all, req);
		});
		s.on("stumessage/getCommunityList", req -> {
			seed(s);
			return BackendServer.page(s.list("schoolmate_communities"), req);
		});
		s.on("information/getInformationList", req -> {
			seed(s);
			String column = req.get("columnCode", "");
			JSONArray all = new JSONArray(), banner = new JSONArray();
			for (JSONObject i : newestFirst(s.list("details_information"))) {
				if (!column.equals(i.optString("columnCode")))
					continue;
				JSONObject row = new JSONObject(i.toString()).put("ownerResource", 4);
				row.remove("content");
				row.remove("banner");
				all.put(row);
				if (i.optBoolean("banner"))
					banner.put(new JSONObject().put("id", i.optString("id")).put("name", i.optString("name"))
							.put("image", i.optJSONArray("logos") == null ? "" : i.optJSONArray("logos").optString(0))
							.put("ownerResource", 4));
			}
			return BackendServer.page(all, req).put("banner", banner);
		});

		// a community's activities, surveys and votes, newest first
		s.on("activity/listActivities", req -> {
			seed(s);
			String community = req.require("communityId"), name = req.get("name", "");
			JSONObject me = req.userOrNull();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : each(s.list("details_activities")))
				if (community.equals(a.optString("communityId")))
					rows.add(activityRow(s, a));
			for (JSONObject t : each(s.list("schoolmate_surveys")))
				if (community.equals(t.optString("communityId")))
					rows.add(topicRow(t, "isSurveyTopic", contains(t.optJSONArray("submitted"), me)));
			for (JSONObject t : each(s.list("schoolmate_votes")))
				if (community.equals(t.optString("communityId")))
					rows.add(topicRow(t, "isVoteTopic", contains(t.optJSONArray("voters"), me)));
			rows.sort((x, y) -> Long.compare(y.optLong("createDate"), x.optLong("createDate")));
			JSONArray all = new JSONArray();
			for (JSONObject r : rows)
				if (name.isEmpty() || r.optString("name").contains(name))
					all.put(r);
			return BackendServer.page(all, req);
		});

		s.on("survey/getTopic", req -> {
			JSONObject t = topic(s, "schoolmate_surveys", req);
			JSONObject item = new JSONObject(t.toString());
			item.remove("submitted");
			item.put("participants", t.getJSONArray("submitted").length());
			item.put("favoriteStatus", contains(t.getJSONArray("submitted"), req.userOrNull()) ? "6" : "0");
			return new JSONObject().put("item", item);
		});
		// answers: [{questionId, optionIds:[...]}], one for every question
		s.on("survey/submit", req -> {
			JSONObject me = req.user();
			JSONObject t = topic(s, "schoolmate_surveys", req);
			if (contains(t.getJSONArray("submitted"), me))
				throw new BackendServer.Refused("You have already taken part");
			JSONArray answers = new JSONArray(req.require("answers"));
			List<JSONObject> chosen = new ArrayList<>();
			for (JSONObject q : each(t.getJSONArray("questions"))) {
				JSONArray ids = null;
				for (JSONObject a : each(answers))
					if (q.optString("id").equals(a.optString("questionId")))
						ids = a.optJSONArray("optionIds");
				if (ids == null || ids.length() == 0 || (!q.optBoolean("multiple") && ids.length() > 1))
					throw new BackendServer.Refused("Please answer: " + q.optString("title"));
				for (int i = 0; i < ids.length(); i++) {
					JSONObject o = byId(q.getJSONArray("options"), ids.optString(i));
					if (o == null)
						throw new BackendServer.Refused("No such option");
					chosen.add(o);
				}
			}
			for (JSONObject o : chosen)
				o.put("count", o.optInt("count") + 1);
			t.getJSONArray("submitted").put(me.optString("id"));
			return new JSONObject();
		});

		s.on("vote/getVoteTopic", req -> {
			JSONObject t = topic(s, "schoolmate_votes", req);
			JSONObject item = new JSONObject(t.toString());
			item.remove("voters");
			int total = 0;
			for (JSONObject o : each(t.getJSONArray("options")))
				total += o.optInt("num");
			item.put("total", total);
			item.put("favoriteStatus", contains(t.getJSONArray("voters"), req.userOrNull()) ? "6" : "0");
			return new JSONObject().put("item", item);
		});
		// optionIds: "1,3"
		s.on("vote/voteSubmit", req -> {
			JSONObject me = req.user();
			JSONObject t = topic(s, "schoolmate_votes", req);
			if (contains(t.getJSONArray("voters"), me))
				throw new BackendServer.Refused("You have already voted");
			List<JSONObject> chosen = new ArrayList<>();
			for (String id : req.require("optionIds").split(",")) {
				JSONObject o = byId(t.getJSONArray("options"), id.trim());
				if (o == null)
					throw new BackendServer.Refused("No such option");
				if (!chosen.contains(o))
					chosen.add(o);
			}
			if (chosen.size() > t.optInt("maxSelect", 1))
				throw new BackendServer.Refused("Choose at most " + t.optInt("maxSelect", 1));
			for (JSONObject o : chosen)
				o.put("num", o.optInt("num") + 1);
			t.getJSONArray("voters").put(me.optString("id"));
			return new JSONObject();
		});

		s.on("hobbygroup/listHobbyGroups", req -> {
			JSONArray all = new JSONArray();
			for (JSONObject g : each(s.list("schoolmate_groups")))
				all.put(group(s, g, req.userOrNull()));
			return BackendServer.page(all, req);
		});
		s.on("hobbygroup/getHobbyGroup", req -> {
			JSONObject g = s.find("schoolmate_groups", req.require("hobbyGroupId"));
			if (g == null)
				throw new BackendServer.Refused("No such group");
			return new JSONObject().put("item", group(s, g, req.userOrNull()));
		});
		// fromId: only that user's posts
		s.on("hobbygroup/listPosts", req -> {
			seed(s);
			String groupId = req.require("hobbyGroupId"), from = req.get("fromId", "");
			JSONArray all = new JSONArray();
			for (JSONObject p : newestFirst(s.list("details_posts")))
				if (groupId.equals(p.optString("hobbyGroupId")) && (from.isEmpty() || from.equals(p.optString("userId"))))
					all.put(postRow(s, p));
			return BackendServer.page(all, req);
		});
		// posts that have replies; replierId: replied to by that user
		s.on("hobbygroup/repliedPosts", req -> {
			seed(s);
			String groupId = req.require("hobbyGroupId"), replier = req.get("replierId", "");
			JSONArray all = new JSONArray();
			for (JSONObject p : newestFirst(s.list("details_posts"))) {
				if (!groupId.equals(p.optString("hobbyGroupId")))
					continue;
				boolean replied = false;
				for (JSONObject d : each(s.list("details_discussions")))
					if (POST.equals(d.optString("rootType")) && p.optString("id").equals(d.optString("rootId"))
							&& (replier.isEmpty() || replier.equals(d.optString("fromUserId"))))
						replied = true;
				if (replied)
					all.put(postRow(s, p));
			}
			return BackendServer.page(all, req);
		});
		// name, content, image0..imageN (base64 pictures)
		s.on("hobbygroup/sendPost", req -> {
			seed(s);
			JSONObject me = req.user();
			String groupId = req.require("hobbyGroupId");
			if (s.find("schoolmate_groups", groupId) == null)
				throw new BackendServer.Refused("No such group");
			String name = req.get("name", "").trim(), content = req.get("content", "").trim();
			if (name.isEmpty())
				throw new BackendServer.Refused("Please enter a title");
			if (content.isEmpty())
				throw new BackendServer.Refused("Please enter the content");
			String id = s.nextId("details_posts");
			JSONArray images = new JSONArray();
			for (int i = 0; req.get("image" + i) != null; i++)
				images.put(new JSONObject().put("path", s.keepUpload(BackendServer.picture(req.get("image" + i)))));
			JSONObject post = new JSONObject().put("id", id).put("hobbyGroupId", groupId).put("name", name).put("type", 2)
					.put("userId", me.optString("id")).put("createDate", System.currentTimeMillis()).put("content", content)
					.put("allowComment", true).put("clickAmount", 0).put("sequence", "").put("images", images);
			s.list("details_posts").put(post);
			return new JSONObject().put("item", postRow(s, post));
		});
		// the user accepted the posting rules
		s.on("hobbygroup/agrenPosts", req -> {
			req.user().put("postAgree", true);
			return new JSONObject();
		});

		s.on("card/getCard", req -> {
			JSONObject me = req.user();
			for (JSONObject c : each(s.list("schoolmate_cards")))
				if (me.optString("id").equals(c.optString("userId"))) {
					JSONObject item = new JSONObject(c.toString());
					item.remove("userId");
					return new JSONObject().put("item", item);
				}
			throw new BackendServer.Refused("No card is linked to this account");
		});
	}

	/** Adds the schoolmate seeds of activities, information, posts and comments to the details part's lists, once per reset. */
	static void seed(BackendServer s) throws Exception {
		if (s.store.optBoolean("schoolmate_seeded"))
			return;
		String[][] pairs = { { "schoolmate_activities", "details_activities" }, { "schoolmate_information", "details_information" },
				{ "schoolmate_posts", "details_posts" }, { "schoolmate_discussions", "details_discussions" } };
		for (String[] p : pairs)
			for (JSONObject o : each(s.list(p[0])))
				if (s.find(p[1], o.optString("id")) == null)
					s.list(p[1]).put(new JSONObject(o.toString()));
		s.store.put("schoolmate_seeded", true);
	}

	static List<JSONObject> each(JSONArray a) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i) != null)
				out.add(a.optJSONObject(i));
		return out;
	}

	static List<JSONObject> newestFirst(JSONArray a) {
		List<JSONObject> out = each(a);
		Collections.reverse(out);
		out.sort((x, y) -> Long.compare(y.optLong("createDate"), x.optLong("createDate")));
		return out;
	}

	static JSONObject byId(JSONArray a, String id) {
		for (JSONObject o : each(a))
			if (o.optString("id").equals(id))
				return o;
		return null;
	}

	static boolean contains(JSONArray ids, JSONObject user) {
		if (user == null || ids == null)
			return false;
		for (int i = 0; i < ids.length(); i++)
			if (user.optString("id").equals(ids.optString(i)))
				return true;
		return false;
	}

	static JSONObject topic(BackendServer s, String key, BackendServer.Request req) throws Exception {
		JSONObject t = s.find(key, req.require("id"));
		if (t == null)
			throw new BackendServer.Refused("No such topic");
		return t;
	}

	static JSONObject topicRow(JSONObject t, String flag, boolean done) throws Exception {
		return new JSONObject().put("id", t.optString("id")).put("name", t.optString("name")).put(flag, true)
				.put("description", t.optString("description")).put("createDate", t.optLong("createDate"))
				.put("favoriteStatus", done ? "6" : "0");
	}

	static JSONObject activityRow(BackendServer s, JSONObject a) throws Exception {
		int applicants = 0;
		for (JSONObject ap : each(s.list("details_applies")))
			if (a.optString("id").equals(ap.optString("activityId")))
				applicants++;
		JSONObject row = new JSONObject(a.toString());
		row.remove("introduction");
		return row.put("applicants", String.valueOf(applicants)).put("maxNumber", String.valueOf(a.optInt("maxNumber")))
				.put("ownerResource", 3).put("startDate", a.optLong("startTime"))
				.put("activityStatus", a.optInt("startStatus") == 1 ? 1 : 0);
	}

	static JSONObject group(BackendServer s, JSONObject g, JSONObject me) throws Exception {
		int followers = g.optInt("followerBase");
		boolean mine = false;
		for (JSONObject f : each(s.list("details_favorites")))
			if (GROUP.equals(f.optString("resourceType")) && g.optString("id").equals(f.optString("resourceId"))) {
				followers++;
				if (me != null && me.optString("id").equals(f.optString("userId")))
					mine = true;
			}
		JSONObject item = new JSONObject(g.toString());
		item.remove("followerBase");
		// "0": the viewer follows the group
		return item.put("applicants", String.valueOf(followers)).put("favoriteStatus", mine ? "0" : "1");
	}

	static JSONObject postRow(BackendServer s, JSONObject p) throws Exception {
		int comments = 0;
		for (JSONObject d : each(s.list("details_discussions")))
			if (POST.equals(d.optString("rootType")) && p.optString("id").equals(d.optString("rootId")))
				comments++;
		String text = p.optString("content").replaceAll("<[^>]*>", "");
		return new JSONObject().put("id", p.optString("id")).put("name", p.optString("name"))
				.put("digest", text.length() > 60 ? text.substring(0, 60) : text)
				.put("images", p.optJSONArray("images") == null ? new JSONArray() : p.optJSONArray("images"))
				.put("sequence", p.optString("sequence")).put("createDate", p.optLong("createDate"))
				.put("clickAmount", p.optInt("clickAmount")).put("discussionNum", comments)
				.put("userId", p.optString("userId"));
	}
}
