package com.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zc.hsxy.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

	/** Records what a request's listener receives. */
	static class Recorder implements TaskListener {
		boolean started;
		Object result;

		public void taskStarted(TaskType type) {
			started = true;
		}

		public void taskFinished(TaskType type, Object result, boolean isHistory) {
			this.result = result;
		}

		public void taskIsCanceled(TaskType type) {
		}
	}

	private Object request(TaskType type, HashMap<String, Object> params) {
		Recorder r = new Recorder();
		DataLoader.getInstance().startTaskForResult(type, params, r);
		assertTrue(r.started);
		TestSupport.waitFor(() -> r.result != null);
		return r.result;
	}

	private HashMap<String, Object> login(String account, String password) {
		HashMap<String, Object> p = new HashMap<>();
		p.put("sign", "1");
		p.put("account", account);
		p.put("password", password);
		return p;
	}

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
	}

	@Test
	public void successEnvelopeArrivesAsJSONObjectAndSettingsAreKept() {
		Object result = request(TaskType.TaskOrMethod_SettingsGet, null);
		assertTrue(result instanceof JSONObject);
		assertEquals(5, ((JSONObject) result).optJSONArray("channelMenus").length());
		assertEquals("1000", DataLoader.getInstance().getSettingKey("residence"));
	}

	@Test
	public void errorEnvelopeArrivesAsErrorWithServerMessage() {
		Object result = request(TaskType.TaskOrMethod_UserLogin, login("student1", "wrong"));
		assertTrue(result instanceof Error);
		assertEquals("wrong account or password", ((Error) result).getMessage());
		assertFalse(DataLoader.getInstance().isLogin());
	}

	@Test
	public void loginKeepsUserAndTokenForLaterRequests() {
		assertFalse(DataLoader.getInstance().isLogin());
		assertTrue(request(TaskType.TaskOrMethod_UserLogin, login("student1", "pass1")) instanceof JSONObject);
		assertTrue(DataLoader.getInstance().isLogin());
		assertEquals("1", DataLoader.getInstance().getHeaderUsetId());
		// the token goes along: the server knows who asks
		JSONObject me = (JSONObject) request(TaskType.TaskOrMethod_UserGetUser, null);
		assertEquals("Li Lei", me.optJSONObject("user").optString("xm"));
		request(TaskType.TaskOrMethod_UserLogout, null);
		assertFalse(DataLoader.getInstance().isLogin());
	}
}
