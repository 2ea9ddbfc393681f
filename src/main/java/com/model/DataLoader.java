package com.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.PushAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the requests of the app (each on a background thread, the result posted to the main
 * Looper), keeps the settings and the login state, builds the params of some requests and opens
 * resources.
 */
public class DataLoader {
	private static DataLoader instance;
	private static Context mContext;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "DataLoader");
			t.setDaemon(true);
			return t;
		}
	});
	/** Identifies this install to the server's image code check. */
	private final String mClientKey = UUID.randomUUID().toString();
	/** The settings of settings/get, and the Application they were received in. */
	private JSONObject mSettings;
	private Context mSettingsApp;

	public static synchronized DataLoader getInstance() {
		if (instance == null)
			instance = new DataLoader();
		return instance;
	}

	public static void setApplicationContext(Context context) {
		mContext = context;
	}

	/** The Application (it keeps the settings and login state), as PlatformApp set it. */
	private Context context() {
		return mContext != null ? mContext : Task.getApplicationContext();
	}

	// ---- requests

	/**
	 * Sends the request of type with params; listener (may be null) gets taskStarted now and
	 * taskFinished with a JSONObject or an Error on the main thread.
	 */
	public void startTaskForResult(final TaskType type, HashMap<String, Object> params, final TaskListener listener) {
		final HashMap<String, Object> sent = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
		String token = getToken();
		if (token != null && !sent.containsKey("token"))
			sent.put("token", token);
		if (listener != null)
			listener.taskStarted(type);
		final Task task = new Task(type, sent);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = task.execute();
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						keepState(type, sent, result);
						if (listener != null)
							listener.taskFinished(type, result, false);
					}
				});
			}
		});
	}

	/** Keeps what the settings and login answers tell about the app's state. */
	private void keepState(TaskType type, HashMap<String, Object> params, Object result) {
		Context ctx = context();
		if (ctx == null || !(result instanceof JSONObject))
			return;
		JSONObject data = (JSONObject) result;
		try {
			switch (type) {
			case TaskOrMethod_SettingsGet:
				JSONObject settings = data.optJSONObject("settings");
				if (settings != null) {
					mSettings = settings;
					mSettingsApp = ctx;
					SharedPreferenceHandler.saveSetting(ctx, settings.toString());
				}
				break;
			case TaskOrMethod_UserLogin:
				JSONObject user = data.optJSONObject("user");
				if (user != null) {
					SharedPreferenceHandler.saveXPSToken(ctx, data.optString("token"));
					SharedPreferenceHandler.saveUserInfo(ctx, user.toString());
					SharedPreferenceHandler.saveXPSUserId(ctx, user.optString("id"));
					SharedPreferenceHandler.saveUnreadCount(ctx, user.optInt("unreadNum"));
					SharedPreferenceHandler.saveLoginParamsItem(ctx, new LoginParamsItem(String.valueOf(params.get("sign")),
							String.valueOf(params.get("account")), String.valueOf(params.get("password"))));
				}
				break;
			case TaskOrMethod_UserLogout:
				clearLogin();
				break;
			case TaskOrMethod_UserGetUser:
				// the logged-in user's own object refreshes the kept one
				if (isLogin() && !params.containsKey("id") && data.optJSONObject("user") != null)
					SharedPreferenceHandler.saveUserInfo(ctx, data.optJSONObject("user").toString());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Forgets the logged-in user. */
	public void clearLogin() {
		Context ctx = context();
		if (ctx == null)
			return;
		SharedPreferenceHandler.saveXPSToken(ctx, null);
		SharedPreferenceHandler.saveUserInfo(ctx, null);
		SharedPreferenceHandler.saveXPSUserId(ctx, null);
		try {
			SharedPreferenceHandler.saveLoginParamsItem(ctx, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- settings

	/** The "settings" object of settings/get (empty before it arrived). */
	public JSONObject getSettingConfig() {
		Context ctx = context();
		if (mSettings != null && ctx == mSettingsApp)
			return mSettings;
		String text = ctx == null ? null : SharedPreferenceHandler.getSetting(ctx);
		try {
			return text == null ? new JSONObject() : new JSONObject(text);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** One value of the settings, "" when absent. */
	public String getSettingKey(String key) {
		return getSettingConfig().optString(key);
	}

	public String getSettingConfigKey(String key) {
		return getSettingKey(key);
	}

	// ---- login state

	private String getToken() {
		Context ctx = context();
		return ctx == null ? null : SharedPreferenceHandler.getXPSToken(ctx);
	}

	public boolean isLogin() {
		return getToken() != null && getUserInfoObj() != null;
	}

	/** The logged-in user's object, or null. */
	public JSONObject getUserInfoObj() {
		Context ctx = context();
		String text = ctx == null ? null : SharedPreferenceHandler.getUserInfo(ctx);
		try {
			return text == null ? null : new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** One field of the logged-in user, "" when absent. */
	public String getUsetInfoKey(String key) {
		JSONObject user = getUserInfoObj();
		return user == null ? "" : user.optString(key);
	}

	/** The logged-in user's id, "" when nobody is logged in. */
	public String getHeaderUsetId() {
		return getUsetInfoKey("id");
	}

	private void setUserFlag(String key) {
		JSONObject user = getUserInfoObj();
		Context ctx = context();
		if (user == null || ctx == null)
			return;
		try {
			user.put(key, true);
			SharedPreferenceHandler.saveUserInfo(ctx, user.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Whether the user accepted the posting rules (kept in the user object). */
	public boolean isPostAgree() {
		JSONObject user = getUserInfoObj();
		return user != null && user.optBoolean("postAgree", false);
	}

	public void setPostAgree() {
		setUserFlag("postAgree");
	}

	public void setOneCardAgree() {
		setUserFlag("oneCardAgree");
	}

	/** URL of a new image code picture for this install. */
	public String getUserVerifyimageUrl() {
		return new Task(TaskType.TaskOrMethod_UserVerifyimage, null).getUrl() + "?key=" + mClientKey + "&t="
				+ System.currentTimeMillis();
	}

	// ---- lists

	/** A new array of the items of first, then second (either may be null). */
	public JSONArray joinJSONArray(JSONArray first, JSONArray second) {
		JSONArray out = new JSONArray();
		if (first != null)
			for (int i = 0; i < first.length(); i++)
				out.put(first.opt(i));
		if (second != null)
			for (int i = 0; i < second.length(); i++)
				out.put(second.opt(i));
		return out;
	}

	/** A new array with obj first, then the items of arr (may be null). */
	public JSONArray insertStacktop(JSONArray arr, JSONObject obj) {
		JSONArray out = new JSONArray();
		out.put(obj);
		return joinJSONArray(out, arr);
	}

	/** Tells the push service that the app is in use. */
	public void pushApplication(Activity activity) {
		if (activity != null)
			PushAgent.getInstance(activity).onAppStart();
	}

	// ---- params of requests

	private static HashMap<String, Object> params(Object... keysAndValues) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			if (keysAndValues[i + 1] != null)
				map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	public HashMap<String, Object> getStumessageParams(int pageNo) {
		return params("pageNo", pageNo, "pageSize", 20);
	}

	public HashMap<String, Object> getInformationListParams(int pageNo, int pageSize, String columnCode) {
		return params("pageNo", pageNo, "pageSize", pageSize, "columnCode", columnCode);
	}

	public HashMap<String, Object> getSearchAllParams(String key) {
		return params("key", key);
	}

	public HashMap<String, Object> getInformBook(int type) {
		return params("type", type);
	}

	/** type: "1" register, "3" password reset, "4" real name check. */
	public HashMap<String, Object> getUserSendPhoneCodeParams(String imageCode, String phone, String type) {
		return params("key", mClientKey, "imgCode", imageCode, "phone", phone, "type", type);
	}

	public HashMap<String, Object> getNewRegisterParams(String phone, String nickname, String password, String smsCode) {
		return params("phone", phone, "nickName", nickname, "password", password, "code", smsCode);
	}

	public HashMap<String, Object> getNewcomersEnrollist(int type) {
		return params("type", type);
	}

	public HashMap<String, Object> getEnrolGetEnrolParams(String id, String code) {
		return params("id", id, "code", code);
	}

	public HashMap<String, Object> getEnrolGetEnrolParams(String id) {
		return params("id", id);
	}

	public HashMap<String, Object> getEnrolGetEnrolParamsCode(String code) {
		return params("code", code);
	}

	public HashMap<String, Object> getSaveBedSelectParams(String bedId) {
		return params("bedId", bedId);
	}

	/** typeCode may be null. */
	public HashMap<String, Object> getPayData(String orderNum, int payType, String name, String typeCode) {
		return params("orderNum", orderNum, "payType", payType, "name", name, "type", typeCode);
	}

	public HashMap<String, Object> getShopCarPayData(String dealNumber, int payType, String name) {
		return params("dealNumber", dealNumber, "payType", payType, "name", name);
	}

	public HashMap<String, Object> getWaitPayCenterData(String orderNum, int payType, double money, String type) {
		return params("orderNum", orderNum, "payType", payType, "money", money, "type", type);
	}

	public HashMap<String, Object> setOriginalPayResult(String orderNum, int payType, String payOrderNo) {
		return params("orderNum", orderNum, "payType", payType, "payOrderNo", payOrderNo);
	}

	/** orders: the JSON text of the orders to save. */
	public HashMap<String, Object> setsaveOrders(String orders) {
		return params("data", orders);
	}

	public HashMap<String, Object> PayCostAddBankCard(String bankId, String name, String cardNum) {
		return params("bankId", bankId, "name", name, "cardNum", cardNum);
	}

	// ---- routers

	private static void openUrl(Context context, String url) {
		Intent intent = new Intent(context, com.zc.hsxy.WebViewActivity.class);
		intent.putExtra("url", url);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Opens a resource (news, activity, post, ...) of kind ownerResource. */
	public void openResource(Context context, int ownerResource, JSONObject obj) {
		if (obj == null)
			return;
		// the detail screen of each ownerResource (names as in Definds.getResourceName); a picture
		// set (information with styleCode 3) opens the picture viewer with captions
		Class<?> screen = null;
		switch (ownerResource) {
		case 3:
			screen = com.zc.hsxy.ActivityDetailsActivity.class;
			break;
		case 4:
			screen = obj.optInt("styleCode") == 3 ? com.zc.hsxy.phaset.ImageTextActivity.class : com.zc.hsxy.InformationDetailsActivity.class;
			break;
		case 5:
			openNativeOrThirdWeb(context, obj, false);
			return;
		case 9:
			screen = com.zc.hsxy.PostDetailsActivity.class;
			break;
		case 19:
			screen = com.zc.hsxy.phaset.unioffices.UniOfficesActivity.class;
			break;
		case 22:
			screen = com.zc.hsxy.VoteActivity.class;
			break;
		case 23:
			screen = com.zc.hsxy.SurveyTopicActivity.class;
			break;
		default:
			break;
		}
		if (screen != null) {
			Intent intent = new Intent(context, screen);
			// an office row names its office by workId, as the hall's services do
			intent.putExtra("id", obj.optString(ownerResource == 19 ? "workId" : "id", obj.optString("id")));
			intent.putExtra("resouceType", ownerResource);
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		String url = obj.optString("url");
		if (url.length() > 0)
			openUrl(context, url);
	}

	/** Opens a service: its native screen (by nativeCode) or its web page. */
	public void openNativeOrThirdWeb(Context context, JSONObject obj, boolean fromSearch) {
		if (obj == null)
			return;
		// a service of the hall (it has a type) counts the view
		if (obj.has("typeId") && obj.optString("id").length() > 0)
			startTaskForResult(TaskType.TaskOrMethod_CampusServerPageView, params("id", obj.optString("id")), null);
		switch (DefineHandler.getNativeType(obj.optString("nativeCode"))) {
		case Type_TYBS:
			// a one-stop office: its form screen, by the office's id
			Intent intent = new Intent(context, com.zc.hsxy.phaset.unioffices.UniOfficesActivity.class);
			intent.putExtra("id", obj.optString("workId", obj.optString("id")));
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		default:
			// a screen of its own (enrolment, teaching centre, leave school, lists), by its code
			Class<?> screen = DefineHandler.getNativeScreen(obj.optString("nativeCode"));
			if (screen != null) {
				Intent open = new Intent(context, screen);
				if (!(context instanceof Activity))
					open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(open);
				return;
			}
			break;
		}
		String url = obj.optString("url");
		if (url.length() > 0)
			openUrl(context, url);
	}

	/** Opens what a scanned code or a web page link names (type, id). */
	public void openQrcodeSources(Context context, Map<String, String> data, String type, String id, boolean fromScan) {
		// type is the resource kind (as ownerResource), id the resource; the other params go along
		JSONObject obj = new JSONObject();
		try {
			if (data != null)
				for (Map.Entry<String, String> e : data.entrySet())
					obj.put(e.getKey(), e.getValue());
			obj.put("id", id);
			openResource(context, Integer.parseInt(type), obj);
		} catch (Exception e) {
			// not a resource link: a web address opens as a page
			if (data != null && data.get("url") != null)
				openUrl(context, data.get("url"));
		}
	}

	/** Opens the resource a message is about. */
	public void openResourceMsg(Context context, int fromResource, JSONObject obj) {
		if (obj == null)
			return;
		if (obj.has("nickName")) {
			// a message from a user: the user's page
			Intent intent = new Intent(context, com.zc.hsxy.PersonPageActivity.class);
			intent.putExtra("id", obj.optString("id"));
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		// a message about a resource: the resource, as fromResource names its kind
		openResource(context, fromResource, obj);
	}
}
