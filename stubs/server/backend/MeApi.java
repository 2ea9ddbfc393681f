/*
 * Stand-in for the backend (see BackendServer): the Me part's paths. The user's messages
 * (message/classifiedMsgs, newest first) and their read status (message/updateMsgStatus marks one
 * read, status "10"); the chat with another user (message/listChat) and the feedback thread
 * (message/listAdminMsgs resourceType 14) with message/sendMsg adding to them; the system
 * announcements (listAdminMsgs resourceType 0); a job offer (recruit/getRecruit). The
 * consultation thread (resource 13) of these paths stays with its own part.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeApi {

	public void register(BackendServer s) {
		s.on("message/classifiedMsgs", req -> {
			String me = req.user().optString("id");
			List<JSONObject> mine = new ArrayList<>();
			JSONArray all = s.list("me_messages");
			for (int i = 0; i < all.length(); i++)
				if (me.equals(all.getJSONObject(i).optString("toUserId")))
					mine.add(all.getJSONObject(i));
			mine.sort((a, b) -> Long.compare(b.optLong("createDate"), a.optLong("createDate")));
			return BackendServer.page(new JSONArray(mine), req);
		});

		// The user's own record (user/getUser and the login's answer) carries the number of unread
		// messages, for the Me tab's badge.
		for (String path : new String[] { "user/getUser", "user/login" }) {
			final BackendServer.Handler own = s.handler(path);
			s.on(path, req -> {
				JSONObject answer = (JSONObject) own.handle(req);
				JSONObject user = answer.optJSONObject("user");
				JSONObject me = path.equals("user/login") ? user : req.userOrNull();
				if (me != null && user != null && me.optString("id").equals(user.optString("id"))) {
					int unread = 0;
					JSONArray all = s.list("me_messages");
					for (int i = 0; i < all.length(); i++)
						if (me.optString("id").equals(all.getJSONObject(i).optString("toUserId")) && !"10".equals(all.getJSONObject(i).optString("status")))
							unread++;
					user.put("unreadNum", unread);
				}
				return answer;
			});
		}

		s.on("message/updateMsgStatus", req -> {
			String me = req.user().optString("id");
			JSONObject m = s.find("me_messages", req.require("messageId"));
			if (m == null || !me.equals(m.optString("toUserId")))
				throw new BackendServer.Refused("no such message");
			req.require("status");
			m.put("status", "10");
			return new JSONObject().put("item", m);
		});

		s.on("message/listChat", req -> {
			String me = req.user().optString("id");
			String friend = req.require("fromId");
			List<JSONObject> chat = new ArrayList<>();
			JSONArray all = s.list("me_chats");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if ((me.equals(m.optString("fromId")) && friend.equals(m.optString("toId")))
						|| (friend.equals(m.optString("fromId")) && me.equals(m.optString("toId"))))
					chat.add(shown(s, m, m.optString("fromId")));
			}
			return latestPage(chat, req);
		});

		final BackendServer.Handler consultList = s.handler("message/listAdminMsgs");
		s.on("message/listAdminMsgs", req -> {
			String type = req.get("resourceType");
			if ("0".equals(type))
				return BackendServer.page(s.list("me_announcements"), req);
			if (!"14".equals(type))
				return consultList.handle(req);
			String me = req.user().optString("id");
			List<JSONObject> thread = new ArrayList<>();
			JSONArray all = s.list("me_feedback");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (me.equals(m.optString("userId")))
					thread.add(shown(s, m, m.optBoolean("fromAdmin") ? null : me));
			}
			return latestPage(thread, req);
		});

		final BackendServer.Handler consultSend = s.handler("message/sendMsg");
		s.on("message/sendMsg", req -> {
			String to = req.get("toResource");
			if (!"1".equals(to) && !"14".equals(to))
				return consultSend.handle(req);
			String me = req.user().optString("id");
			String content = req.require("content");
			String type = req.get("type", "1");
			if ("2".equals(type))
				content = s.keepUpload(BackendServer.picture(content));
			JSONObject m;
			if ("1".equals(to)) {
				String toId = req.require("toId");
				if (s.find("users", toId) == null)
					throw new BackendServer.Refused("no such user");
				m = new JSONObject().put("id", s.nextId("me_chats")).put("fromId", me).put("toId", toId);
				s.list("me_chats").put(m);
			} else {
				m = new JSONObject().put("id", s.nextId("me_feedback")).put("userId", me).put("fromAdmin", false);
				s.list("me_feedback").put(m);
			}
			m.put("type", type).put("content", content).put("createDate", System.currentTimeMillis());
			return new JSONObject().put("item", shown(s, m, me));
		});

		s.on("recruit/getRecruit", req -> {
			JSONObject r = s.find("me_recruits", req.require("id"));
			if (r == null)
				throw new BackendServer.Refused("no such job offer");
			return new JSONObject().put("item", r);
		});
	}

	/** The message as the app reads it: with fromUser {id, nickName, headImage} (none for the school). */
	static JSONObject shown(BackendServer s, JSONObject m, String fromId) throws Exception {
		JSONObject copy = new JSONObject(m.toString());
		JSONObject u = fromId == null ? null : s.find("users", fromId);
		if (u != null)
			copy.put("fromUser", new JSONObject().put("id", u.optString("id")).put("nickName", u.optString("nickName"))
					.put("headImage", u.optString("headImage")));
		return copy;
	}

	/** Page pageNo counted from the newest messages, each page in time order. */
	static JSONObject latestPage(List<JSONObject> all, BackendServer.Request req) throws Exception {
		all.sort((a, b) -> Long.compare(b.optLong("createDate"), a.optLong("createDate")));
		JSONObject page = BackendServer.page(new JSONArray(all), req);
		List<Object> items = new ArrayList<>();
		JSONArray a = page.getJSONArray("items");
		for (int i = 0; i < a.length(); i++)
			items.add(a.get(i));
		Collections.reverse(items);
		return page.put("items", new JSONArray(items));
	}
}
