/*
 * Part of the backend stand-in (stubs/): the account paths. Password reset (user/checkName,
 * user/verifyimage, user/sendPhoneCode, user/resetPwd), registration and identity checks
 * (user/newregister, user/getOrganization, user/getStaff, user/verifyUserType,
 * user/verifyPatriarch, user/uploadPhoto) and emergency contacts (emergencycontacts/*).
 * No SMS can be sent here: each picture code and SMS code is written to the log instead.
 * Seed data: stubs/data/account.json.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
 * Registers handlers that read and change the server's shared store: users, ID-number records,
 * identity requests, messages, photos, emergency contacts, and two code maps. The picture-code
 * map, keyed by the client's key, links user/verifyimage to user/sendPhoneCode. The SMS-code map,
 * keyed by phone, links sendPhoneCode to user/resetPwd (type 3, found by the returned key) and to
 * user/newregister (type 1, found by phone). A parent check (userType 3) leaves a pending request
 * and a message for the student, and user/verifyPatriarch settles both. Rule breaks are thrown as
 * BackendServer.Refused, which the server answers as code 1.
 */
public class AccountApi {

	/**
	 * Shared by every handler of this instance; draws both picture and SMS codes.
	 */
	private final Random random = new Random();

	/**
	 * Writes a line to the stand-in's log: standard output and the file logFile(s) (tests read the
	 * issued codes there, as a person reads the log).
	 */
	static void log(BackendServer s, String line) {
		System.out.println("[backend] " + line);
		// The file is opened in append mode on each call, so lines from every request pile up; a
		// write failure is printed but never refuses the request.
		try (java.io.FileWriter w = new java.io.FileWriter(logFile(s.baseUrl()), true)) {
			w.write(line + "\n");
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	/** The log file of the stand-in at baseUrl, in the temporary directory. */
	public static java.io.File logFile(String baseUrl) {
		String port = baseUrl.replaceAll(".*:(\\d+).*", "$1");
		return new java.io.File(System.getProperty("java.io.tmpdir"), "hsxy-backend-" + port + ".log");
	}

	/**
	 * Each s.on replaces any handler already set for that path. The server runs handlers inside
	 * its synchronized block, so the store changes below need no locking of their own.
	 */
	public void register(BackendServer s) {
		s.on("user/checkName", req -> {
			// Both values are trimmed; userByNameAndCard ignores case for the ID number but not
			// for the name.
			JSONObject u = userByNameAndCard(s, req.require("name").trim(), req.require("sfzh").trim());
			if (u == null)
				throw new BackendServer.Refused("No account has this name and ID number");
			return new JSONObject().put("item", new JSONObject().put("id", u.optString("id")).put("name", u.optString("name")));
		});
		s.on("user/verifyimage", req -> {
			// A key that already has a code gets the same code drawn again, so reloading the
			// picture keeps the code until sendPhoneCode uses it up. A request without a key
			// shares the empty key with every other such request.
			JSONObject codes = map(s, "account_captchas");
			String key = req.get("key", "");
			String code = codes.optString(key, null);
			if (code == null) {
				// 1000 + nextInt(9000) gives 1000 to 9999, so the picture always has four digits.
				code = String.valueOf(1000 + random.nextInt(9000));
				codes.put(key, code);
				log(s, "picture code for key '" + key + "': " + code);
			}
			return CaptchaPng.draw(code);
		});
		s.on("user/sendPhoneCode", req -> {
			String phone = req.require("phone").trim();
			String type = req.get("type", "1");
			JSONObject codes = map(s, "account_captchas");
			String key = req.get("key", "");
			String expected = codes.optString(key, null);
			// A picture code is good for one try.
			codes.remove(key);
			// The code was removed before these checks, so any refused request, even one with a
			// bad phone number, uses it up. The typed code is trimmed and compared ignoring case.
			if (expected == null || !expected.equalsIgnoreCase(req.get("imgCode", "").trim()))
				throw new BackendServer.Refused("Wrong picture code");
			// Eleven digits starting with 1, such as "13800000000".
			if (!phone.matches("1\\d{10}"))
				throw new BackendServer.Refused("Not a mobile number");
			JSONObject owner = userByPhone(s, phone);
			// Type 1 (registering) needs an unused number and type 3 (reset) a used one; any other
			// type passes both checks.
			if ("1".equals(type) && owner != null)
				throw new BackendServer.Refused("This phone number is already registered");
			if ("3".equals(type) && owner == null)
				throw new BackendServer.Refused("No account has this phone number");
			// 100000 + nextInt(900000) gives six digits, 100000 to 999999.
			String code = String.valueOf(100000 + random.nextInt(900000));
			String smsKey = java.util.UUID.randomUUID().toString();
			// One entry per phone: a new request replaces the earlier code and key, so only the
			// latest SMS code works.
			map(s, "account_smscodes").put(phone, new JSONObject().put("code", code).put("key", smsKey).put("type", type));
			log(s, "SMS code for " + phone + " (type " + type + "): " + code);
			// The returned key is what user/resetPwd looks for; the 60 seconds are only reported,
			// and no expiry is kept.
			return new JSONObject().put("item", new JSONObject().put("seconds", 60)).put("key", smsKey);
		});
		s.on("user/resetPwd", req -> {
			String key = req.require("key");
			String password = req.require("password");
			JSONObject codes = map(s, "account_smscodes");
			// Scans every phone's entry for the one with this key and type 3, so a registration
			// code never opens a reset.
			for (java.util.Iterator<String> it = codes.keys(); it.hasNext();) {
				String phone = it.next();
				JSONObject c = codes.getJSONObject(phone);
				if (key.equals(c.optString("key")) && "3".equals(c.optString("type"))) {
					// A wrong code refuses but keeps the entry, so the user can try again with the
					// same key.
					if (!c.optString("code").equals(req.get("code", "").trim()))
						throw new BackendServer.Refused("Wrong SMS code");
					JSONObject u = userByPhone(s, phone);
					if (u == null)
						throw new BackendServer.Refused("No account has this phone number");
					// Checked after the SMS code, so a valid code with a bad password stays
					// usable.
					checkPassword(password);
					u.put("password", password);
					// Removed only on success, so the key cannot reset the password twice.
					codes.remove(phone);
					return new JSONObject();
				}
			}
			// Also reached when the key was already used, since its entry is gone.
			throw new BackendServer.Refused("The SMS code has expired, please get a new one");
		});
		s.on("user/newregister", req -> {
			String phone = req.require("phone").trim();
			String password = req.require("password");
			String nickName = req.require("nickName").trim();
			// Found by phone rather than by the key that sendPhoneCode returned, and only a type-1
			// entry counts.
			JSONObject c = map(s, "account_smscodes").optJSONObject(phone);
			if (c == null || !"1".equals(c.optString("type")) || !c.optString("code").equals(req.get("code", "").trim()))
				throw new BackendServer.Refused("Wrong SMS code");
			if (userByPhone(s, phone) != null)
				throw new BackendServer.Refused("This phone number is already registered");
			checkPassword(password);
			// nextId answers one more than the largest numeric id in users, as a string.
			String id = s.nextId("users");
			JSONObject u = new JSONObject().put("id", id).put("account", phone).put("phone", phone).put("password", password)
					.put("userType", "0").put("name", nickName).put("nickName", nickName).put("headImage", "");
			s.list("users").put(u);
			// Cleared only after the account exists, so a refused attempt can be retried with the
			// same code.
			map(s, "account_smscodes").remove(phone);
			return new JSONObject().put("userId", id);
		});
		s.on("user/getOrganization", req -> new JSONObject().put("items", s.list("account_organizations")));
		s.on("user/getStaff", req -> {
			String name = req.require("name").trim();
			String phone = req.require("phone").trim();
			JSONArray staff = s.list("account_staff");
			for (int i = 0; i < staff.length(); i++) {
				JSONObject p = staff.getJSONObject(i);
				if (name.equals(p.optString("name")) && phone.equals(p.optString("phone")))
					return new JSONObject().put("item", p);
			}
			// A miss is answered as success with an empty id, not as a refusal.
			return new JSONObject().put("item", new JSONObject().put("id", ""));
		});
		s.on("user/verifyUserType", req -> {
			// Malformed JSON throws a JSONException, not Refused, so the server answers 500 rather
			// than code 1.
			JSONObject data = new JSONObject(req.require("data"));
			JSONObject user = userFor(s, req, data);
			String name = data.optString("name").trim();
			// A missing or non-numeric userType gives 0 and ends in the default branch.
			switch (data.optInt("userType")) {
			case 1: {
				if (findBy(s.list("account_students"), "name", name, "sfzh", data.optString("sfzh").trim()) == null)
					throw new BackendServer.Refused("No student has this name and ID number");
				user.put("userType", "1").put("name", name);
				// Records the ID number so that user/checkName and later parent checks can find
				// this user through userByNameAndCard.
				keepIdNumber(s, user, data.optString("sfzh").trim());
				return new JSONObject().put("msg", "You are verified as a student");
			}
			case 2: {
				// Without a staff id the record is searched by name and phone; with one it is
				// taken by id, and its name must still match. Both codes must equal the record's.
				JSONObject staff = data.optString("id").isEmpty() ? findBy(s.list("account_staff"), "name", name, "phone", data.optString("phone").trim())
						: s.find("account_staff", data.optString("id"));
				if (staff == null || !name.equals(staff.optString("name"))
						|| !staff.optString("organizationCode").equals(data.optString("organizationCode"))
						|| !staff.optString("departmentCode").equals(data.optString("departmentCode")))
					throw new BackendServer.Refused("No staff member matches these details");
				user.put("userType", "2").put("name", name).put("staffId", staff.optString("id"));
				return new JSONObject().put("msg", "You are verified as a teacher");
			}
			case 3: {
				// The student must be a user with an ID number on record, as case 1 stores; the
				// parent's userType is unchanged until user/verifyPatriarch approves, and
				// verifyStatus 1 marks the request pending.
				JSONObject student = userByNameAndCard(s, data.optString("studentName").trim(), data.optString("studentSfzh").trim());
				if (student == null)
					throw new BackendServer.Refused("No registered student has this name and ID number");
				JSONObject request = new JSONObject().put("id", s.nextId("account_identify_requests")).put("userType", 3)
						.put("fromId", user.optString("id")).put("toId", student.optString("id")).put("name", name)
						.put("content", name + " asks to be verified as your parent").put("verifyStatus", 1);
				s.list("account_identify_requests").put(request);
				// the student gets it as a message (fromResource 26), which opens the request screen
				s.list("me_messages").put(new JSONObject().put("id", s.nextId("me_messages")).put("toUserId", student.optString("id"))
						.put("fromResource", 26).put("fromId", user.optString("id")).put("requestId", request.optString("id"))
						.put("content", request.optString("content")).put("verifyStatus", 1)
						.put("createDate", System.currentTimeMillis()).put("status", "11"));
				return new JSONObject().put("msg", "Your request was sent to the student for approval");
			}
			case 4: {
				// All six fields must be non-blank. The whole data object is copied into the
				// request, so every field sent is kept; the user's own record is not changed.
				for (String k : new String[] { "sfzh", "companyName", "organizationCode", "imageFront", "imageReverse", "imageLicense" })
					if (data.optString(k).trim().isEmpty())
						throw new BackendServer.Refused("missing " + k);
				JSONObject request = new JSONObject(data.toString()).put("id", s.nextId("account_identify_requests"))
						.put("fromId", user.optString("id")).put("verifyStatus", 1);
				s.list("account_identify_requests").put(request);
				return new JSONObject().put("msg", "Your company details were submitted and wait for review");
			}
			default:
				throw new BackendServer.Refused("Unknown identity type");
			}
		});
		s.on("user/verifyPatriarch", req -> {
			JSONObject me = req.user();
			// id is the student's message about the request
			JSONObject message = s.find("me_messages", req.require("id"));
			// Only the student the request was sent to may answer; anyone else gets the same
			// refusal as for a missing request.
			JSONObject request = message == null ? null : s.find("account_identify_requests", message.optString("requestId"));
			if (request == null || !me.optString("id").equals(request.optString("toId")))
				throw new BackendServer.Refused("No such request");
			// 2 approves and 3 refuses; a missing or non-numeric value becomes 0 and is refused.
			// The request and the message both take the new status.
			int status = req.getInt("verifyStatus", 0);
			if (status != 2 && status != 3)
				throw new BackendServer.Refused("Unknown answer");
			request.put("verifyStatus", status);
			message.put("verifyStatus", status);
			if (status == 2) {
				JSONObject parent = s.find("users", request.optString("fromId"));
				// A parent no longer in users is skipped, and the answer is still "Approved".
				if (parent != null)
					parent.put("userType", "3").put("name", request.optString("name"));
				return new JSONObject().put("msg", "Approved");
			}
			return new JSONObject().put("msg", "Refused");
		});
		s.on("user/uploadPhoto", req -> {
			// Non-base64 text is refused inside picture; text that decodes to no bytes is refused
			// here. The bytes are not checked to be an image.
			byte[] bytes = BackendServer.picture(req.require("imgStr"));
			if (bytes.length == 0)
				throw new BackendServer.Refused("Not a picture");
			// The id is stored as a number, and keepUpload answers the URL from which GET /img/
			// serves the bytes.
			String id = s.nextId("account_photos");
			String path = s.keepUpload(bytes);
			JSONObject photo = new JSONObject().put("id", Long.parseLong(id)).put("path", path)
					.put("resourceType", req.get("resourceType", "")).put("size", bytes.length);
			s.list("account_photos").put(photo);
			return new JSONObject().put("item", photo);
		});

		s.on("emergencycontacts/list", req -> {
			String uid = req.user().optString("id");
			JSONArray mine = new JSONArray();
			JSONArray all = s.list("account_emergency_contacts");
			for (int i = 0; i < all.length(); i++)
				if (uid.equals(all.getJSONObject(i).optString("userId")))
					mine.put(contactOut(all.getJSONObject(i)));
			return new JSONObject().put("result", "1").put("item", mine);
		});
		s.on("emergencycontacts/add", req -> {
			String uid = req.user().optString("id");
			// The id is stored as a long; find compares String.valueOf of the id, so the request's
			// text id still matches.
			JSONObject c = new JSONObject().put("id", Long.parseLong(s.nextId("account_emergency_contacts"))).put("userId", uid);
			// May clear the default flag on the user's other contacts before this one is added.
			fillContact(s, uid, c, req);
			s.list("account_emergency_contacts").put(c);
			return new JSONObject().put("result", "1").put("item", contactOut(c));
		});
		s.on("emergencycontacts/update", req -> {
			String uid = req.user().optString("id");
			JSONObject c = s.find("account_emergency_contacts", req.require("id"));
			// Another user's contact is refused as if it did not exist.
			if (c == null || !uid.equals(c.optString("userId")))
				throw new BackendServer.Refused("No such contact");
			fillContact(s, uid, c, req);
			return new JSONObject().put("result", "1").put("item", contactOut(c));
		});
		s.on("emergencycontacts/delete", req -> {
			String uid = req.user().optString("id");
			JSONObject c = s.find("account_emergency_contacts", req.require("id"));
			if (c == null || !uid.equals(c.optString("userId")))
				throw new BackendServer.Refused("No such contact");
			JSONArray all = s.list("account_emergency_contacts");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i) == c)
					all.remove(i);
			return new JSONObject().put("result", "1");
		});
	}

	/**
	 * Length counts chars: "abc12" (5) is refused and "abc123" passes; a space anywhere is
	 * refused.
	 */
	private static void checkPassword(String password) {
		if (password.length() < 6 || password.length() > 14 || password.contains(" "))
			throw new BackendServer.Refused("The password must have 6 to 14 characters and no spaces");
	}

	/**
	 * Keeps at most one default per user: with is_default 1, every contact of uid, c included, is
	 * cleared and then c is set. A missing or other value marks c as not default and leaves the
	 * others alone. require refuses before any change when xm or phone is blank.
	 */
	private static void fillContact(BackendServer s, String uid, JSONObject c, BackendServer.Request req) throws Exception {
		String xm = req.require("xm").trim();
		String phone = req.require("phone").trim();
		boolean isDefault = req.getInt("is_default", 0) == 1;
		if (isDefault) {
			JSONArray all = s.list("account_emergency_contacts");
			for (int i = 0; i < all.length(); i++)
				if (uid.equals(all.getJSONObject(i).optString("userId")))
					all.getJSONObject(i).put("isDefault", 0);
		}
		c.put("xm", xm).put("phone", phone).put("isDefault", isDefault ? 1 : 0);
	}

	/**
	 * Copies only the four public fields; a missing number becomes 0.
	 */
	private static JSONObject contactOut(JSONObject c) throws Exception {
		return new JSONObject().put("id", c.optLong("id")).put("xm", c.optString("xm")).put("phone", c.optString("phone"))
				.put("isDefault", c.optInt("isDefault"));
	}

	/** The store's object under key (a map kept with the store, so a reset clears it). */
	private static JSONObject map(BackendServer s, String key) throws Exception {
		// The first call stores an empty object, so later puts into it are seen by later requests.
		JSONObject m = s.store.optJSONObject(key);
		if (m == null) {
			m = new JSONObject();
			s.store.put(key, m);
		}
		return m;
	}

	/**
	 * First item matching both: k1 exactly and k2 ignoring case; non-object items are skipped.
	 */
	private static JSONObject findBy(JSONArray list, String k1, String v1, String k2, String v2) {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o != null && v1.equals(o.optString(k1)) && v2.equalsIgnoreCase(o.optString(k2)))
				return o;
		}
		return null;
	}

	/** The user with this name whose ID number (kept in account_id_numbers) is sfzh. */
	private static JSONObject userByNameAndCard(BackendServer s, String name, String sfzh) throws Exception {
		// Several records may share a number; a record whose user has another name does not stop
		// the scan.
		JSONArray ids = s.list("account_id_numbers");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject rec = ids.getJSONObject(i);
			if (sfzh.equalsIgnoreCase(rec.optString("sfzh"))) {
				JSONObject u = s.find("users", rec.optString("userId"));
				if (u != null && name.equals(u.optString("name")))
					return u;
			}
		}
		return null;
	}

	/**
	 * Updates the user's existing record in place, else appends one; another user's record with
	 * the same number is left alone.
	 */
	private static void keepIdNumber(BackendServer s, JSONObject user, String sfzh) throws Exception {
		JSONArray ids = s.list("account_id_numbers");
		for (int i = 0; i < ids.length(); i++)
			if (user.optString("id").equals(ids.getJSONObject(i).optString("userId"))) {
				ids.getJSONObject(i).put("sfzh", sfzh);
				return;
			}
		ids.put(new JSONObject().put("userId", user.optString("id")).put("sfzh", sfzh));
	}

	/**
	 * Matches the phone or account field, both of which newregister sets to the phone; the first
	 * match wins.
	 */
	private static JSONObject userByPhone(BackendServer s, String phone) throws Exception {
		JSONArray users = s.list("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (phone.equals(u.optString("phone")) || phone.equals(u.optString("account")))
				return u;
		}
		return null;
	}

	/** The user an identity check is for: the logged-in one, else the data's userId (just registered). */
	private static JSONObject userFor(BackendServer s, BackendServer.Request req, JSONObject data) throws Exception {
		// A valid token comes first; an unknown or missing token falls back to the data's userId.
		JSONObject u = req.userOrNull();
		if (u == null)
			u = s.find("users", data.optString("userId"));
		if (u == null)
			throw new BackendServer.Refused("not logged in");
		return u;
	}

	/** A PNG picture of a code in plain digits (3x5 cells, scaled). */
	static final class CaptchaPng {
		private static final String[] FONT = { "111101101101111", "010110010010111", "111001111100111", "111001111001111",
				"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111" };

		static byte[] draw(String code) throws Exception {
			int scale = 6, pad = 6, cw = 3 * scale, gap = scale;
			// For a four-digit code: scale 6 gives cell width 18 and gap 6, so w = 12 + 4 × 24 − 6
			// = 102 (no gap after the last digit) and h = 12 + 30 = 42.
			int w = pad * 2 + code.length() * (cw + gap) - gap, h = pad * 2 + 5 * scale;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				// Each row is one 0 byte followed by three bytes per pixel, the layout handed to
				// Placeholder.encode.
				raw.write(0);
				for (int x = 0; x < w; x++) {
					boolean ink = false;
					int cx = x - pad, cy = y - pad;
					// The remainder test drops the gap columns: x = 30 gives cx = 24 and 24 % 24 =
					// 0, the first column of the second digit.
					if (cx >= 0 && cy >= 0 && cy < 5 * scale && cx % (cw + gap) < cw) {
						int idx = cx / (cw + gap);
						if (idx < code.length()) {
							// d must be 0 to 9; any other character would index outside FONT and
							// throw.
							int d = code.charAt(idx) - '0';
							// Cell index is row (cy / scale, 0 to 4) times 3 plus column (0 to 2):
							// cx = 7, cy = 13 gives column 1, row 2, cell 7.
							ink = FONT[d].charAt((cy / scale) * 3 + (cx % (cw + gap)) / scale) == '1';
						}
					}
					raw.write(ink ? 0x20 : 0xf0);
					raw.write(ink ? 0x30 : 0xf0);
					raw.write(ink ? 0x90 : 0xe0);
				}
			}
			return Placeholder.encode(w, h, raw.toByteArray());
		}
	}
}
