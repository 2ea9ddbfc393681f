/*
 * Drives LoginActivity and logout against the backend and checks what a login leaves behind: the
 * header user id, the saved LoginParamsItem, EventBus type 2 and a "LoginStateChange" broadcast.
 * The test registers itself on EventBus in setUp and unregisters in tearDown, so events only holds
 * the types posted during one test. A refused or empty login must leave no saved params and no
 * events at all. Logout must clear the login state and the saved params, and after it a list
 * request must come back as an Error.
 */
package com.zc.hsxy;

import static com.zc.hsxy.AccountTesting.click;
import static com.zc.hsxy.AccountTesting.next;
import static com.zc.hsxy.AccountTesting.open;
import static com.zc.hsxy.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.model.DataLoader;
import com.model.EventMessage;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.zc.hsxy.phaset.register.RegisterPageActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The login screen and logout, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * JUnit builds a new instance for each test, so this list starts empty in every test.
	 */
	final List<Integer> events = new ArrayList<>();

	@Subscribe
	public void onEvent(EventMessage m) {
		events.add(m.getType());
	}

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		// Without this, the old instance would stay registered and would still collect messages
		// posted by later tests.
		EventBus.getDefault().unregister(this);
	}

	@Test
	public void loginKeepsTheUserTellsTheAppAndCloses() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.edt_account, "teacher1");
		type(login, R.id.edt_password, "pass2");
		click(login, R.id.tv_login);
		// The activity only finishes after a successful login round trip, so the asserts after
		// this line read state that round trip set.
		TestSupport.waitFor(login::isFinishing);
		assertEquals("2", DataLoader.getInstance().getHeaderUsetId());
		LoginParamsItem saved = SharedPreferenceHandler.getLoginParamsItem(login);
		assertEquals("teacher1", saved.userAccount);
		assertEquals("pass2", saved.userPassword);
		assertTrue(events.contains(2));
		Application app = RuntimeEnvironment.getApplication();
		boolean told = false;
		// The flag is ORed, so one matching broadcast anywhere in the list is enough, in any
		// order.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			told |= "LoginStateChange".equals(i.getAction());
		assertTrue(told);
	}

	@Test
	public void refusedOrEmptyLoginKeepsNothing() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		// Each click adds one more field: an empty account gives the account hint, a missing
		// password gives the password hint, and only with both filled does a request go out and
		// fail with the server's text.
		click(login, R.id.tv_login);
		assertEquals(login.getString(R.string.login_account_hint), ShadowToast.getTextOfLatestToast());
		type(login, R.id.edt_account, "teacher1");
		click(login, R.id.tv_login);
		assertEquals(login.getString(R.string.login_password_hint), ShadowToast.getTextOfLatestToast());
		type(login, R.id.edt_password, "wrong");
		click(login, R.id.tv_login);
		TestSupport.waitFor(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// After the refused login nothing may persist: no login state, no saved params and no
		// EventBus message.
		assertFalse(DataLoader.getInstance().isLogin());
		assertNull(SharedPreferenceHandler.getLoginParamsItem(login));
		assertTrue(events.isEmpty());
	}

	@Test
	public void loginLeadsToRegisterAndPasswordReset() {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.tv_register);
		next(login, RegisterPageActivity.class);
		click(login, R.id.tv_forget);
		next(login, PasswordFindActivity.class);
	}

	@Test
	public void logoutForgetsTheLogin() throws Exception {
		AccountTesting.login("student1", "pass1");
		// Logout is sent as a plain request, with no screen involved.
		AccountTesting.request(TaskType.TaskOrMethod_UserLogout, null);
		assertFalse(DataLoader.getInstance().isLogin());
		assertNull(SharedPreferenceHandler.getLoginParamsItem(RuntimeEnvironment.getApplication()));
		// A list asked for after logout must come back as an Error and not as data.
		Object list = AccountTesting.request(TaskType.TaskOrMethod_EmergencyContacts_List, null);
		assertTrue(list instanceof Error);
	}
}
