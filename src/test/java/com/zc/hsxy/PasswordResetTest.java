/*
 * Walks the three-step password reset (PasswordFindActivity, PasswordAuthCodeActivity,
 * PasswordResetActivity) and then logs in. Each screen is opened with the intent the previous
 * screen started, so what an earlier step gathered reaches the last one. Finishing the reset must
 * also finish both earlier screens, and after it only the new password may log in. On the codes
 * screen the picture code is typed before the SMS request, and the SMS code only after it. The
 * remaining tests open single screens and check that bad input shows a hint toast and never starts
 * the next screen.
 */
package com.zc.hsxy;

import static com.zc.hsxy.AccountTesting.captcha;
import static com.zc.hsxy.AccountTesting.click;
import static com.zc.hsxy.AccountTesting.next;
import static com.zc.hsxy.AccountTesting.open;
import static com.zc.hsxy.AccountTesting.smsCode;
import static com.zc.hsxy.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.model.DataLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Password reset (find -> codes -> new password), then login, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
	}

	@Test
	public void resetThenOnlyTheNewPasswordLogsIn() throws Exception {
		PasswordFindActivity find = open(PasswordFindActivity.class, null);
		type(find, R.id.editview_name, "Li Lei");
		// Name and card must match a known person; the same name with card ending 9999 is refused
		// in unknownPersonStaysOnTheFirstStep.
		type(find, R.id.editview_card, "110101200203041111");
		click(find, R.id.textview_next);
		// next returns the intent the find screen started, so the codes screen receives whatever
		// the find step passed on.
		PasswordAuthCodeActivity codes = open(PasswordAuthCodeActivity.class, next(find, PasswordAuthCodeActivity.class));

		type(codes, R.id.et_number, "13800000001");
		type(codes, R.id.editview_image_authcode, captcha());
		// This click requests the SMS code, and the label then disables itself and shows a
		// countdown ending in "s".
		click(codes, R.id.textview_seconds);
		TextView seconds = codes.findViewById(R.id.textview_seconds);
		// Waiting for the disabled label means the code request was accepted before smsCode is
		// read.
		TestSupport.waitFor(() -> !seconds.isEnabled());
		assertTrue(seconds.getText().toString().endsWith("s"));
		type(codes, R.id.editview_authcode, smsCode("13800000001"));
		click(codes, R.id.textview_next);
		Intent toReset = next(codes, PasswordResetActivity.class);

		PasswordResetActivity reset = open(PasswordResetActivity.class, toReset);
		type(reset, R.id.edt_password, "newpass1");
		type(reset, R.id.edt_password_more, "newpass1");
		click(reset, R.id.tv_submit);
		TestSupport.waitFor(reset::isFinishing);
		// Finishing the reset also closes both earlier screens, so none of the three is left open.
		assertTrue(codes.isFinishing() && find.isFinishing());

		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.edt_account, "student1");
		type(login, R.id.edt_password, "pass1");
		click(login, R.id.tv_login);
		// The old password is now refused and leaves the user logged out.
		TestSupport.waitFor(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(DataLoader.getInstance().isLogin());
		// The account field keeps "student1", so only the password is retyped.
		type(login, R.id.edt_password, "newpass1");
		click(login, R.id.tv_login);
		TestSupport.waitFor(login::isFinishing);
		assertTrue(DataLoader.getInstance().isLogin());
	}

	@Test
	public void blankNameOrCardShowsTheHintAndSendsNothing() {
		PasswordFindActivity find = open(PasswordFindActivity.class, null);
		// A name of only spaces counts as blank and gives hint4; then an empty card gives hint5.
		type(find, R.id.editview_name, "   ");
		type(find, R.id.editview_card, "110101200203041111");
		click(find, R.id.textview_next);
		assertEquals(find.getString(R.string.passwordfind_hint4), ShadowToast.getTextOfLatestToast());
		type(find, R.id.editview_name, "Li Lei");
		type(find, R.id.editview_card, "");
		click(find, R.id.textview_next);
		assertEquals(find.getString(R.string.passwordfind_hint5), ShadowToast.getTextOfLatestToast());
		// No dialog and no started screen show that both checks stopped before any request.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	@Test
	public void unknownPersonStaysOnTheFirstStep() {
		PasswordFindActivity find = open(PasswordFindActivity.class, null);
		type(find, R.id.editview_name, "Li Lei");
		// The name matches the reset test, but the card differs in its last four digits, so no
		// account is found.
		type(find, R.id.editview_card, "110101200203049999");
		click(find, R.id.textview_next);
		TestSupport.waitFor(() -> "No account has this name and ID number".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	@Test
	public void codeStepChecksPhoneAndPictureCode() throws Exception {
		// An empty intent is enough here, since every step below fails a check or a request first.
		PasswordAuthCodeActivity codes = open(PasswordAuthCodeActivity.class, new Intent());
		// Five digits fail the phone check, so hint10 shows without a request.
		type(codes, R.id.et_number, "12345");
		click(codes, R.id.textview_seconds);
		assertEquals(codes.getString(R.string.passwordauthcode_hint10), ShadowToast.getTextOfLatestToast());
		type(codes, R.id.et_number, "13800000001");
		// This picks a code that must differ from the real one: "1111" when the captcha is "0000",
		// and otherwise "0000".
		type(codes, R.id.editview_image_authcode, "0000".equals(captcha()) ? "1111" : "0000");
		click(codes, R.id.textview_seconds);
		TestSupport.waitFor(() -> "Wrong picture code".equals(ShadowToast.getTextOfLatestToast()));
		type(codes, R.id.editview_authcode, "123456");
		// The SMS request was refused, so next gives hint11 even with a six-digit code typed.
		click(codes, R.id.textview_next);
		assertEquals(codes.getString(R.string.passwordauthcode_hint11), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newPasswordMustFollowTheRulesAndMatch() {
		// Made-up key and code extras let the screen open directly; no request is reached in this
		// test.
		Intent i = new Intent().putExtra("key", "k").putExtra("code", "1");
		PasswordResetActivity reset = open(PasswordResetActivity.class, i);
		// Five characters fail the password rule even though both fields match; "abc123" and
		// "abc124" pass the rule but differ in the last character, which gives the mismatch text.
		type(reset, R.id.edt_password, "abc12");
		type(reset, R.id.edt_password_more, "abc12");
		click(reset, R.id.tv_submit);
		assertEquals(reset.getString(R.string.registerpage_password_hint), ShadowToast.getTextOfLatestToast());
		type(reset, R.id.edt_password, "abc123");
		type(reset, R.id.edt_password_more, "abc124");
		click(reset, R.id.tv_submit);
		assertEquals(reset.getString(R.string.registerpage_password_more_fail), ShadowToast.getTextOfLatestToast());
		// No dialog shows that neither case got as far as a request.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
