/*
 * Part of the backend stand-in (stubs/): the detail screens, comments, favourites and joins,
 * friends, follows, albums and reports. activity/getActivity, information/getInformation,
 * hobbygroup/getPost, discuss/listDiscussions, discuss/sendDiscussion, discuss/deleteDiscussion,
 * favorite/apply, user/apply, user/listFriends, user/getPhoto, report/saveReport. user/getUser is
 * core's; another user's page (param otherUserId) is answered here, with the profile fields of
 * details_profiles and the viewer's relation (isFriend, favoriteStatus).
 * Seed data: stubs/data/details.json (users are core's). Everything said is kept in the store:
 * details_discussions, details_favorites, details_applies, details_friends, details_friend_requests,
 * details_follows, details_reports. A resource not in details_* is looked up in the schoolmate
 * seeds and then in any list row naming it (id + ownerResource).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsApi {

	static final String ACTIVITY = "3", INFORMATION = "4", COMMENT = "6", POST = "9";

	/** The server these paths were last registered on (tests look into its store). */
	public static BackendServer server;

	public void register(BackendServer s) {
		server = s;
		s.on("activity/getActivity", req -> {
			JSONObject a = resource(s, ACTIVITY, req.require("activityId"));
			if (a == null)
				throw new BackendServer.Refused("No such activity");
			JSONObject item = new JSONObject(a.toString());
			item.put("applicants", applicants(s, a.optString("id")));
			JSONObject me = req.userOrNull();
			if (me != null) {
				JSONObject apply = findApply(s, a.optString("id"), me.optString("id"));
				if (apply != null)
					item.put("applyStatus", apply.optInt("status"));
			}
			return new JSONObject().put("item", withCounts(s, req, item, ACTIVITY));
		});
		s.on("information/getInformation", req -> {
			JSONObject i = resource(s, INFORMATION, req.require("informationId"));
			if (i == null)
				throw new BackendServer.Refused("No such information");
			return new JSONObject().put("item", withCounts(s, req, new JSONObject(i.toString()), INFORMATION));
		});
		s.on("hobbygroup/getPost", req -> {
			JSONObject p = resource(s, POST, req.require("postId"));
			if (p == null)
				throw new BackendServer.Refused("No such post");
			JSONObject item = new JSONObject(p.toString());
			item.put("user", userBrief(s, p.optString("userId")));
			return new JSONObject().put("item", withCounts(s, req, item, POST));
		});

		s.on("discuss/listDiscussions", req -> {
			String type = req.require("resourceType"), id = req.require("resourceId");
			SchoolmateApi.seed(s); // the schoolmate part's activities, news, posts and comments
			JSONArray all = new JSONArray();
			JSONArray list = s.list("details_discussions");
			// newest first
			for (int i = list.length() - 1; i >= 0; i--) {
				JSONObject d = list.getJSONObject(i);
				if (type.equals(d.optString("rootType")) && id.equals(d.optString("rootId")))
					all.put(shown(s, d));
			}
			return BackendServer.page(all, req);
		});
		s.on("discuss/sendDiscussion", req -> {
			JSONObject me = req.user();
			String type = req.require("resourceType"), id = req.require("resourceId");
			String content = req.get("content", "");
			if (content.trim().isEmpty())
				throw new BackendServer.Refused("Please write something");
			JSONObject d = new JSONObject().put("id", s.nextId("details_discussions")).put("content", content)
					.put("createDate", System.currentTimeMillis()).put("fromUserId", me.optString("id"))
					.put("resourceType", type).put("resourceId", id);
			if (COMMENT.equals(type)) {
				JSONObject parent = s.find("details_discussions", id);
				if (parent == null)
					throw new BackendServer.Refused("The comment was deleted");
				d.put("rootType", parent.optString("rootType")).put("rootId", parent.optString("rootId"));
				d.put("toUserId", req.get("toUserId", parent.optString("fromUserId")));
			} else {
				JSONObject res = resource(s, type, id);
				if (res == null)
					throw new BackendServer.Refused("No such resource");
				if (!res.optBoolean("allowComment", true))
					throw new BackendServer.Refused("Comments are closed");
				d.put("rootType", type).put("rootId", id);
			}
			s.list("details_discussions").put(d);
			return new JSONObject().put("item", shown(s, d));
		});
		s.on("discuss/deleteDiscussion", req -> {
			JSONObject me = req.user();
			String id = req.require("discussionId");
			JSONArray list = s.list("details_discussions");
			for (int i = 0; i < list.length(); i++) {
				JSONObject d = list.getJSONObject(i);
				if (id.equals(d.optString("id"))) {
					if (!me.optString("id").equals(d.optString("fromUserId")))
						throw new BackendServer.Refused("You can only delete your own comments");
					list.remove(i);
					return new JSONObject();
				}
			}
			throw new BackendServer.Refused("The comment was deleted");
		});

		// statuses: 0 favourite, 1 remove the favourite; for activities (resourceType 3) also 2 join
		// and 3 cancel an application still under review.
		s.on("favorite/apply", req -> {
			JSONObject me = req.user();
			String type = req.require("resourceType"), status = req.require("statuses");
			for (String id : req.require("resourceIds").split(",")) {
				id = id.trim();
				if (status.equals("0") || status.equals("1")) {
					JSONObject fav = findFavorite(s, me.optString("id"), type, id);
					if (status.equals("0") && fav == null)
						s.list("details_favorites").put(new JSONObject().put("userId", me.optString("id")).put("resourceType", type).put("resourceId", id));
					if (status.equals("1") && fav != null)
						remove(s.list("details_favorites"), fav);
				} else if (ACTIVITY.equals(type) && status.equals("2")) {
					JSONObject a = resource(s, ACTIVITY, id);
					if (a == null)
						throw new BackendServer.Refused("No such activity");
					if (a.optInt("startStatus") != 0)
						throw new BackendServer.Refused("The activity can no longer be joined");
					if (findApply(s, id, me.optString("id")) != null)
						throw new BackendServer.Refused("You have already applied");
					if (applicants(s, id) >= a.optInt("maxNumber", 1000))
						throw new BackendServer.Refused("The activity is full");
					s.list("details_applies").put(new JSONObject().put("activityId", id).put("userId", me.optString("id"))
							.put("status", a.optBoolean("needAudit") ? 2 : 4).put("isInform", req.get("isInform", "false")));
				} else if (ACTIVITY.equals(type) && status.equals("3")) {
					JSONObject apply = findApply(s, id, me.optString("id"));
					if (apply == null || apply.optInt("status") != 2)
						throw new BackendServer.Refused("There is no application under review");
					remove(s.list("details_applies"), apply);
				} else {
					throw new BackendServer.Refused("Unknown status " + status);
				}
			}
			return new JSONObject();
		});

		// status: 2 add a friend (a request when the other needs approval), 3 delete the friend,
		// 0 follow, 1 stop following.
		s.on("user/apply", req -> {
			JSONObject me = req.user();
			String status = req.require("status");
			String myId = me.optString("id");
			for (String to : req.require("toUserIds").split(",")) {
				to = to.trim();
				if (s.find("users", to) == null)
					throw new BackendServer.Refused("No such user");
				JSONObject other = profile(s, to);
				if (to.equals(myId))
					throw new BackendServer.Refused("That is you");
				switch (status) {
				case "2":
					if (isFriend(s, myId, to))
						throw new BackendServer.Refused("You are friends already");
					if (other.optBoolean("needApproval")) {
						if (findPair(s.list("details_friend_requests"), "fromId", myId, "toId", to) == null)
							s.list("details_friend_requests").put(new JSONObject().put("fromId", myId).put("toId", to));
					} else {
						s.list("details_friends").put(new JSONObject().put("userId", myId).put("friendId", to));
						s.list("details_friends").put(new JSONObject().put("userId", to).put("friendId", myId));
					}
					break;
				case "3":
					remove(s.list("details_friends"), findPair(s.list("details_friends"), "userId", myId, "friendId", to));
					remove(s.list("details_friends"), findPair(s.list("details_friends"), "userId", to, "friendId", myId));
					break;
				case "0":
					if (findPair(s.list("details_follows"), "userId", myId, "toUserId", to) == null)
						s.list("details_follows").put(new JSONObject().put("userId", myId).put("toUserId", to));
					break;
				case "1":
					remove(s.list("details_follows"), findPair(s.list("details_follows"), "userId", myId, "toUserId", to));
					break;
				default:
					throw new BackendServer.Refused("Unknown status " + status);
				}
			}
			return new JSONObject();
		});
		s.on("user/listFriends", req -> {
			JSONObject me = req.user();
			JSONArray friends = new JSONArray();
			JSONArray list = s.list("details_friends");
			for (int i = 0; i < list.length(); i++) {
				JSONObject f = list.getJSONObject(i);
				if (me.optString("id").equals(f.optString("userId")))
					friends.put(userBrief(s, f.optString("friendId")));
			}
			return BackendServer.page(friends, req);
		});
		s.on("user/getPhoto", req -> {
			String owner = req.get("otherId");
			if (owner == null)
				owner = req.user().optString("id");
			JSONObject u = s.find("users", owner) == null ? null : profile(s, owner);
			JSONObject me = req.userOrNull();
			boolean mine = me != null && me.optString("id").equals(owner);
			if (u == null || (!mine && !u.optBoolean("imagesVisible")))
				throw new BackendServer.Refused("The album is not shown");
			JSONArray photos = new JSONArray();
			JSONArray list = s.list("details_photos");
			for (int i = 0; i < list.length(); i++)
				if (owner.equals(list.getJSONObject(i).optString("userId")))
					photos.put(list.getJSONObject(i));
			return new JSONObject().put("items", photos);
		});
		s.on("report/saveReport", req -> {
			JSONObject me = req.user();
			String type = req.require("resourceType"), id = req.require("resourceId");
			if (resource(s, type, id) == null)
				throw new BackendServer.Refused("No such resource");
			JSONObject r = new JSONObject().put("id", s.nextId("details_reports")).put("userId", me.optString("id"))
					.put("resourceType", type).put("resourceId", id).put("toUserId", req.get("toUserId", ""))
					.put("content", req.get("content", "")).put("createDate", System.currentTimeMillis());
			s.list("details_reports").put(r);
			return new JSONObject().put("item", r);
		});

		// user/getUser is core's; another user's page (otherUserId) is answered here: the user with
		// the profile kept in details_profiles, and the viewer's relation to the user.
		final BackendServer.Handler core = s.handler("user/getUser");
		s.on("user/getUser", req -> {
			String other = req.get("otherUserId");
			if (other == null)
				return core.handle(req);
			JSONObject u = s.find("users", other);
			if (u == null)
				throw new BackendServer.Refused("no such user");
			JSONObject item = profile(s, other);
			item.remove("password");
			JSONObject answer = new JSONObject().put("item", item);
			JSONObject me = req.userOrNull();
			if (me != null) {
				answer.put("isFriend", isFriend(s, me.optString("id"), other));
				answer.put("favoriteStatus", findPair(s.list("details_follows"), "userId", me.optString("id"), "toUserId", other) != null ? "0" : "1");
			}
			return answer;
		});
	}

	/** The user merged with the profile fields kept in details_profiles. */
	static JSONObject profile(BackendServer s, String id) throws Exception {
		JSONObject item = new JSONObject(s.find("users", id).toString());
		JSONObject extra = s.find("details_profiles", id);
		if (extra != null)
			for (java.util.Iterator<String> it = extra.keys(); it.hasNext();) {
				String k = it.next();
				item.put(k, extra.get(k));
			}
		return item;
	}

	static JSONObject resource(BackendServer s, String type, String id) throws Exception {
		SchoolmateApi.seed(s);
		String key;
		switch (type) {
		case ACTIVITY:
			key = "details_activities";
			break;
		case INFORMATION:
			key = "details_information";
			break;
		case POST:
			key = "details_posts";
			break;
		default:
			return null;
		}
		JSONObject found = s.find(key, id);
		if (found == null) {
			// A list row of another part (a home item, a banner) that names a resource of this kind
			// and id: it becomes the resource, so its page opens and can be commented.
			for (java.util.Iterator<String> it = s.store.keys(); it.hasNext() && found == null;) {
				JSONArray list = s.store.optJSONArray(it.next());
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject o = list.optJSONObject(i);
					if (o != null && id.equals(o.optString("id")) && type.equals(o.optString("ownerResource"))) {
						found = new JSONObject(o.toString());
						if (!found.has("content") && !found.has("introduction"))
							found.put(ACTIVITY.equals(type) ? "introduction" : "content", "<p>" + found.optString("digest", found.optString("intro", found.optString("name"))) + "</p>");
						s.list(key).put(found);
						break;
					}
				}
			}
		}
		return found;
	}

	/** discussionNum and the viewer's favoriteStatus ("0" = in the favourites). */
	static JSONObject withCounts(BackendServer s, BackendServer.Request req, JSONObject item, String type) throws Exception {
		item.put("discussionNum", comments(s, type, item.optString("id")));
		JSONObject me = req.userOrNull();
		if (me != null)
			item.put("favoriteStatus", findFavorite(s, me.optString("id"), type, item.optString("id")) != null ? "0" : "1");
		return item;
	}

	static JSONObject shown(BackendServer s, JSONObject d) throws Exception {
		JSONObject c = new JSONObject().put("id", d.optString("id")).put("content", d.optString("content"))
				.put("createDate", d.optLong("createDate")).put("fromUser", userBrief(s, d.optString("fromUserId")));
		if (d.has("toUserId"))
			c.put("toUser", userBrief(s, d.optString("toUserId")));
		return c;
	}

	static JSONObject userBrief(BackendServer s, String id) throws Exception {
		JSONObject u = s.find("users", id);
		JSONObject b = new JSONObject().put("id", id);
		if (u != null)
			b.put("nickName", u.optString("nickName", u.optString("name"))).put("headImage", u.optString("headImage", ""));
		return b;
	}

	/** The number of comments kept under the resource of type and id. */
	static int comments(BackendServer s, String type, String id) throws Exception {
		int n = 0;
		JSONArray list = s.list("details_discussions");
		for (int i = 0; i < list.length(); i++) {
			JSONObject d = list.getJSONObject(i);
			if (type.equals(d.optString("rootType")) && id.equals(d.optString("rootId")))
				n++;
		}
		return n;
	}

	static int applicants(BackendServer s, String activityId) throws Exception {
		int n = 0;
		JSONArray list = s.list("details_applies");
		for (int i = 0; i < list.length(); i++)
			if (activityId.equals(list.getJSONObject(i).optString("activityId")))
				n++;
		return n;
	}

	static JSONObject findApply(BackendServer s, String activityId, String userId) throws Exception {
		return findPair(s.list("details_applies"), "activityId", activityId, "userId", userId);
	}

	static JSONObject findFavorite(BackendServer s, String userId, String type, String id) throws Exception {
		JSONArray list = s.list("details_favorites");
		for (int i = 0; i < list.length(); i++) {
			JSONObject f = list.getJSONObject(i);
			if (userId.equals(f.optString("userId")) && type.equals(f.optString("resourceType")) && id.equals(f.optString("resourceId")))
				return f;
		}
		return null;
	}

	static boolean isFriend(BackendServer s, String a, String b) throws Exception {
		return findPair(s.list("details_friends"), "userId", a, "friendId", b) != null;
	}

	static JSONObject findPair(JSONArray list, String k1, String v1, String k2, String v2) {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o != null && v1.equals(o.optString(k1)) && v2.equals(o.optString(k2)))
				return o;
		}
		return null;
	}

	static void remove(JSONArray list, JSONObject o) {
		if (o == null)
			return;
		for (int i = 0; i < list.length(); i++)
			if (list.opt(i) == o) {
				list.remove(i);
				return;
			}
	}
}
