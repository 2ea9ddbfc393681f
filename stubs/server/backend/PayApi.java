/*
 * Part of the backend stand-in (stubs/): the payment centre's paths. The real backend and the
 * payment providers can't be had here. Bills (pay_bills), refunds (pay_refunds), banks
 * (pay_banks), bound cards (pay_cards), third-party orders (pay_third_orders), repair orders
 * (pay_repair_orders) and payment attempts (pay_attempts) live in the store, seeded from
 * stubs/data/pay.json; store and group-buying orders are the store part's.
 *
 * Payment: a getPayTypeParams path opens an attempt for the user's unpaid order at its stored
 * amount (an unknown or paid order is refused) and answers the channel's
 * parameters; the provider (a stand-in in stubs/sdk) answers unpaid or cancelled unless a test
 * set it to paid, and only then does the app send pingNotify/payResult, which marks the attempt
 * and its bill or order paid. The H5 pay page (web/h5pay.html, the h5_pay_url setting of core.json) only reports the order's
 * state: it never pays.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PayApi {

	/** The server these paths were registered on, so that tests can look into its store. */
	public static BackendServer server;

	/** Key and IV of com.util.Des3Utils (common/saveNewOrders' "data"). */
	private static final String DES3_KEY = "hsxyPayOrderKey3DesKey24";
	private static final String DES3_IV = "hsxy3Des";

	public void register(BackendServer s) {
		server = s;
		s.on("paycost/indexdata", req -> {
			JSONObject user = req.user();
			JSONObject home = s.store.optJSONObject("pay_home");
			return new JSONObject().put("item", new JSONObject()
					.put("image", home.optString("image"))
					.put("url", home.optString("url"))
					.put("pay_count", count(mine(s.list("pay_bills"), user), 0))
					.put("refund_count", count(mine(s.list("pay_refunds"), user), 0)));
		});
		s.on("paycost/list", req -> BackendServer.page(mine(s.list("pay_bills"), req.user()), req));
		s.on("paycost/refundlist", req -> BackendServer.page(mine(s.list("pay_refunds"), req.user()), req));
		s.on("paycost/statement", req -> {
			JSONArray paid = new JSONArray();
			JSONArray bills = mine(s.list("pay_bills"), req.user());
			for (int i = 0; i < bills.length(); i++)
				if (bills.getJSONObject(i).optInt("status") == 1)
					paid.put(bills.get(i));
			return BackendServer.page(paid, req);
		});
		s.on("paycost/bankList", req -> new JSONObject().put("items", s.list("pay_banks")));
		s.on("paycost/addBankCard", req -> {
			JSONObject user = req.user();
			JSONObject bank = s.find("pay_banks", req.require("bankId"));
			if (bank == null)
				throw new BackendServer.Refused("no such bank");
			String name = req.require("name").trim();
			String cardNum = req.require("cardNum").trim();
			if (!cardNum.matches("[0-9]{16,21}"))
				throw new BackendServer.Refused("card number must be 16 to 21 digits");
			JSONArray cards = s.list("pay_cards");
			for (int i = 0; i < cards.length(); i++)
				if (cardNum.equals(cards.getJSONObject(i).optString("cardNum")))
					throw new BackendServer.Refused("card already added");
			JSONObject card = new JSONObject().put("id", s.nextId("pay_cards")).put("userId", user.optString("id"))
					.put("bankId", bank.optString("id")).put("bankName", bank.optString("name"))
					.put("name", name).put("cardNum", cardNum);
			cards.put(card);
			return new JSONObject().put("item", card);
		});

		// Payment parameters, one path per kind of order (see InThePaymentActivity).
		s.on("paycost/getPayTypeParams", req -> {
			JSONObject bill = findBy(s.list("pay_bills"), "platform_id", req.require("orderNum"));
			if (bill == null || !bill.optString("userId").equals(req.user().optString("id")))
				throw new BackendServer.Refused("no such bill");
			return open(req, bill.optString("platform_id"), bill.optDouble("amount"), bill.optInt("status") == 1);
		});
		s.on("common/getPayTypeParam", req -> openOrder(req, THIRD, req.require("orderNum")));
		s.on("orders/getPayTypeParams", req -> openOrder(req, STORE, req.get("dealNumber", req.get("orderNum", ""))));
		s.on("repair/getPayTypeParams", req -> openOrder(req, REPAIR, req.require("orderNum")));
		s.on("groupbuying/orderIsExist", req -> {
			unpaid(req, GROUP_BUYING, req.require("orderNum"));
			return new JSONObject().put("orderNum", req.get("orderNum"));
		});
		s.on("groupbuying/getPayTypeParams", req -> openOrder(req, GROUP_BUYING, req.require("orderNum")));

		// The app's notice after a provider said paid: the attempt and its order become paid.
		s.on("pingNotify/payResult", req -> {
			JSONObject user = req.user();
			JSONObject attempt = findBy(s.list("pay_attempts"), "payOrderNo", req.require("payOrderNo"));
			if (attempt == null || (req.get("orderNum") != null && !attempt.optString("orderNum").equals(req.get("orderNum")))
					|| !attempt.optString("userId").equals(user.optString("id")))
				throw new BackendServer.Refused("no such payment");
			attempt.put("status", "paid");
			long now = System.currentTimeMillis();
			JSONObject bill = findBy(s.list("pay_bills"), "platform_id", attempt.optString("orderNum"));
			if (bill != null)
				bill.put("status", 1).put("support_pay", "2").put("pay_time", now).put("charge_type", chargeType(attempt.optInt("payType")));
			for (String[] orders : new String[][] { THIRD, STORE, REPAIR, GROUP_BUYING })
				for (JSONObject order : rows(s, orders, attempt.optString("orderNum"), user)) {
					order.put("status", "paid");
					if (orders != GROUP_BUYING)
						continue;
					// a paid group-buying order gets one unused code for each piece bought
					JSONArray codes = order.has("codes") ? order.getJSONArray("codes") : new JSONArray();
					for (int i = codes.length(); i < order.optInt("number", 1); i++)
						codes.put(new JSONObject().put("verifyCode", String.valueOf(10000000 + new java.util.Random().nextInt(90000000))).put("status", 0));
					order.put("codes", codes);
				}
			return new JSONObject().put("orderNum", attempt.optString("orderNum")).put("status", "paid");
		});

		// A page's third-party order (WebViewActivity's gotohtmlpay link): 3DES data, MD5 sign.
		// (The orders of resourceType 19 and 99 are answered by HallApi and NewcomersApi.)
		s.on("common/saveNewOrders", req -> {
			JSONObject user = req.user();
			JSONObject data;
			try {
				data = new JSONObject(des3Decode(req.require("data")));
			} catch (BackendServer.Refused r) {
				throw r;
			} catch (Exception e) {
				throw new BackendServer.Refused("bad data");
			}
			String sign = md5(data.optString("description") + data.optString("feetype") + data.optString("money")
					+ data.optString("uniqueid") + data.optString("thirdordernum") + data.optString("clienturl")).toUpperCase();
			if (!sign.equals(data.optString("sign")))
				throw new BackendServer.Refused("bad sign");
			double money;
			try {
				money = Double.parseDouble(data.optString("money"));
			} catch (NumberFormatException e) {
				throw new BackendServer.Refused("bad money");
			}
			String id = s.nextId("pay_third_orders");
			JSONObject order = new JSONObject().put("id", id).put("userId", user.optString("id"))
					.put("orderNum", "T" + (100000 + Long.parseLong(id))).put("description", data.optString("description"))
					.put("money", money).put("feetype", data.optString("feetype"))
					.put("thirdordernum", data.optString("thirdordernum")).put("remark", data.optString("remark"))
					.put("status", "unpaid");
			s.list("pay_third_orders").put(order);
			return new JSONObject().put("item", new JSONObject().put("description", order.optString("description"))
					.put("orderNum", order.optString("orderNum")).put("money", money))
					.put("payTools", s.store.optString("pay_tools"));
		});

		// The payment centre's explanation page (payCenterUrl setting, opened from a refund).
		s.on("web/paycenter.html", req -> s.store.optJSONObject("pay_center_page"));

		// The provider's H5 pay page, at the path of the h5_pay_url setting: it shows the order
		// and answers its state; no payment is made here.
		s.on("web/h5pay.html", req -> {
			String orderNum = req.require("orderNum");
			String status = "unpaid";
			JSONObject attempt = findBy(s.list("pay_attempts"), "orderNum", orderNum);
			JSONObject bill = findBy(s.list("pay_bills"), "platform_id", orderNum);
			if ((attempt != null && "paid".equals(attempt.optString("status"))) || (bill != null && bill.optInt("status") == 1))
				status = "paid";
			return new JSONObject().put("orderNum", orderNum).put("goodName", req.get("goodName", ""))
					.put("money", req.get("money", "0")).put("payTools", req.get("payTools", ""))
					.put("status", status);
		});
	}

	/**
	 * The orders paid through the getPayTypeParams paths: the list of the store and the field of
	 * their number. A store deal has one order per shop under one dealNumber.
	 */
	private static final String[] THIRD = { "pay_third_orders", "orderNum" }, STORE = { "store_orders", "dealNumber" },
			REPAIR = { "pay_repair_orders", "orderNum" }, GROUP_BUYING = { "store_groupbuy_orders", "orderNum" };

	/** The user's orders of list under orderNum. */
	private static List<JSONObject> rows(BackendServer s, String[] list, String orderNum, JSONObject user) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray all = s.list(list[0]);
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optString(list[1]).equals(orderNum) && all.getJSONObject(i).optString("userId").equals(user.optString("id")))
				rows.add(all.getJSONObject(i));
		return rows;
	}

	/** The user's orders of list under orderNum; refuses an unknown or paid order. */
	private static List<JSONObject> unpaid(BackendServer.Request req, String[] list, String orderNum) throws Exception {
		List<JSONObject> orders = rows(req.server, list, orderNum, req.user());
		if (orders.isEmpty())
			throw new BackendServer.Refused("no such order");
		for (JSONObject order : orders)
			if ("paid".equals(order.optString("status")))
				throw new BackendServer.Refused("order already paid");
		return orders;
	}

	/** Opens a payment of the order's stored amount. */
	private static JSONObject openOrder(BackendServer.Request req, String[] list, String orderNum) throws Exception {
		double money = 0;
		List<JSONObject> orders = unpaid(req, list, orderNum);
		for (JSONObject order : orders)
			money += order.optDouble("money");
		JSONObject answer = open(req, orderNum, StoreApi.round(money), false);
		// the group-buying success screen finds the order by the answer's orderId
		if (list == GROUP_BUYING)
			answer.put("orderId", orders.get(0).optLong("id"));
		return answer;
	}

	/** Opens a payment attempt for orderNum and answers the parameters of the request's channel. */
	private static JSONObject open(BackendServer.Request req, String orderNum, double money, boolean paid) throws Exception {
		if (paid)
			throw new BackendServer.Refused("order already paid");
		int payType = req.getInt("payType", 0);
		if (payType < 5 || payType > 8)
			throw new BackendServer.Refused("unsupported pay type");
		BackendServer s = req.server;
		String id = s.nextId("pay_attempts");
		String payOrderNo = "P" + (1000000 + Long.parseLong(id));
		s.list("pay_attempts").put(new JSONObject().put("id", id).put("payOrderNo", payOrderNo)
				.put("orderNum", orderNum).put("payType", payType).put("money", money)
				.put("path", req.path).put("type", req.get("type", "")).put("userId", req.user().optString("id"))
				.put("status", "unpaid"));
		Object data;
		switch (payType) {
		case 5:
			data = "<html><body><form action=\"" + s.baseUrl() + "web/h5pay.html\"><input type=\"hidden\" name=\"orderNum\" value=\""
					+ orderNum + "\"/><p>" + money + "</p></form></body></html>";
			break;
		case 6:
			data = "out_trade_no=" + payOrderNo + "&total_amount=" + money + "&subject=" + orderNum;
			break;
		case 7:
			data = new JSONObject().put("appid", "wx-standin").put("partnerid", "standin").put("prepayid", payOrderNo)
					.put("package", "Sign=WXPay").put("noncestr", id).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
					.put("sign", md5(payOrderNo + money));
			break;
		default:
			data = new JSONObject().put("tn", payOrderNo);
		}
		return new JSONObject().put("data", data).put("orderId", Long.parseLong(id)).put("payOrderNo", payOrderNo);
	}

	/** The bill's pay-way code for a channel (CostDetails' charge_type labels). */
	private static String chargeType(int payType) {
		switch (payType) {
		case 6:
			return "62";
		case 7:
			return "63";
		case 8:
			return "64";
		default:
			return "65";
		}
	}

	private static JSONArray mine(JSONArray all, JSONObject user) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			if (o != null && o.optString("userId").equals(user.optString("id")))
				out.put(o);
		}
		return out;
	}

	private static int count(JSONArray items, int status) {
		int n = 0;
		for (int i = 0; i < items.length(); i++)
			if (items.optJSONObject(i).optInt("status") == status)
				n++;
		return n;
	}

	private static JSONObject findBy(JSONArray all, String key, String value) {
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.optJSONObject(i);
			if (o != null && o.optString(key).equals(value))
				return o;
		}
		return null;
	}

	static String des3Decode(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(DES3_KEY.getBytes(StandardCharsets.UTF_8))),
				new IvParameterSpec(DES3_IV.getBytes(StandardCharsets.UTF_8)));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
