/*
 * Registers a new account from a nickname, phone, image captcha, SMS code and a password entered
 * twice. Requesting the SMS code needs a valid phone and the captcha text. The reply's seconds
 * value drives a countdown that disables the send button, and when it expires both codes are
 * cleared and the captcha is reloaded. Editing the phone cancels the countdown. A successful
 * registration saves the returned user id, opens identity selection in registration mode with the
 * phone and password, and closes this screen.
 */
package com.zc.hsxy.phaset.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.deals.Utils;
import com.zc.hsxy.phaset_unlinkage.MaxTextLengthFilter;

import org.json.JSONObject;

public class RegisterPageActivity extends BaseActivity
{
	/**
	 * The running SMS countdown. It is replaced on each successful send and cancelled on a phone
	 * edit and in onDestroy.
	 */
	CountDownTimer mCountDownTimer;
	/**
	 * Item from the last send-code reply; only its seconds value is read, and a phone edit resets
	 * it to null.
	 */
	JSONObject mAuthCodeObj;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newphast_registerpage);
		setTitleText(R.string.login_welcome);

		((EditText) findViewById(R.id.edt_nickname)).setFilters(new InputFilter[]
		{ new MaxTextLengthFilter(this, R.string.login_register_nickname_max, 7) });
		// The nickname field gets a length filter with limit argument 7 and space filtering from
		// the deals Utils, which is a different class from the com.util.Utils used for the checks
		// below.
		Utils.editFilterSpace(((EditText) findViewById(R.id.edt_nickname)));

		// 加载图形验证码
		ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), (ImageView) findViewById(R.id.img_authcode), ImageLoaderConfigs.displayImageOptions);

		((EditText) findViewById(R.id.edt_phone)).addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Any phone change makes the sent code stale: the code field is cleared, the
				// countdown stopped and the send button re-enabled.
				mAuthCodeObj= null;
				((EditText) findViewById(R.id.edt_authcode)).setText("");
				if (mCountDownTimer!=null)
					mCountDownTimer.cancel();
				findViewById(R.id.tv_seconds).setEnabled(true);
				((TextView) findViewById(R.id.tv_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
	}

	public void onAuthcodeClick(View view)
	{
		switch (view.getId())
		{
			case R.id.img_authcode:
				// Tapping the image reloads the captcha from the verify-image URL.
				ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), (ImageView) findViewById(R.id.img_authcode), ImageLoaderConfigs.displayImageOptions);
				break;
			case R.id.tv_seconds:
				String phone= ((EditText) findViewById(R.id.edt_phone)).getText().toString();
				if (com.util.Utils.isTextEmpty(phone))
				{
					Toast.makeText(this, R.string.registerpage_phone_hint, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!com.util.Utils.isMobileNO(phone))
				{
					Toast.makeText(this, R.string.login_register_is_mobile_phone, Toast.LENGTH_SHORT).show();
					return;
				}
				String imageCode= ((EditText) findViewById(R.id.edt_image_authcode)).getText().toString();
				if (com.util.Utils.isTextEmpty(imageCode))
				{
					Toast.makeText(this, getResources().getString(R.string.registerpage_authcode_hint), Toast.LENGTH_SHORT).show();
					return;
				}

				showDialogCustom(1001);
				// The image code and phone go to the params builder; the reply returns to
				// taskFinished under TaskOrMethod_UserSendPhoneCode.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSendPhoneCode, DataLoader.getInstance().getUserSendPhoneCodeParams(imageCode, phone, "1"), this);
				break;
		}
	}

	public void onCommitClick(View view)
	{
		String nickname= ((EditText) findViewById(R.id.edt_nickname)).getText().toString();
		if (com.util.Utils.isTextEmpty(nickname))
		{
			Toast.makeText(this, getResources().getString(R.string.registerpage_nickname_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		String phone= ((EditText) findViewById(R.id.edt_phone)).getText().toString();
		if (com.util.Utils.isTextEmpty(phone))
		{
			Toast.makeText(this, R.string.registerpage_phone_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!com.util.Utils.isMobileNO(phone))
		{
			Toast.makeText(this, R.string.login_register_is_mobile_phone, Toast.LENGTH_SHORT).show();
			return;
		}
		String imageCode= ((EditText) findViewById(R.id.edt_image_authcode)).getText().toString();
		if (com.util.Utils.isTextEmpty(imageCode))
		{
			Toast.makeText(this, getResources().getString(R.string.registerpage_authcode_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		String authcode= ((EditText) findViewById(R.id.edt_authcode)).getText().toString();
		if (com.util.Utils.isTextEmpty(authcode))
		{
			Toast.makeText(this, getResources().getString(R.string.registerpage_phonecode_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		String password= ((EditText) findViewById(R.id.edt_password)).getText().toString();
		// The password must be 6 to 14 characters with no space; for example, a 5-character or a
		// 15-character value fails.
		if (com.util.Utils.isTextEmpty(password) || password.length()<6 || password.length()>14 || password.contains(" "))
		{
			Toast.makeText(this, getResources().getString(R.string.registerpage_password_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		String passwordMore= ((EditText) findViewById(R.id.edt_password_more)).getText().toString();
		if (com.util.Utils.isTextEmpty(passwordMore))
		{
			Toast.makeText(this, getResources().getString(R.string.registerpage_password_more_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Only the space check on passwordMore is new at this point, because password already
		// passed the same check above.
		if (password.contains(" ") || passwordMore.contains(" ")){
			Toast.makeText(this, getResources().getString(R.string.registerpage_password_hint), Toast.LENGTH_SHORT).show();
			return;
		}

		// The two entries are compared only after both pass their own checks, so a mismatch gets
		// its own message.
		if (!password.equals(passwordMore))
		{
			Toast.makeText(this, getResources().getString(R.string.registerpage_password_more_fail), Toast.LENGTH_SHORT).show();
			return;
		}

		showDialogCustom(1001);
		// The SMS code goes with the registration, while the image code is used only by the send
		// step.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserNewregister, DataLoader.getInstance().getNewRegisterParams(phone, nickname, password, authcode), this);

	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isRefresh)
	{
		super.taskFinished(taskType, result, isRefresh);
		removeDialogCustom();
		if (result==null)
			return;
		if (result instanceof Error)
		{
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (taskType)
		{
			// Both code tasks share this handler; a reply without an item leaves the timer and
			// button unchanged.
			case TaskOrMethod_UserGetCode:
			case TaskOrMethod_UserSendPhoneCode:
				if (result instanceof JSONObject)
				{
					JSONObject obj= (JSONObject) result;
					if (obj.has("item"))
					{
						mAuthCodeObj= obj.optJSONObject("item");
						((EditText) findViewById(R.id.edt_authcode)).setFocusable(true);
						((EditText) findViewById(R.id.edt_authcode)).setCursorVisible(true);
						((EditText) findViewById(R.id.edt_authcode)).requestFocus();
						// Duration is seconds times 1000; for example, 60 gives a 60000 ms timer
						// whose label shows the whole seconds left about once a second, and a
						// missing value gives 0 ms.
						mCountDownTimer= new CountDownTimer(mAuthCodeObj.optInt("seconds")*1000, 1000)
						{

							@Override
							public void onTick(long millisUntilFinished)
							{
								findViewById(R.id.tv_seconds).setEnabled(false);
								((TextView) findViewById(R.id.tv_seconds)).setText((millisUntilFinished/1000)+"s");
							}

							@Override
							public void onFinish()
							{
								// On expiry both code fields are cleared and a fresh captcha is
								// loaded, so the next send needs the new image text.
								findViewById(R.id.tv_seconds).setEnabled(true);
								((TextView) findViewById(R.id.tv_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
								((EditText) findViewById(R.id.edt_authcode)).setText("");
								((EditText) findViewById(R.id.edt_image_authcode)).setText("");
								ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), (ImageView) findViewById(R.id.img_authcode), ImageLoaderConfigs.displayImageOptions);
							}
						};
						if (mCountDownTimer!=null)
							mCountDownTimer.start();
					}
				}
				break;
			case TaskOrMethod_UserNewregister:
				// The saved user id is what the identity screens later send as userId.
				SharedPreferenceHandler.saveXPSUserId(this, ((JSONObject) result).optString("userId"));

				Intent intent= new Intent(this, IdentitySelectActivity.class);
				intent.putExtra("fromRegister", true);
				intent.putExtra("phone", ((EditText) findViewById(R.id.edt_phone)).getText().toString());
				// The password travels in the intent so the selection screen can include it in
				// event 11 when it finishes.
				intent.putExtra("password", ((EditText) findViewById(R.id.edt_password)).getText().toString());
				startActivity(intent);
				// Finishing here keeps the back button from returning to the completed
				// registration form.
				finish();

				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The SMS countdown ends with the screen, so it no longer touches its views.
		if (mCountDownTimer!=null)
			mCountDownTimer.cancel();
	}
}
