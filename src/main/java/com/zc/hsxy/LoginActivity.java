/*
 * Logs the user in. login() checks the two fields and sends the account and password with sign
 * "1". taskFinished reports a good answer by broadcast and EventBus, then closes the screen. A
 * Handler is registered with EventManager for the screen's lifetime. Its message 11 fills both
 * fields and runs the same login(), so a finished registration logs in without typing.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.model.EventManager;
import com.model.EventMessage;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.phaset.register.RegisterPageActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Login with account and password (user/login). DataLoader keeps the user, token and saved login;
 * this screen then tells the app ("LoginStateChange" broadcast, EventMessage 2) and closes. It
 * leads to registration and password reset, and logs in by itself with the phone and password a
 * finished registration sends as event 11.
 */
public class LoginActivity extends BaseActivity {

	/** The login type sent as "sign": account and password. */
	static final String SIGN_PASSWORD = "1";

	/**
	 * Lives as long as the screen: onCreate registers it with EventManager and onDestroy removes
	 * it.
	 */
	private final Handler mEventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 11 is used, and only when it holds an array of at least two non-null
			// entries. The first entry is the account and the second the password, both turned to
			// text with String.valueOf.
			if (msg.what == 11 && msg.obj instanceof Object[]) {
				Object[] args = (Object[]) msg.obj;
				if (args.length >= 2 && args[0] != null && args[1] != null) {
					((EditText) findViewById(R.id.edt_account)).setText(String.valueOf(args[0]));
					((EditText) findViewById(R.id.edt_password)).setText(String.valueOf(args[1]));
					// Runs the same checks as a tap, so an empty value from the event still stops
					// with a toast.
					login();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitleText(R.string.login_title);
		EventManager.getInstance().setHandlerListenner(mEventHandler);
	}

	@Override
	protected void onDestroy() {
		EventManager.getInstance().removeHandlerListenner(mEventHandler);
		super.onDestroy();
	}

	/**
	 * Click handler for the login, register and forgot-password views; any other view id does
	 * nothing.
	 */
	public void onLoginClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			login();
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterPageActivity.class));
			break;
		case R.id.tv_forget:
			startActivity(new Intent(this, PasswordFindActivity.class));
			break;
		}
	}

	private void login() {
		// The account is trimmed but the password is not, so spaces around a password are sent as
		// typed.
		String account = ((EditText) findViewById(R.id.edt_account)).getText().toString().trim();
		if (Utils.isTextEmpty(account)) {
			Toast.makeText(this, R.string.login_account_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		String password = ((EditText) findViewById(R.id.edt_password)).getText().toString();
		if (Utils.isTextEmpty(password)) {
			Toast.makeText(this, R.string.login_password_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sign", SIGN_PASSWORD);
		params.put("account", account);
		params.put("password", password);
		load(TaskType.TaskOrMethod_UserLogin, params);
	}

	@Override
	public void taskFinished(TaskType task, Object result, boolean isHittedCache) {
		// super.taskFinished runs first. A null answer from takeAnswer skips the success path.
		super.taskFinished(task, result, isHittedCache);
		JSONObject answer = takeAnswer(result);
		if (task == TaskType.TaskOrMethod_UserLogin && answer != null) {
			Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
			// Both notices go out before finish, so listeners learn of the new login state while
			// this screen closes.
			sendBroadcast(new Intent("LoginStateChange"));
			EventBus.getDefault().post(new EventMessage(2));
			finish();
		}
	}
}
