/*
 * Confirms a phone number by SMS code. The user enters a phone number and the text of a picture
 * code, then taps textview_seconds to request an SMS code. taskFinished then starts a countdown
 * whose length comes from the reply, and the button stays disabled while it runs. Editing the
 * phone number clears the code and stops the countdown. Tapping textview_done sends the phone
 * number and the SMS code, and a successful reply ends the screen with RESULT_OK. Each request
 * shows a progress dialog, which taskFinished removes when any result arrives.
 */
package com.zc.hsxy.phaset.newcomers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 完成实名认证页面
 */
public class NewcomersSchoolNetRealNameAuthenticationActivity extends BaseActivity {
    JSONObject mDataObj;
    /**
     * Holds the "item" object from the last SMS-code reply, whose "seconds" field sets the
     * countdown length. It is set back to null whenever the phone number is edited.
     */
    JSONObject mAuthCodeObj;
    /**
     * Holds the countdown that is running, if any. A new one is created for each SMS-code reply,
     * and it is cancelled when the phone number changes or the screen is destroyed.
     */
    CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomers_schoolnet_realname_authentication);

        setTitleText(R.string.enrol_school_net_register_btn_no_finish);
        ((EditText) findViewById(R.id.edt_phone)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the phone number drops the earlier code reply, empties the SMS code
                // field, stops the countdown and re-enables the send button with its prompt text.
                // Because of this, a code typed for one number is not sent with another.
                mAuthCodeObj = null;
                ((EditText) findViewById(R.id.editview_authcode)).setText("");
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                findViewById(R.id.textview_seconds).setEnabled(true);
                ((TextView) findViewById(R.id.textview_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Shows the picture code from DataLoader's verify-image URL in rounded form. Tapping the
        // image (below) requests the same URL again to show a new picture.
        ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), (ImageView) findViewById(R.id.imageview_authcode), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
        findViewById(R.id.imageview_authcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), (ImageView) findViewById(R.id.imageview_authcode), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
            }
        });
    }

    /**
     * Handles both buttons and reads the phone number once for both branches. Each branch first
     * requires a non-empty number that passes Utils.isMobileNO. The first check that fails shows a
     * toast and returns before any request is sent.
     */
    public void onTipBtnClick(View v) {
        String phoneStr = ((EditText) findViewById(R.id.edt_phone)).getText().toString();
        switch (v.getId()) {
            case R.id.textview_seconds://短信验证
                if (Utils.isTextEmpty(phoneStr)) {
                    Toast.makeText(NewcomersSchoolNetRealNameAuthenticationActivity.this, getResources().getString(R.string.login_register_phone_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.isMobileNO(phoneStr)) {
                    Toast.makeText(NewcomersSchoolNetRealNameAuthenticationActivity.this, getResources().getString(R.string.login_register_phone_valid), Toast.LENGTH_SHORT).show();
                    return;
                }
                // An SMS code can only be requested together with the typed picture code, and an
                // empty one is rejected here.
                String authCode = ((EditText) findViewById(R.id.editview_image_authcode)).getText().toString();
                if (Utils.isTextEmpty(authCode)) {
                    Toast.makeText(NewcomersSchoolNetRealNameAuthenticationActivity.this, getResources().getString(R.string.passwordauthcode_hint7), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shows the progress dialog, which taskFinished removes first thing for every
                // result. The reply to the request below comes back under
                // TaskOrMethod_UserSendPhoneCode.
                showDialogCustom(1001);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserSendPhoneCode, DataLoader.getInstance().getUserSendPhoneCodeParams(authCode, phoneStr, "4"), NewcomersSchoolNetRealNameAuthenticationActivity.this);
                break;
            case R.id.textview_done:
                if (Utils.isTextEmpty(phoneStr)) {
                    Toast.makeText(NewcomersSchoolNetRealNameAuthenticationActivity.this, getResources().getString(R.string.login_register_phone_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.isMobileNO(phoneStr)) {
                    Toast.makeText(NewcomersSchoolNetRealNameAuthenticationActivity.this, getResources().getString(R.string.login_register_phone_valid), Toast.LENGTH_SHORT).show();
                    return;
                }
                String smscode = ((EditText) findViewById(R.id.editview_authcode)).getText().toString();
                if (Utils.isTextEmpty(smscode)) {
                    Toast.makeText(NewcomersSchoolNetRealNameAuthenticationActivity.this, getResources().getString(R.string.passwordauthcode_hint2), Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialogCustom(1001);
                // The enrolment request carries only the phone number and the typed SMS code,
                // under the keys "phone" and "smscode".
                HashMap<String, Object> params = new HashMap<>();
                params.put("phone", phoneStr);
                params.put("smscode", smscode);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolRealNamePhone, params, NewcomersSchoolNetRealNameAuthenticationActivity.this);
                break;
        }
    }

    /**
     * Removes the progress dialog before looking at the result. A null result returns silently. An
     * Exception, Error or String result is shown as a toast and stops here, so only other objects
     * reach the switch.
     */
    @Override
    public void taskFinished(TaskType taskType, Object obj, boolean isLast) {
        super.taskFinished(taskType, obj, isLast);
        removeDialogCustom();
        if (obj == null) {
            return;
        } else if (obj instanceof Exception) {
            Toast.makeText(this, ((Exception) obj).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (obj instanceof Error) {
            Toast.makeText(this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (obj instanceof String) {
            Toast.makeText(this, ((String) obj), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_UserSendPhoneCode:
            // Both code-request task types share this branch. A reply that is not a JSONObject, or
            // has no "item", changes nothing.
            case TaskOrMethod_UserGetCode:
                if (obj instanceof JSONObject) {
                    JSONObject objData = (JSONObject) obj;
                    if (objData.has("item")) {
                        mAuthCodeObj = objData.optJSONObject("item");
                        ((EditText) findViewById(R.id.editview_authcode)).setFocusable(true);
                        ((EditText) findViewById(R.id.editview_authcode)).setCursorVisible(true);
                        ((EditText) findViewById(R.id.editview_authcode)).requestFocus();
                        // The length is "seconds" × 1000 ms, with a tick every second, so seconds
                        // = 60 gives 60000 ms. A missing "seconds" makes optInt return 0, and the
                        // timer then runs for 0 ms.
                        mCountDownTimer = new CountDownTimer(mAuthCodeObj.optInt("seconds") * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Disables the send button on every tick so no new code can be
                                // requested during the countdown. The label uses integer division,
                                // so 4500 ms left shows "4s".
                                findViewById(R.id.textview_seconds).setEnabled(false);
                                ((TextView) findViewById(R.id.textview_seconds)).setText(millisUntilFinished / 1000 + "s");
                            }

                            @Override
                            public void onFinish() {
                                // When time runs out, the button is enabled again, both code
                                // fields are emptied and a new picture code is loaded. The next
                                // request therefore needs a new picture code.
                                findViewById(R.id.textview_seconds).setEnabled(true);
                                ((TextView) findViewById(R.id.textview_seconds)).setText(getResources().getString(R.string.passwordauthcode_hint1));

                                ((EditText) findViewById(R.id.editview_authcode)).setText("");
                                ((EditText) findViewById(R.id.editview_image_authcode)).setText("");
                                ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUserVerifyimageUrl(), (ImageView) findViewById(R.id.imageview_authcode), ImageLoaderConfigs.displayImageOptionsRoundCenterVerifyimage5);
                            }
                        };
                        if (mCountDownTimer != null) {
                            mCountDownTimer.start();
                        }
                    }
                }
                break;
            case TaskOrMethod_EnrolRealNamePhone:
                // A successful enrolment shows a dialog that cannot be dismissed by back or
                // outside taps. Its only button sets RESULT_OK for the caller and finishes the
                // screen.
                new AlertDialog.Builder(NewcomersSchoolNetRealNameAuthenticationActivity.this).setCancelable(false).setMessage(getResources().getString(R.string.enrol_school_net_register_btn_finish)).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NewcomersSchoolNetRealNameAuthenticationActivity.this.setResult(RESULT_OK);
                        NewcomersSchoolNetRealNameAuthenticationActivity.this.finish();
                    }
                }).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SMS countdown ends with the screen, so it no longer touches its views.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
