/*
 * Part of the backend stand-in (stubs/): the Life tab and the store. The mall page
 * (mallHome/home), goods and shops (goods/*, hotRecommend/listGoods, shop/*), the cart
 * (shoppingCar/*), delivery addresses (userAddress/*), orders (orders/saveNewOrders: totals and
 * discounts are computed here from the store, not taken from the app), second-hand goods
 * (secondhandandlost/*) and group-buying codes (groupbuying/getBuyingCode, getOrderInfo).
 * Seed data: stubs/data/store.json.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StoreApi {

	/** The server these paths were registered on, so that tests can look into its store. */
	public static BackendServer server;

	public void register(BackendServer s) {
		server = s;

		s.on("mallHome/home", req -> {
			JSONArray shops = new JSONArray();
			for (JSONObject o : SchoolmateApi.each(s.list("store_shops")))
				shops.put(new JSONObject().put("shop", shopOut(o)));
			// the most liked goods first
			java.util.List<JSONObject> goods = SchoolmateApi.each(s.list("store_goods"));
			goods.sort((a, b) -> b.optInt("likes") - a.optInt("likes"));
			JSONArray likes = new JSONArray();
			for (int i = 0; i < goods.size() && i < 4; i++)
				likes.put(new JSONObject().put("goods", goodsOut(s, goods.get(i))));
			return new JSONObject().put("banner", s.list("store_banners")).put("moreType", s.list("store_goodsTypes"))
					.put("module", s.list("store_modules")).put("shops", shops).put("likes", likes);
		});

		s.on("goods/listTypeGoods", req -> {
			String typeId = req.require("typeId");
			JSONArray out = new JSONArray();
			for (JSONObject o : SchoolmateApi.each(s.list("store_goods")))
				if (typeId.equals(o.optString("typeId")))
					out.put(goodsOut(s, o));
			return BackendServer.page(out, req);
		});

		s.on("goods/listGoods", req -> {
			String key = req.get("keyword", "").trim().toLowerCase();
			String shopId = req.get("shopId");
			JSONArray out = new JSONArray();
			for (JSONObject g : SchoolmateApi.each(s.list("store_goods"))) {
				if ((shopId == null || shopId.equals(g.optString("shopId")))
						&& (g.optString("name").toLowerCase().contains(key) || g.optString("content").toLowerCase().contains(key)))
					out.put(goodsOut(s, g));
			}
			return BackendServer.page(out, req);
		});

		s.on("hotRecommend/listGoods", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject o : SchoolmateApi.each(s.list("store_goods")))
				if (o.optBoolean("hot"))
					out.put(goodsOut(s, o));
			return BackendServer.page(out, req);
		});

		s.on("goods/goodsData", req -> {
			JSONObject g = s.find("store_goods", req.require("goodsId"));
			if (g == null)
				throw new BackendServer.Refused("no such goods");
			return new JSONObject().put("item", goodsOut(s, g));
		});

		s.on("shop/listShop", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject o : SchoolmateApi.each(s.list("store_shops")))
				out.put(shopOut(o));
			return BackendServer.page(out, req);
		});

		s.on("shop/shopData", req -> {
			JSONObject shop = s.find("store_shops", req.require("shopId"));
			if (shop == null)
				throw new BackendServer.Refused("no such shop");
			JSONArray goods = new JSONArray();
			for (JSONObject o : SchoolmateApi.each(s.list("store_goods")))
				if (shop.optString("id").equals(o.optString("shopId")))
					goods.put(goodsOut(s, o));
			return new JSONObject().put("item", shopOut(shop)).put("goods", goods);
		});

		// ---- cart

		s.on("shoppingCar/saveShoppingCar", req -> {
			String uid = req.user().optString("id");
			JSONObject g = s.find("store_goods", req.require("goodsId"));
			if (g == null)
				throw new BackendServer.Refused("no such goods");
			int number = req.getInt("number", 1);
			if (number < 1)
				throw new BackendServer.Refused("number must be at least 1");
			JSONObject row = null;
			for (JSONObject c : SchoolmateApi.each(s.list("store_cart"))) {
				if (uid.equals(c.optString("userId")) && g.optString("id").equals(c.optString("goodsId")))
					row = c;
			}
			if (row == null) {
				row = new JSONObject().put("id", s.nextId("store_cart")).put("userId", uid).put("goodsId", g.optString("id"))
						.put("number", 0).put("colour", req.get("colour", "")).put("spec", req.get("spec", ""));
				s.list("store_cart").put(row);
			}
			row.put("number", row.optInt("number") + number);
			int count = 0;
			for (JSONObject o : SchoolmateApi.each(s.list("store_cart")))
				if (uid.equals(o.optString("userId")))
					count += o.optInt("number");
			return new JSONObject().put("count", count);
		});

		s.on("shoppingCar/listShoppingCar", req -> {
			String uid = req.user().optString("id");
			JSONArray out = new JSONArray();
			for (JSONObject shop : SchoolmateApi.each(s.list("store_shops"))) {
				JSONArray goods = new JSONArray();
				double sum = 0;
				int totality = 0;
				for (JSONObject c : SchoolmateApi.each(s.list("store_cart"))) {
					JSONObject g = s.find("store_goods", c.optString("goodsId"));
					if (!uid.equals(c.optString("userId")) || g == null || !shop.optString("id").equals(g.optString("shopId")))
						continue;
					goods.put(new JSONObject().put("goodsId", g.optString("id")).put("goodsName", g.optString("name"))
							.put("price", g.optDouble("price")).put("number", c.optInt("number")).put("image", g.optString("image"))
							.put("colour", c.optString("colour")).put("spec", c.optString("spec")).put("newClasses", "")
							.put("shoppingCarId", c.optString("id")));
					sum += g.optDouble("price") * c.optInt("number");
					totality += c.optInt("number");
				}
				if (goods.length() == 0)
					continue;
				out.put(new JSONObject().put("shopId", shop.optString("id")).put("shopName", shop.optString("name"))
						.put("address", shop.optString("address")).put("totality", String.valueOf(totality))
						.put("deliver", shop.optString("deliver")).put("payType", shop.optString("payType"))
						.put("deliverFee", shop.optDouble("deliverFee")).put("money", round(sum + shop.optDouble("deliverFee")))
						.put("fullReduction", shop.optDouble("fullReduction")).put("discount", shop.optDouble("discount"))
						.put("isFirst", isFirst(s, uid, shop.optString("id")) ? "1" : "0")
						.put("newCustomerDiscount", shop.optDouble("newCustomerDiscount"))
						.put("newCustomerLimit", shop.optDouble("newCustomerLimit"))
						.put("fullDiscount", shop.optJSONArray("fullDiscount")).put("goods", goods));
			}
			return new JSONObject().put("items", out);
		});

		s.on("shoppingCar/delShoppingCar", req -> {
			String uid = req.user().optString("id");
			JSONObject row = s.find("store_cart", req.require("shoppingCarId"));
			if (row == null || !uid.equals(row.optString("userId")))
				throw new BackendServer.Refused("not in your cart");
			DetailsApi.remove(s.list("store_cart"), row);
			return new JSONObject();
		});

		// ---- addresses

		s.on("userAddress/listUserAddress", req -> {
			String uid = req.user().optString("id");
			JSONArray out = new JSONArray();
			for (JSONObject o : SchoolmateApi.each(s.list("store_addresses")))
				if (uid.equals(o.optString("userId")))
					out.put(o);
			return new JSONObject().put("items", out);
		});

		s.on("userAddress/saveUserAddress", req -> {
			String uid = req.user().optString("id");
			JSONObject a = new JSONObject().put("id", s.nextId("store_addresses")).put("userId", uid)
					.put("name", req.require("name")).put("phone", req.require("phone")).put("address", req.require("address"))
					.put("building", req.get("building", "")).put("mark", req.getInt("mark", 0) == 1 ? 1 : 0);
			if (a.optInt("mark") == 1)
				for (JSONObject o : SchoolmateApi.each(s.list("store_addresses")))
					if (uid.equals(o.optString("userId")))
						o.put("mark", 0);
			s.list("store_addresses").put(a);
			return new JSONObject().put("item", a);
		});

		// ---- orders

		s.on("orders/saveNewOrders", req -> {
			String uid = req.user().optString("id");
			JSONObject body = new JSONObject(req.require("data"));
			JSONArray shops = body.optJSONArray("data");
			if (shops == null || shops.length() == 0)
				throw new BackendServer.Refused("no goods in the order");
			String payType = body.optString("payType");
			String dealNumber = "D" + System.currentTimeMillis() % 100000000 + s.nextId("store_orders");
			JSONArray orders = new JSONArray();
			double total = 0;
			for (int i = 0; i < shops.length(); i++) {
				JSONObject order = priceShopOrder(s, uid, shops.getJSONObject(i), payType);
				order.put("id", String.valueOf(Long.parseLong(s.nextId("store_orders")) + i)).put("dealNumber", dealNumber);
				orders.put(order);
				total += order.getDouble("money");
			}
			for (JSONObject o : SchoolmateApi.each(orders)) {
				s.list("store_orders").put(o);
				for (JSONObject g : SchoolmateApi.each(o.getJSONArray("goods"))) {
					JSONObject row = s.find("store_cart", g.optString("shoppingCarId"));
					if (row != null)
						DetailsApi.remove(s.list("store_cart"), row);
				}
			}
			return new JSONObject().put("result", "1").put("dealNumber", dealNumber).put("payTools", s.store.optString("pay_tools"))
					.put("money", round(total));
		});

		// ---- second-hand goods

		s.on("secondhandandlost/listSecond", req -> {
			String type = req.get("type", "1");
			java.util.List<JSONObject> all = new java.util.ArrayList<>();
			for (JSONObject o : SchoolmateApi.each(s.list("store_secondhand")))
				if (type.equals(o.optString("type")))
					all.add(o);
			all.sort((a, b) -> Long.compare(b.optLong("createDate"), a.optLong("createDate")));
			return BackendServer.page(new JSONArray(all), req);
		});

		s.on("secondhandandlost/getSecond", req -> {
			JSONObject item = s.find("store_secondhand", req.require("id"));
			if (item == null)
				throw new BackendServer.Refused("no such goods");
			JSONObject me = req.userOrNull();
			JSONObject out = new JSONObject(item.toString());
			out.put("isMine", me != null && me.optString("id").equals(item.optString("userId")));
			return new JSONObject().put("item", out);
		});

		s.on("secondhandandlost/sendSecond", req -> {
			String uid = req.user().optString("id");
			int type = req.getInt("type", 1);
			String price = req.get("price", "").trim();
			if (type == 1 && price.isEmpty())
				throw new BackendServer.Refused("missing price");
			if (!price.isEmpty() && !price.matches("\\d+(\\.\\d{1,2})?"))
				throw new BackendServer.Refused("the price must be a number");
			String phone = req.require("phone").trim();
			if (!phone.matches("1\\d{10}"))
				throw new BackendServer.Refused("not a mobile number");
			JSONObject item;
			String id = req.get("id");
			if (id != null) {
				item = s.find("store_secondhand", id);
				if (item == null || !uid.equals(item.optString("userId")))
					throw new BackendServer.Refused("you can only edit your own goods");
			} else {
				item = new JSONObject().put("id", s.nextId("store_secondhand")).put("userId", uid).put("createDate",
						System.currentTimeMillis());
			}
			// the pictures: earlier ones of this item or uploads (user/uploadPhoto)
			JSONArray images = new JSONArray();
			for (String imageId : req.get("imageIds", "").split(",")) {
				if (imageId.trim().isEmpty())
					continue;
				JSONObject image = imageOf(s, item, imageId.trim());
				if (image == null)
					throw new BackendServer.Refused("unknown picture " + imageId);
				images.put(image);
			}
			if (images.length() == 0)
				throw new BackendServer.Refused("at least one picture is required");
			item.put("type", type).put("name", req.require("name")).put("price", price.isEmpty() ? "0.00" : price)
					.put("content", req.require("content")).put("linkMan", req.require("linkMan")).put("phone", phone)
					.put("tradingType", type == 1 ? req.getInt("tradingType", 1) : 0).put("images", images);
			if (id == null)
				s.list("store_secondhand").put(item);
			return new JSONObject().put("item", item);
		});

		// ---- group buying

		s.on("groupbuying/getBuyingCode", req -> {
			JSONObject order = groupOrder(s, req);
			JSONArray out = new JSONArray();
			for (JSONObject o : SchoolmateApi.each(order.getJSONArray("codes")))
				out.put(new JSONObject().put("verifyCode", o.optString("verifyCode"))
						.put("status", o.optInt("status")).put("orderId", order.optLong("id")));
			return new JSONObject().put("items", out);
		});

		s.on("groupbuying/getOrderInfo", req -> new JSONObject().put("item", groupOrder(s, req)));
	}

	/** The logged-in user's group-buying order of param id. */
	private static JSONObject groupOrder(BackendServer s, BackendServer.Request req) throws Exception {
		String uid = req.user().optString("id");
		JSONObject order = s.find("store_groupbuy_orders", req.require("id"));
		if (order == null || !uid.equals(order.optString("userId")))
			throw new BackendServer.Refused("no such order");
		return order;
	}

	/**
	 * One shop's part of an order, priced from the store: goods sum, the one discount chosen
	 * (discountType 1 best full-discount tier reached, 2 the shop's rate in tenths, 3 first order,
	 * other none), then the delivery fee unless picked up or the sum reaches fullReduction.
	 */
	static JSONObject priceShopOrder(BackendServer s, String uid, JSONObject part, String payType) throws Exception {
		JSONObject shop = s.find("store_shops", part.optString("shopId"));
		if (shop == null)
			throw new BackendServer.Refused("no such shop");
		if (!shop.optString("payType").contains(payType) || payType.isEmpty())
			throw new BackendServer.Refused(shop.optString("name") + " does not take this way of paying");
		JSONArray goods = new JSONArray();
		double sum = 0;
		JSONArray parts = part.optJSONArray("goods");
		for (int i = 0; parts != null && i < parts.length(); i++) {
			JSONObject p = parts.getJSONObject(i);
			JSONObject row = s.find("store_cart", p.optString("shoppingCarId"));
			JSONObject g = s.find("store_goods", p.optString("goodsId"));
			if (row == null || g == null || !uid.equals(row.optString("userId")) || !g.optString("shopId").equals(shop.optString("id")))
				throw new BackendServer.Refused("goods not in your cart");
			goods.put(new JSONObject().put("goodsId", g.optString("id")).put("goodsName", g.optString("name"))
					.put("price", g.optDouble("price")).put("number", row.optInt("number")).put("shoppingCarId", row.optString("id")));
			sum += g.optDouble("price") * row.optInt("number");
		}
		if (goods.length() == 0)
			throw new BackendServer.Refused("no goods for " + shop.optString("name"));
		sum = round(sum);
		double discount = 0;
		String discountType = part.optString("discountType");
		switch (discountType) {
		case "1":
			JSONArray tiers = shop.optJSONArray("fullDiscount");
			for (int i = 0; tiers != null && i < tiers.length(); i++)
				if (sum >= tiers.getJSONObject(i).optDouble("amount"))
					discount = Math.max(discount, tiers.getJSONObject(i).optDouble("discountAamount"));
			if (discount == 0)
				throw new BackendServer.Refused("the full discount is not reached");
			break;
		case "2":
			if (shop.optDouble("discount") <= 0)
				throw new BackendServer.Refused(shop.optString("name") + " gives no discount");
			discount = round(sum - BigDecimal.valueOf(shop.optDouble("discount") * sum * 0.10).setScale(2, RoundingMode.HALF_UP).doubleValue());
			break;
		case "3":
			if (!isFirst(s, uid, shop.optString("id")) || shop.optDouble("newCustomerDiscount") <= 0
					|| sum < shop.optDouble("newCustomerLimit"))
				throw new BackendServer.Refused("the first-order discount does not apply");
			discount = shop.optDouble("newCustomerDiscount");
			break;
		default:
			discountType = "0";
			break;
		}
		int means = part.optInt("means");
		String deliver = shop.optString("deliver");
		double fee = 0;
		JSONObject to = part.optJSONObject("deliver");
		if (means == 0) {
			if ("1".equals(deliver))
				throw new BackendServer.Refused(shop.optString("name") + " does not deliver");
			if (to == null || to.optString("address").trim().isEmpty() || to.optString("name").trim().isEmpty()
					|| to.optString("phone").trim().isEmpty())
				throw new BackendServer.Refused("a delivery address is required");
			double reduction = shop.optDouble("fullReduction");
			fee = reduction > 0 && sum >= reduction ? 0 : shop.optDouble("deliverFee");
		} else if (!deliver.contains("1")) {
			throw new BackendServer.Refused(shop.optString("name") + " has no pick-up");
		}
		return new JSONObject().put("userId", uid).put("shopId", shop.optString("id")).put("shopName", shop.optString("name"))
				.put("goods", goods).put("goodsMoney", sum).put("discountType", discountType).put("discountMoney", round(discount))
				.put("means", means).put("deliverFee", fee).put("deliver", means == 0 ? to : new JSONObject())
				.put("payType", payType).put("userRemark", part.optString("userRemark"))
				.put("money", round(sum - discount + fee)).put("status", "2".equals(payType) ? "cod" : "unpaid")
				.put("createDate", System.currentTimeMillis());
	}

	/** True while the user has no order from the shop. */
	static boolean isFirst(BackendServer s, String uid, String shopId) throws Exception {
		for (JSONObject o : SchoolmateApi.each(s.list("store_orders")))
			if (uid.equals(o.optString("userId")) && shopId.equals(o.optString("shopId")))
				return false;
		return true;
	}

	private static JSONObject imageOf(BackendServer s, JSONObject item, String imageId) throws Exception {
		JSONArray old = item.optJSONArray("images");
		for (int i = 0; old != null && i < old.length(); i++)
			if (old.getJSONObject(i).optString("id").equals(imageId))
				return old.getJSONObject(i);
		JSONObject photo = s.find("account_photos", imageId);
		return photo == null ? null : new JSONObject().put("id", photo.optLong("id")).put("path", photo.optString("path"));
	}

	private static JSONObject shopOut(JSONObject shop) throws Exception {
		return new JSONObject().put("id", shop.optString("id")).put("name", shop.optString("name"))
				.put("image", shop.optString("image")).put("address", shop.optString("address"))
				.put("notice", shop.optString("notice"));
	}

	private static JSONObject goodsOut(BackendServer s, JSONObject g) throws Exception {
		JSONObject shop = s.find("store_shops", g.optString("shopId"));
		return new JSONObject(g.toString()).put("shopName", shop == null ? "" : shop.optString("name"));
	}

	static double round(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
	}
}
