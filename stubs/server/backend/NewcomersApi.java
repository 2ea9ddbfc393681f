/*
 * Stand-in for the backend (see BackendServer): the new students' paths. The enrolment steps
 * (enrol/enrollist, enrol/getEnrol, enrol/progress), the bed choice (dorm/list by level,
 * dorm/save: a bed is taken once), the campus network's real-name check (enrol/realNamePhone
 * checks the SMS code of user/sendPhoneCode type 4, enrol/checkRealName), the dormitory key
 * (enrol/takeRoomKey), the arrival reservation (enrol/getStudentInfo, saveStudentInfo), the
 * pre-application (greenChannel/save), the school's pages (schoolInfo/getSchoolInfo) and the
 * common services (common/getCommonServer, submitCommonServer), and the campus network fee's
 * order (common/saveNewOrders with resourceType 99).
 * Seed data: stubs/data/newcomers.json (keys newcomers_*); each user's own state lives in
 * newcomers_state by user id.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewcomersApi {

	static final String DORM_STEP = "HS_004", NET_STEP = "HS_003";

	public void register(BackendServer s) {
		s.on("enrol/enrollist", req -> {
			JSONObject user = req.user();
			int type = req.getInt("type", 2);
			JSONArray steps = s.list("newcomers_steps"), items = new JSONArray();
			JSONObject answer = new JSONObject().put("info", s.store.optString("newcomers_info"));
			JSONObject next = null;
			for (int i = 0; i < steps.length(); i++) {
				JSONObject step = steps.getJSONObject(i);
				JSONObject item = status(s, user, step);
				if (step.optInt("type") == type)
					items.put(new JSONObject().put("id", step.optString("id")).put("code", step.optString("code"))
							.put("name", step.optString("name")).put("completeStatus", item.optInt("completeStatus"))
							.put("isOpen", step.optBoolean("isOpen")));
				if (next == null && item.optInt("completeStatus") != 1)
					next = new JSONObject().put("name", step.optString("name")).put("finish", false).put("isOpen", step.optBoolean("isOpen"));
				if (step.optString("code").startsWith("ZDY_"))
					answer.put("ssrzcode", step.optString("code")).put("ssrzcodeId", step.optString("id"));
				if (DORM_STEP.equals(step.optString("code")))
					answer.put("ssxzcode", step.optString("code")).put("ssxzcodeId", step.optString("id"));
			}
			if (next == null)
				next = new JSONObject().put("name", "").put("finish", true).put("isOpen", true);
			return answer.put("nextTache", next).put("items", items);
		});

		s.on("enrol/getEnrol", req -> new JSONObject().put("item", status(s, req.user(), step(s, req)))
				.put("onlinePayNetwork", s.store.optString("newcomers_onlinePayNetwork")));

		s.on("enrol/progress", req -> {
			JSONObject user = req.user();
			JSONArray steps = s.list("newcomers_steps"), items = new JSONArray();
			for (int i = 0; i < steps.length(); i++) {
				JSONObject step = steps.getJSONObject(i);
				items.put(new JSONObject().put("name", step.optString("name")).put("intro", step.optString("explain"))
						.put("isComplete", status(s, user, step).optInt("completeStatus") == 1));
			}
			return new JSONObject().put("items", items);
		});

		s.on("dorm/list", req -> {
			req.user();
			int type = req.getInt("type", 0);
			JSONArray level = new JSONArray();
			JSONArray all = s.list("newcomers_dorm");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optInt("type") == type)
					level.put(all.getJSONObject(i));
			String p = req.get("p", "");
			String[] keys = { "buildings", "rooms", "beds" };
			String[] ids = p.isEmpty() ? new String[0] : p.split(",");
			for (int depth = 0; depth < ids.length; depth++) {
				JSONObject picked = SchoolmateApi.byId(level, ids[depth]);
				if (picked == null || depth >= keys.length)
					return new JSONObject();
				level = picked.optJSONArray(keys[depth]);
			}
			if (level.length() == 0 && ids.length == 0)
				return new JSONObject(); // no dormitory of this type
			JSONArray data = new JSONArray();
			for (int i = 0; i < level.length(); i++) {
				JSONObject o = level.getJSONObject(i);
				// a taken bed isn't offered; a level with nothing free left is "full"
				if (ids.length == 3 ? !o.has("userId") : free(o, 3 - ids.length) > 0)
					data.put(new JSONObject().put("id", o.optString("id")).put("name", o.optString("name")));
			}
			return new JSONObject().put("data", data);
		});

		s.on("dorm/save", req -> {
			JSONObject user = req.user();
			String bedId = req.require("bedId");
			if (bedOf(s, user) != null)
				throw new BackendServer.Refused("You have already chosen a bed");
			JSONObject[] path = findBed(s, bed -> bedId.equals(bed.optString("id")));
			if (path == null)
				throw new BackendServer.Refused("No such bed");
			if (path[3].has("userId"))
				throw new BackendServer.Refused("This bed is already taken");
			path[3].put("userId", user.optString("id"));
			return new JSONObject();
		});

		s.on("enrol/realNamePhone", req -> {
			JSONObject user = req.user();
			String phone = req.require("phone").trim();
			JSONObject codes = s.store.optJSONObject("account_smscodes");
			JSONObject c = codes == null ? null : codes.optJSONObject(phone);
			if (c == null || !"4".equals(c.optString("type")) || !c.optString("code").equals(req.get("smscode", "").trim()))
				throw new BackendServer.Refused("Wrong SMS code");
			codes.remove(phone);
			state(s, user).put("realNamePhone", phone);
			return new JSONObject();
		});

		s.on("enrol/checkRealName", req -> {
			JSONObject st = state(s, req.user());
			if (st.has("realNamePhone"))
				st.put("realName", true);
			return new JSONObject().put("realName", st.optBoolean("realName"));
		});

		s.on("enrol/takeRoomKey", req -> {
			JSONObject user = req.user();
			if (bedOf(s, user) == null)
				throw new BackendServer.Refused("Please choose a bed first");
			done(s, user, step(s, req).optString("code"));
			return new JSONObject();
		});

		s.on("enrol/getStudentInfo", req -> new JSONObject().put("item", info(s, req.user())));

		s.on("enrol/saveStudentInfo", req -> {
			JSONObject info = info(s, req.user());
			info.put("arriveTime", req.require("arriveTime")).put("companions", req.get("companions", ""));
			return new JSONObject().put("item", info);
		});

		s.on("greenChannel/save", req -> {
			JSONObject user = req.user();
			JSONObject apply = new JSONObject().put("id", s.nextId("newcomers_applies")).put("userId", user.optString("id"))
					.put("reason", req.require("reason"));
			s.list("newcomers_applies").put(apply);
			return new JSONObject().put("item", apply);
		});

		s.on("schoolInfo/getSchoolInfo", req -> {
			JSONArray pages = s.list("newcomers_pages");
			for (int i = 0; i < pages.length(); i++)
				if (pages.getJSONObject(i).optInt("type") == req.getInt("type", 1))
					return new JSONObject().put("itme", pages.getJSONObject(i));
			throw new BackendServer.Refused("No such page");
		});

		s.on("common/getCommonServer", req -> new JSONObject().put("item", service(s, req.user(), req.require("id"))));

		s.on("common/submitCommonServer", req -> {
			JSONObject user = req.user();
			JSONObject service = s.find("newcomers_services", req.require("id"));
			if (service == null)
				throw new BackendServer.Refused("No such service");
			if (!service(s, user, service.optString("id")).optBoolean("applied"))
				service.getJSONArray("applied").put(user.optString("id"));
			return new JSONObject().put("item", service(s, user, service.optString("id")));
		});

		// The campus network fee (resource 99, "pay online"): one order per user for the fee of the
		// unpaid network step, kept with the third-party orders so the payment centre finds its
		// money; the other resources go on to the handler registered before.
		final BackendServer.Handler orders = s.handler("common/saveNewOrders");
		s.on("common/saveNewOrders", req -> {
			if (!"99".equals(req.get("resourceType")))
				return orders.handle(req);
			JSONObject user = req.user();
			JSONObject step = status(s, user, stepOf(s, NET_STEP));
			if (step.optInt("completeStatus") != 0 || "0".equals(step.optString("canpay"))
					|| "0".equals(s.store.optString("newcomers_onlinePayNetwork")))
				throw new BackendServer.Refused("nothing to pay");
			JSONObject st = state(s, user);
			if (!st.has("netOrderNum")) {
				String id = s.nextId("pay_third_orders");
				st.put("netOrderNum", "T" + (100000 + Long.parseLong(id)));
				s.list("pay_third_orders").put(new JSONObject().put("id", id).put("userId", user.optString("id"))
						.put("orderNum", st.optString("netOrderNum")).put("description", step.optString("name"))
						.put("money", step.optDouble("netWorkMoney")).put("feetype", "99").put("status", "unpaid"));
			}
			return new JSONObject().put("payTools", s.store.optString("pay_tools")).put("item", new JSONObject()
					.put("orderNum", st.optString("netOrderNum")).put("description", step.optString("name"))
					.put("money", step.optDouble("netWorkMoney")));
		});
	}

	/** The step of code. */
	static JSONObject stepOf(BackendServer s, String code) throws Exception {
		JSONArray steps = s.list("newcomers_steps");
		for (int i = 0; i < steps.length(); i++)
			if (code.equals(steps.getJSONObject(i).optString("code")))
				return steps.getJSONObject(i);
		throw new BackendServer.Refused("No such step");
	}

	/** The step of the request's "id", else of its "code". */
	static JSONObject step(BackendServer s, BackendServer.Request req) throws Exception {
		JSONArray steps = s.list("newcomers_steps");
		for (int i = 0; i < steps.length(); i++) {
			JSONObject step = steps.getJSONObject(i);
			if (req.get("id") != null ? req.get("id").equals(step.optString("id")) : step.optString("code").equals(req.get("code")))
				return step;
		}
		throw new BackendServer.Refused("No such step");
	}

	/** The step as the user sees it: completeStatus 0 not done (or not open), 1 done, 2 open to do. */
	static JSONObject status(BackendServer s, JSONObject user, JSONObject step) throws Exception {
		JSONObject item = new JSONObject(step.toString());
		JSONObject st = state(s, user);
		String code = step.optString("code");
		JSONObject[] bed = bedOf(s, user);
		if (bed != null && (DORM_STEP.equals(code) || code.startsWith("ZDY_")))
			item.put("floor", bed[1].optString("name")).put("room", bed[2].optString("name")).put("ch", bed[3].optString("name"));
		int status = isDone(st, code) ? 1 : 0;
		if (DORM_STEP.equals(code))
			status = bed != null ? 1 : step.optBoolean("isOpen") ? 2 : 0;
		if (NET_STEP.equals(code)) {
			// done once the network fee's order is paid
			JSONObject order = HallApi.findBy(s.list("pay_third_orders"), "orderNum", st.optString("netOrderNum"));
			status = isDone(st, code) || (order != null && "paid".equals(order.optString("status"))) ? 1 : 0;
			item.put("finishStatus", st.optBoolean("realName") ? 1 : 0);
		}
		return item.put("completeStatus", status);
	}

	static boolean isDone(JSONObject st, String code) {
		JSONArray done = st.optJSONArray("done");
		for (int i = 0; done != null && i < done.length(); i++)
			if (code.equals(done.optString(i)))
				return true;
		return false;
	}

	static void done(BackendServer s, JSONObject user, String code) throws Exception {
		JSONObject st = state(s, user);
		if (!isDone(st, code))
			st.append("done", code);
	}

	static JSONObject state(BackendServer s, JSONObject user) throws Exception {
		JSONObject all = s.store.optJSONObject("newcomers_state");
		if (all == null)
			s.store.put("newcomers_state", all = new JSONObject());
		JSONObject st = all.optJSONObject(user.optString("id"));
		if (st == null)
			all.put(user.optString("id"), st = new JSONObject());
		return st;
	}

	static JSONObject info(BackendServer s, JSONObject user) throws Exception {
		JSONObject st = state(s, user);
		if (st.optJSONObject("studentInfo") == null)
			st.put("studentInfo", new JSONObject());
		return st.getJSONObject("studentInfo");
	}

	static JSONObject service(BackendServer s, JSONObject user, String id) throws Exception {
		JSONObject service = s.find("newcomers_services", id);
		if (service == null)
			throw new BackendServer.Refused("No such service");
		JSONArray applied = service.getJSONArray("applied");
		boolean mine = false;
		for (int i = 0; i < applied.length(); i++)
			mine |= user.optString("id").equals(applied.optString(i));
		JSONObject item = new JSONObject(service.toString());
		item.remove("applied");
		return item.put("applied", mine);
	}

	/** Free beds below o, which is depth levels above the beds (0: o is a bed). */
	static int free(JSONObject o, int depth) {
		if (depth == 0)
			return o.has("userId") ? 0 : 1;
		JSONArray below = o.optJSONArray(depth == 3 ? "buildings" : depth == 2 ? "rooms" : "beds");
		int n = 0;
		for (int i = 0; below != null && i < below.length(); i++)
			n += free(below.optJSONObject(i), depth - 1);
		return n;
	}

	interface BedTest {
		boolean test(JSONObject bed);
	}

	/** apartment, building, room and bed of the first bed that passes. */
	static JSONObject[] findBed(BackendServer s, BedTest test) throws Exception {
		JSONArray apartments = s.list("newcomers_dorm");
		for (int a = 0; a < apartments.length(); a++)
			for (JSONObject b : SchoolmateApi.each(apartments.getJSONObject(a).optJSONArray("buildings")))
				for (JSONObject r : SchoolmateApi.each(b.optJSONArray("rooms")))
					for (JSONObject bed : SchoolmateApi.each(r.optJSONArray("beds")))
						if (test.test(bed))
							return new JSONObject[] { apartments.getJSONObject(a), b, r, bed };
		return null;
	}

	static JSONObject[] bedOf(BackendServer s, JSONObject user) throws Exception {
		return findBed(s, bed -> user.optString("id").equals(bed.optString("userId")));
	}
}
