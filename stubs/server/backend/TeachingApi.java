/*
 * Stand-in for the backend (see BackendServer): the teaching centre (combinationpage/
 * teachingcenter/gethomelist), its videos (onlineTeach/onlineTechList with an optional "key",
 * onlineTeach/changeLikes toggling the user's like), its exams (onlineExam/OnlineExamList,
 * OnlineExamInfo, OnlineExamSubmit scored from the answers sent), leaving school
 * (procedures/leaveSchool_home, procedures/leaveSchool, procedures/getLeaveSchoolServiceInfo),
 * the surveys' home (survey/home, from the schoolmate part's surveys) and the information list
 * (information/listInformations, from the details part's information).
 * Seed data: stubs/data/teaching.json (keys teaching_*).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class TeachingApi {

	public void register(BackendServer s) {
		s.on("combinationpage/teachingcenter/gethomelist", req -> BackendServer.page(s.list("teaching_home"), req)
				.put("bannerList", s.list("teaching_banner")).put("serviceList", s.list("teaching_services")));

		s.on("onlineTeach/onlineTechList", req -> {
			JSONObject user = req.userOrNull();
			String key = req.get("key", "").toLowerCase();
			JSONArray all = s.list("teaching_videos"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject v = all.getJSONObject(i);
				if (v.optString("name").toLowerCase().contains(key))
					list.put(video(v, user));
			}
			return BackendServer.page(list, req);
		});

		s.on("onlineTeach/changeLikes", req -> {
			JSONObject user = req.user();
			JSONObject v = s.find("teaching_videos", req.require("id"));
			if (v == null)
				throw new BackendServer.Refused("No such video");
			JSONArray liked = v.getJSONArray("likedBy");
			int at = indexOf(liked, user.optString("id"));
			if (at >= 0)
				liked.remove(at);
			else
				liked.put(user.optString("id"));
			return new JSONObject().put("item", video(v, user));
		});

		s.on("onlineExam/OnlineExamList", req -> {
			JSONObject user = req.user();
			JSONArray all = s.list("teaching_exams"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject e = exam(all.getJSONObject(i), user);
				e.remove("questions");
				list.put(e);
			}
			return BackendServer.page(list, req);
		});

		s.on("onlineExam/OnlineExamInfo", req -> new JSONObject().put("item", exam(findExam(s, req), req.user())));

		s.on("onlineExam/OnlineExamSubmit", req -> {
			JSONObject user = req.user();
			JSONObject exam = findExam(s, req);
			JSONObject answers = exam.getJSONObject("answers");
			if (answers.has(user.optString("id")))
				throw new BackendServer.Refused("This exam was already submitted");
			JSONObject chosen = new JSONObject();
			JSONArray sent = new JSONArray(req.require("answers"));
			for (int i = 0; i < sent.length(); i++)
				chosen.put(sent.getJSONObject(i).optString("id"), sent.getJSONObject(i).optString("options"));
			answers.put(user.optString("id"), chosen);
			JSONObject scored = exam(exam, user);
			return new JSONObject().put("item", new JSONObject().put("score", scored.optString("score")));
		});

		s.on("procedures/leaveSchool_home", req -> {
			JSONArray groups = new JSONArray(s.list("teaching_leave_home").toString());
			for (int i = 0; i < groups.length(); i++)
				for (int j = 0; j < groups.getJSONObject(i).getJSONArray("modules").length(); j++)
					groups.getJSONObject(i).getJSONArray("modules").getJSONObject(j).remove("info");
			return new JSONObject().put("items", groups);
		});

		s.on("procedures/leaveSchool", req -> {
			JSONArray all = s.list("teaching_leave_services"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optString("moduleId").equals(req.require("id")))
					list.put(new JSONObject().put("id", all.getJSONObject(i).optLong("id")).put("name", all.getJSONObject(i).optString("name")));
			return BackendServer.page(list, req);
		});

		s.on("procedures/getLeaveSchoolServiceInfo", req -> {
			String id = req.require("id");
			JSONObject page = s.find("teaching_leave_services", id);
			JSONArray groups = s.list("teaching_leave_home");
			for (int i = 0; page == null && i < groups.length(); i++)
				page = SchoolmateApi.byId(groups.getJSONObject(i).getJSONArray("modules"), id);
			if (page == null || !page.has("info"))
				throw new BackendServer.Refused("No such service");
			return new JSONObject().put("items", page.optString("info"));
		});

		s.on("survey/home", req -> {
			JSONArray all = s.list("schoolmate_surveys"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject sv = all.getJSONObject(i);
				list.put(new JSONObject().put("id", sv.optString("id")).put("name", sv.optString("name"))
						.put("createDate", sv.optLong("createDate")).put("ownerResource", 23));
			}
			return BackendServer.page(list, req);
		});

		s.on("information/listInformations", req -> {
			JSONArray all = s.list("details_information"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject row = new JSONObject(all.getJSONObject(i).toString()).put("ownerResource", 4);
				row.remove("content");
				list.put(row);
			}
			return BackendServer.page(list, req);
		});
	}

	static int indexOf(JSONArray a, String value) {
		for (int i = 0; i < a.length(); i++)
			if (value.equals(a.optString(i)))
				return i;
		return -1;
	}

	static JSONObject video(JSONObject v, JSONObject user) throws Exception {
		JSONObject row = new JSONObject(v.toString());
		JSONArray liked = (JSONArray) row.remove("likedBy");
		return row.put("likes", liked.length()).put("isLike", user != null && indexOf(liked, user.optString("id")) >= 0);
	}

	static JSONObject findExam(BackendServer s, BackendServer.Request req) throws Exception {
		JSONObject exam = s.find("teaching_exams", req.require("id"));
		if (exam == null)
			throw new BackendServer.Refused("No such exam");
		return exam;
	}

	/**
	 * The exam as the user sees it: before submitting, the questions without the right answers;
	 * after, the user's choices (isCheck), the right options (isTrue) and the score, where a
	 * question counts when the options chosen are exactly the right ones.
	 */
	static JSONObject exam(JSONObject exam, JSONObject user) throws Exception {
		JSONObject view = new JSONObject(exam.toString());
		JSONObject mine = ((JSONObject) view.remove("answers")).optJSONObject(user.optString("id"));
		view.put("isSubmit", mine != null);
		JSONArray questions = view.getJSONArray("questions");
		int right = 0;
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i);
			Set<String> chosen = new HashSet<>();
			if (mine != null)
				for (String id : mine.optString(q.optString("id")).split(","))
					if (!id.isEmpty())
						chosen.add(id);
			Set<String> correct = new HashSet<>();
			JSONArray options = q.getJSONArray("options");
			for (int j = 0; j < options.length(); j++) {
				JSONObject o = options.getJSONObject(j);
				if (o.optInt("isTrue") == 1)
					correct.add(o.optString("id"));
				o.put("isCheck", chosen.contains(o.optString("id")) ? 1 : 0);
				if (mine == null)
					o.remove("isTrue");
			}
			if (chosen.equals(correct))
				right++;
		}
		if (mine != null)
			view.put("score", String.valueOf(Math.round(100.0 * right / Math.max(1, questions.length()))));
		return view;
	}
}
