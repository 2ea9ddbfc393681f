/*
 * Part of the backend stand-in (stubs/; the real backend can't be had here): the hall's paths.
 * Service types (hall_types), services (hall_services; a "hotType" of "1" marks a hot service, "3"
 * a hot course; nativeCode "TYBS" with a "workId" marks a one-stop office), one-stop offices
 * (hall_works: the form and its fees), the users' applications to them (hall_applications), the
 * offices' frequent questions (hall_work_questions), the answered consultation questions (hall_qa)
 * and the users' own consultation threads (hall_consult_msgs), seeded from stubs/data/hall.json.
 *
 * An office as answered to a user carries that user's application: its status (auditStatus 5 when
 * there is none, 0 under review, 1 returned, 2 approved and to be paid, 3 approved), the answers
 * as each question's "result" (choices as "checked") and the chosen fees. Submitting checks the
 * required questions and fees and puts the application under review; cancelling ends it
 * (auditStatus 4), after which the office can be applied for again. An approved application's fee
 * is ordered through common/saveNewOrders (resource 19) and paid through the payment centre.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class HallApi {

	/** The server these paths were registered on, so that tests can look into its store. */
	public static BackendServer server;

	public void register(BackendServer s) {
		server = s;
		s.on("campus/getHomePage", req -> {
			JSONArray works = new JSONArray();
			JSONArray all = s.list("hall_works");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optBoolean("hot"))
					works.put(workEntry(all.getJSONObject(i)));
			return new JSONObject().put("hotServers", byHotType(s, "1")).put("hotWorks", works)
					.put("hotCourses", byHotType(s, "3"));
		});
		s.on("campus/getListTypes", req -> new JSONObject().put("items", s.list("hall_types")));
		s.on("campus/listTypes", req -> BackendServer.page(s.list("hall_types"), req));
		s.on("campus/listServers", req -> {
			String typeId = req.require("typeId");
			JSONArray list = new JSONArray();
			JSONArray all = s.list("hall_services");
			for (int i = 0; i < all.length(); i++)
				if (typeId.equals(all.getJSONObject(i).optString("typeId")))
					list.put(all.get(i));
			return BackendServer.page(list, req);
		});
		s.on("mycampus/moreServers", req -> {
			String hotType = req.get("hotType", "1");
			if ("2".equals(hotType)) {
				JSONArray works = new JSONArray();
				JSONArray all = s.list("hall_works");
				for (int i = 0; i < all.length(); i++)
					works.put(workEntry(all.getJSONObject(i)));
				return BackendServer.page(works, req);
			}
			return BackendServer.page(byHotType(s, hotType), req);
		});
		s.on("campus/serverPageView", req -> {
			JSONObject service = s.find("hall_services", req.require("id"));
			if (service == null)
				throw new BackendServer.Refused("no such service");
			service.put("pageView", service.optInt("pageView") + 1);
			return new JSONObject().put("pageView", service.optInt("pageView"));
		});

		s.on("commonwork/getCommonWork", req -> {
			JSONObject user = req.userOrNull();
			JSONObject work;
			if (req.get("orderNum") != null) {
				JSONObject app = findBy(s.list("hall_applications"), "orderNum", req.get("orderNum"));
				work = app == null ? null : s.find("hall_works", app.optString("workId"));
			} else {
				work = s.find("hall_works", req.require("id"));
			}
			if (work == null)
				throw new BackendServer.Refused("no such office");
			return new JSONObject().put("item", view(s, work, user));
		});
		s.on("commonwork/submitCommonWork", req -> {
			JSONObject user = req.user();
			JSONObject form = new JSONObject(req.require("items"));
			JSONObject work = s.find("hall_works", form.optString("id"));
			if (work == null)
				throw new BackendServer.Refused("no such office");
			if (work.optInt("commonStatus", 1) != 2 || !work.optBoolean("way"))
				throw new BackendServer.Refused("this office takes no applications");
			JSONArray answers = form.optJSONArray("items");
			if (answers == null)
				answers = new JSONArray();
			JSONArray questions = work.optJSONArray("items");
			for (int i = 0; questions != null && i < questions.length(); i++) {
				JSONObject q = questions.getJSONObject(i);
				if (q.optBoolean("isRequired") && value(answers, q.optString("id")).trim().isEmpty())
					throw new BackendServer.Refused("missing " + q.optString("name"));
			}
			double cost = work.optDouble("cost", 0);
			String costItems = form.optString("costItems");
			if (work.optInt("isfree") == 2) {
				if (costItems.isEmpty())
					throw new BackendServer.Refused("missing " + work.optString("moreCostTitle"));
				cost = 0;
				JSONArray fees = new JSONArray(work.optString("moreCost"));
				List<String> chosen = Arrays.asList(costItems.split(","));
				for (int i = 0; i < fees.length(); i++)
					if (chosen.contains(fees.getJSONObject(i).optString("id")))
						cost += fees.getJSONObject(i).optDouble("value", 0);
			}
			JSONObject app = active(s, user, work);
			if (app != null && !(app.optInt("auditStatus") == 1 && form.optInt("auditStatus") == 1))
				throw new BackendServer.Refused("already applied");
			if (app == null) {
				app = new JSONObject().put("id", s.nextId("hall_applications")).put("userId", user.optString("id"))
						.put("workId", work.optInt("id"));
				s.list("hall_applications").put(app);
			}
			app.put("auditStatus", 0).put("update_Date", System.currentTimeMillis()).put("items", answers)
					.put("costItems", costItems).put("cost", cost).remove("opinion");
			return new JSONObject().put("item", view(s, work, user));
		});
		s.on("commonwork/cancelCommonWork", req -> {
			JSONObject user = req.user();
			JSONObject work = s.find("hall_works", req.require("id"));
			JSONObject app = work == null ? null : active(s, user, work);
			if (app == null || !(app.optInt("auditStatus") == 0 || app.optInt("auditStatus") == 2))
				throw new BackendServer.Refused("nothing to cancel");
			app.put("auditStatus", 4).put("update_Date", System.currentTimeMillis());
			return new JSONObject();
		});
		s.on("commonwork/getApprovalList", req -> {
			JSONObject user = req.user();
			List<Integer> statuses = "2".equals(req.get("type")) ? Arrays.asList(3, 4) : Arrays.asList(0, 1, 2);
			JSONArray all = s.list("hall_applications");
			java.util.List<JSONObject> mine = new java.util.ArrayList<>();
			for (int i = 0; i < all.length(); i++) {
				JSONObject app = all.getJSONObject(i);
				if (user.optString("id").equals(app.optString("userId")) && statuses.contains(app.optInt("auditStatus")))
					mine.add(app);
			}
			mine.sort((a, b) -> Long.compare(b.optLong("update_Date"), a.optLong("update_Date")));
			JSONArray items = new JSONArray();
			for (JSONObject app : mine) {
				JSONObject work = s.find("hall_works", app.optString("workId"));
				items.put(new JSONObject().put("id", app.optString("id")).put("auditStatus", app.optInt("auditStatus"))
						.put("update_Date", app.optLong("update_Date")).put("commonWorkEntity", new JSONObject()
								.put("id", work.optInt("id")).put("name", work.optString("name")).put("image", work.optString("image"))));
			}
			return BackendServer.page(items, req);
		});
		s.on("commonwork/getCommonWorkQuestion", req -> {
			String workId = req.require("commonWorkId");
			JSONArray list = new JSONArray();
			JSONArray all = s.list("hall_work_questions");
			for (int i = 0; i < all.length(); i++)
				if (workId.equals(all.getJSONObject(i).optString("commonWorkId")))
					list.put(all.get(i));
			return BackendServer.page(list, req);
		});

		// An office's fee (resource 19): the order of the user's approved application, paid through
		// the payment centre; the other resources go on to the handler registered before.
		final BackendServer.Handler orders = s.handler("common/saveNewOrders");
		s.on("common/saveNewOrders", req -> {
			if (!"19".equals(req.get("resourceType")))
				return orders.handle(req);
			JSONObject user = req.user();
			JSONObject work = s.find("hall_works", req.require("resourceId"));
			JSONObject app = work == null ? null : active(s, user, work);
			if (app == null || app.optInt("auditStatus") != 2)
				throw new BackendServer.Refused("nothing to pay");
			if (!app.has("orderNum")) {
				app.put("orderNum", "W" + (100000 + Long.parseLong(app.optString("id"))));
				// kept with the third-party orders, so that the payment centre finds its money
				s.list("pay_third_orders").put(new JSONObject().put("id", s.nextId("pay_third_orders")).put("userId", user.optString("id"))
						.put("orderNum", app.optString("orderNum")).put("description", work.optString("name"))
						.put("money", app.optDouble("cost", 0)).put("feetype", "19").put("status", "unpaid"));
			}
			return new JSONObject().put("payTools", s.store.optString("pay_tools"))
					.put("item", new JSONObject().put("orderNum", app.optString("orderNum"))
							.put("description", work.optString("name")).put("money", app.optDouble("cost", 0)));
		});
		// A paid office order approves its application.
		final BackendServer.Handler payResult = s.handler("pingNotify/payResult");
		s.on("pingNotify/payResult", req -> {
			Object answer = payResult.handle(req);
			JSONObject app = findBy(s.list("hall_applications"), "orderNum", ((JSONObject) answer).optString("orderNum"));
			if (app != null && app.optInt("auditStatus") == 2)
				app.put("auditStatus", 3).put("update_Date", System.currentTimeMillis());
			return answer;
		});

		s.on("enrol/listqa", req -> {
			String typeNum = req.require("typeNum");
			JSONArray list = new JSONArray();
			JSONArray all = s.list("hall_qa");
			for (int i = 0; i < all.length(); i++) {
				JSONObject qa = all.getJSONObject(i);
				if (typeNum.equals(qa.optString("typeNum")) && !qa.optString("answer").isEmpty())
					list.put(new JSONObject().put("id", qa.optString("id")).put("question", qa.optString("question"))
							.put("answer", qa.optString("answer")));
			}
			return BackendServer.page(list, req);
		});
		// The consultation thread (resource 13); the app's feedback thread uses the same paths
		// with resource 14.
		s.on("message/listAdminMsgs", req -> {
			JSONObject user = req.user();
			if (!"13".equals(req.get("resourceType")))
				throw new BackendServer.Refused("no such thread");
			String typeNum = req.require("typeNum");
			JSONArray list = new JSONArray();
			JSONArray all = s.list("hall_consult_msgs");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (user.optString("id").equals(m.optString("userId")) && typeNum.equals(m.optString("typeNum")))
					list.put(m);
			}
			return BackendServer.page(list, req);
		});
		s.on("message/sendMsg", req -> {
			JSONObject user = req.user();
			if (!"13".equals(req.get("toResource")))
				throw new BackendServer.Refused("no such thread");
			String content = req.require("content");
			JSONObject m = new JSONObject().put("id", s.nextId("hall_consult_msgs")).put("userId", user.optString("id"))
					.put("typeNum", req.require("typeNum")).put("content", content).put("reply", "")
					.put("createDate", System.currentTimeMillis());
			s.list("hall_consult_msgs").put(m);
			return new JSONObject().put("item", m);
		});
	}

	/** The services of a hot type, in store order. */
	static JSONArray byHotType(BackendServer s, String hotType) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray all = s.list("hall_services");
		for (int i = 0; i < all.length(); i++)
			if (hotType.equals(all.getJSONObject(i).optString("hotType")))
				list.put(all.get(i));
		return list;
	}

	/** An office as an entry of a hot list: it opens natively (TYBS) with its own id. */
	static JSONObject workEntry(JSONObject work) throws Exception {
		return new JSONObject().put("id", work.optString("id")).put("workId", work.optString("id"))
				.put("name", work.optString("name")).put("image", work.optString("image"))
				.put("description", work.optString("introduction")).put("nativeCode", "TYBS");
	}

	/** The user's application to the work that is not cancelled, or null. */
	static JSONObject active(BackendServer s, JSONObject user, JSONObject work) throws Exception {
		if (user == null)
			return null;
		JSONArray all = s.list("hall_applications");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject app = all.getJSONObject(i);
			if (user.optString("id").equals(app.optString("userId")) && work.optString("id").equals(app.optString("workId"))
					&& app.optInt("auditStatus") != 4)
				return app;
		}
		return null;
	}

	/** The work with the user's application merged in (see the top of this file). */
	static JSONObject view(BackendServer s, JSONObject work, JSONObject user) throws Exception {
		JSONObject item = new JSONObject(work.toString());
		item.remove("hot");
		JSONObject app = active(s, user, work);
		if (app == null) {
			item.put("auditStatus", 5);
			return item;
		}
		item.put("auditStatus", app.optInt("auditStatus")).put("costItems", app.optString("costItems"))
				.put("cost", app.optDouble("cost", 0));
		if (app.has("opinion"))
			item.put("opinion", app.optString("opinion"));
		JSONArray answers = app.optJSONArray("items");
		JSONArray questions = item.optJSONArray("items");
		for (int i = 0; questions != null && i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i);
			String value = value(answers, q.optString("id"));
			JSONArray choices = q.optJSONArray("items");
			if (choices != null) {
				List<String> chosen = Arrays.asList(value.split(","));
				for (int j = 0; j < choices.length(); j++)
					choices.getJSONObject(j).put("checked", chosen.contains(choices.getJSONObject(j).optString("id")));
			} else if (!value.isEmpty()) {
				q.put("result", value);
			}
		}
		return item;
	}

	/** The value answered for question id, or "". */
	static String value(JSONArray answers, String id) {
		for (int i = 0; answers != null && i < answers.length(); i++) {
			JSONObject a = answers.optJSONObject(i);
			if (a != null && id.equals(a.optString("id")))
				return a.optString("value");
		}
		return "";
	}

	static JSONObject findBy(JSONArray list, String key, String value) {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o != null && value.equals(o.optString(key)))
				return o;
		}
		return null;
	}
}
