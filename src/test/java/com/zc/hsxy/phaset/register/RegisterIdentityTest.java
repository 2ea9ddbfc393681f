/*
 * Robolectric tests that drive the account screens through the AccountTesting helpers (open,
 * click, type, next) against a local backend server: registration, the identity chooser, and the
 * student, teacher, company and parent verification screens. Each test checks what a user would
 * see: toasts, dialog messages, view visibility and the intents each screen starts. On the full
 * registration path it also checks the login state held by DataLoader. confirmAnswer reads and
 * confirms the answer dialog that several tests end with, and pickPicture walks one picture slot
 * through the album screen. Picked pictures live in static Bimp collections, so tearDown resets
 * them after each test.
 */
package com.zc.hsxy.phaset.register;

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

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.layout.photoalbum.Bimp;
import com.layout.photoalbum.PhotoAlbumActivity;
import com.model.DataLoader;
import com.zc.hsxy.AccountTesting;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.MyMessageActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;
import com.zc.hsxy.phaset.IdentifyRequestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/** Register -> identity choice -> identity checks, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterIdentityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every request the screens send has a server to answer it.
		BackendServer.ensureRunning();
	}

	/** The picked pictures are shared (static) state: leave none behind for other tests. */
	@After
	public void tearDown() {
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.base64Arr.clear();
		// The counters are restored as well as the lists: max goes back to 0 and imgMaxSize back
		// to 9, so a value one test changed is not seen by the next.
		Bimp.max = 0;
		Bimp.imgMaxSize = 9;
	}

	/** The message of the answer dialog; confirms it. */
	static String confirmAnswer() {
		// ProgressDialog is a subclass of AlertDialog, so without the instanceof check a loading
		// spinner shown while the request runs would be taken for the answer.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before the positive button is pressed, because the press lets the
		// screen act on the answer, which in these tests means finishing.
		String msg = shadowOf(d).getMessage().toString();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		return msg;
	}

	@Test
	public void registerThenVerifyAsStudentThenLoggedIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.tv_register);
		// next returns the intent the login screen started, so the register page opens exactly as
		// the app would open it.
		RegisterPageActivity reg = open(RegisterPageActivity.class, next(login, RegisterPageActivity.class));
		type(reg, R.id.edt_nickname, "newbie");
		type(reg, R.id.edt_phone, "13911112222");
		type(reg, R.id.edt_image_authcode, captcha());
		click(reg, R.id.tv_seconds);
		// The test waits for tv_seconds to turn disabled before asking smsCode for the code sent
		// to that phone number.
		TestSupport.waitFor(() -> !reg.findViewById(R.id.tv_seconds).isEnabled());
		type(reg, R.id.edt_authcode, smsCode("13911112222"));
		type(reg, R.id.edt_password, "secret12");
		type(reg, R.id.edt_password_more, "secret12");
		click(reg, R.id.tv_commit);
		// Submitting finishes the register page and hands over fromRegister=true, which the
		// chooser reads next.
		Intent toSelect = next(reg, IdentitySelectActivity.class);
		assertTrue(reg.isFinishing());
		assertTrue(toSelect.getBooleanExtra("fromRegister", false));

		IdentitySelectActivity select = open(IdentitySelectActivity.class, toSelect);
		// Opened from registration, the chooser shows group_pass and hides group_left.
		assertEquals(View.VISIBLE, select.findViewById(R.id.group_pass).getVisibility());
		assertEquals(View.GONE, select.findViewById(R.id.group_left).getVisibility());
		click(select, R.id.group_student);
		IdentifyStudentActivity student = open(IdentifyStudentActivity.class, next(select, IdentifyStudentActivity.class));
		type(student, R.id.edt_xm, "Chen Jie");
		type(student, R.id.edt_sfz, "110101200105056789");
		click(student, R.id.tv_submit);
		assertEquals("You are verified as a student", confirmAnswer());
		// A successful check closes both the student screen and the chooser beneath it.
		assertTrue(student.isFinishing() && select.isFinishing());

		// Closing the chooser hands phone and password to the login screen, which logs in.
		TestSupport.waitFor(login::isFinishing);
		assertTrue(DataLoader.getInstance().isLogin());
		// A student verification leaves userType "1" and the verified name in the stored user
		// info.
		assertEquals("1", DataLoader.getInstance().getUsetInfoKey("userType"));
		assertEquals("Chen Jie", DataLoader.getInstance().getUsetInfoKey("name"));
	}

	@Test
	public void registerChecksItsFieldsAndSendsNothing() {
		// A null intent and no login: the field checks run before any request is sent.
		RegisterPageActivity reg = open(RegisterPageActivity.class, null);
		click(reg, R.id.tv_commit);
		// The checks run in a fixed order (nickname, phone, password length, password match), and
		// each failing one shows its own toast and stops there.
		assertEquals(reg.getString(R.string.registerpage_nickname_hint), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edt_nickname, "newbie");
		type(reg, R.id.edt_phone, "1391111");
		click(reg, R.id.tv_commit);
		assertEquals(reg.getString(R.string.login_register_is_mobile_phone), ShadowToast.getTextOfLatestToast());
		click(reg, R.id.tv_seconds);
		assertEquals(reg.getString(R.string.login_register_is_mobile_phone), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edt_phone, "13911112222");
		type(reg, R.id.edt_image_authcode, "1234");
		type(reg, R.id.edt_authcode, "123456");
		// Both a 5-character and a 15-character password get the length hint, while 6 characters
		// pass on to the match check.
		type(reg, R.id.edt_password, "abcde");
		type(reg, R.id.edt_password_more, "abcde");
		click(reg, R.id.tv_commit);
		assertEquals(reg.getString(R.string.registerpage_password_hint), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edt_password, "abcdefghijklmno");
		click(reg, R.id.tv_commit);
		assertEquals(reg.getString(R.string.registerpage_password_hint), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edt_password, "abcdef");
		type(reg, R.id.edt_password_more, "abcdeg");
		click(reg, R.id.tv_commit);
		assertEquals(reg.getString(R.string.registerpage_password_more_fail), ShadowToast.getTextOfLatestToast());
		// No dialog was shown during the test, so no request was made for any of these inputs.
		assertNull(ShadowDialog.getLatestDialog());
		// the nickname keeps no spaces
		type(reg, R.id.edt_nickname, "new bie");
		// The nickname field drops the space as the text is typed, so "new bie" reads back as
		// "newbie".
		assertEquals("newbie", ((TextView) reg.findViewById(R.id.edt_nickname)).getText().toString());
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		RegisterPageActivity reg = open(RegisterPageActivity.class, null);
		type(reg, R.id.edt_nickname, "newbie");
		type(reg, R.id.edt_phone, "13911113333");
		type(reg, R.id.edt_image_authcode, captcha());
		click(reg, R.id.tv_seconds);
		TestSupport.waitFor(() -> !reg.findViewById(R.id.tv_seconds).isEnabled());
		String code = smsCode("13911113333");
		// The code entered always differs from the real one: if the server sent 111111, the test
		// types 222222, otherwise 111111.
		type(reg, R.id.edt_authcode, code.equals("111111") ? "222222" : "111111");
		type(reg, R.id.edt_password, "secret12");
		type(reg, R.id.edt_password_more, "secret12");
		click(reg, R.id.tv_commit);
		TestSupport.waitFor(() -> "Wrong SMS code".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void teacherPicksOrganizationLooksUpOneCardAndIsVerified() {
		AccountTesting.login("teacher1", "pass2");
		IdentifyTeacherActivity t = open(IdentifyTeacherActivity.class, new Intent().putExtra("phone", "13900000011"));
		TextView org = t.findViewById(R.id.tv_jigou), dept = t.findViewById(R.id.tv_bumen);
		// The organization and department arrive asynchronously, so the test waits for the first
		// organization before reading the department.
		TestSupport.waitFor(() -> "School of Engineering".equals(org.getText().toString()));
		assertEquals("Computer Science", dept.getText().toString());
		assertFalse(t.findViewById(R.id.edt_phone).isEnabled());

		click(t, R.id.group_jigou);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView();
		assertEquals(3, rows.getCount());
		// Picking row 1 of the three organizations also replaces the department, from Computer
		// Science to Music.
		rows.performItemClick(null, 1, 1);
		assertEquals("School of Arts", org.getText().toString());
		assertEquals("Music", dept.getText().toString());

		type(t, R.id.edt_xm, "Li Ming");
		// The one-card lookup by name fills in card E2001 and overwrites the department with the
		// one the server returns (Mechanics).
		click(t, R.id.tv_onecard_get);
		TestSupport.waitFor(() -> "Mechanics".equals(dept.getText().toString()));
		assertEquals("E2001", ((TextView) t.findViewById(R.id.edt_onecard)).getText().toString());
		click(t, R.id.tv_submit);
		assertEquals("You are verified as a teacher", confirmAnswer());
		assertTrue(t.isFinishing());
	}

	@Test
	public void unknownStaffLookupSaysSo() {
		AccountTesting.login("teacher1", "pass2");
		// With no phone extra the field stays editable, so the test types an unknown number into
		// it.
		IdentifyTeacherActivity t = open(IdentifyTeacherActivity.class, new Intent());
		type(t, R.id.edt_xm, "Nobody");
		type(t, R.id.edt_phone, "13900000099");
		click(t, R.id.tv_onecard_get);
		TestSupport.waitFor(() -> t.getString(R.string.identify_onecard_get_null).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks a picture for one slot through the dialog, the album screen and the system picker. */
	static void pickPicture(IdentifyCompanyActivity c, int slot, File picture) {
		click(c, slot);
		// dialog_item2 is the album choice; the camera test below uses dialog_item1.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item2).performClick();
		Intent toAlbum = next(c, PhotoAlbumActivity.class);
		PhotoAlbumActivity album = open(PhotoAlbumActivity.class, toAlbum);
		// The album screen starts the system GET_CONTENT picker for a result, and the test answers
		// it with the file's Uri.
		Intent picker = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(album).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		// The company screen gets back no data intent, yet the later checks show the picture
		// reaches it.
		shadowOf(c).receiveResult(toAlbum, Activity.RESULT_OK, null);
	}

	@Test
	public void companyUploadsThreePicturesThenIsChecked() throws Exception {
		AccountTesting.login("alumnus1", "pass3");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
		// A real 40x30 PNG is written so the screen has a file it can decode.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		IdentifyCompanyActivity c = open(IdentifyCompanyActivity.class, new Intent());
		type(c, R.id.edt_xm, "Wang Fang");
		type(c, R.id.edt_sfz, "110101199001013333");
		type(c, R.id.edt_company_name, "Campus Print Ltd");
		type(c, R.id.edt_company_code, "91110000X");
		click(c, R.id.tv_submit);
		// Submitting with every text field filled but no pictures stops at the first picture slot
		// with identify_img_zheng_hint.
		assertEquals(c.getString(R.string.identify_img_zheng_hint), ShadowToast.getTextOfLatestToast());
		pickPicture(c, R.id.group_sfz_zheng, picture);
		pickPicture(c, R.id.group_sfz_fan, picture);
		pickPicture(c, R.id.group_yyzz, picture);
		click(c, R.id.tv_submit);
		assertEquals("Your company details were submitted and wait for review", confirmAnswer());
		assertTrue(c.isFinishing());
	}

	@Test
	public void companyPictureThatCannotBeReadIsReported() throws Exception {
		AccountTesting.login("alumnus1", "pass3");
		IdentifyCompanyActivity c = open(IdentifyCompanyActivity.class, new Intent());
		// the camera wrote no picture
		click(c, R.id.group_sfz_zheng);
		// dialog_item1 starts the camera; a RESULT_OK with null data and no picture written must
		// produce load_fail.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item1).performClick();
		Intent camera = shadowOf(c).getNextStartedActivityForResult().intent;
		shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(c.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
		// the album gave a file that cannot be read
		ShadowToast.reset();
		// gone.jpg is never created, so the album hands over a path that cannot be read.
		pickPicture(c, R.id.group_sfz_fan, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg"));
		assertEquals(c.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parentRequestIsApprovedByTheStudent() {
		AccountTesting.login("alumnus1", "pass3");
		IdentifyParentActivity p = open(IdentifyParentActivity.class, new Intent());
		type(p, R.id.edt_xm, "Wang Fang");
		type(p, R.id.edt_student_name, "Li Lei");
		type(p, R.id.edt_student_sfz, "110101200203041111");
		click(p, R.id.tv_submit);
		assertEquals("Your request was sent to the student for approval", confirmAnswer());

		// the student finds the request, newest, among the messages; it opens the request screen
		AccountTesting.login("student1", "pass1");
		MyMessageActivity messages = open(MyMessageActivity.class, new Intent());
		// mListView is private, so TestSupport.field reads it by name.
		ListView list = TestSupport.field(messages, "mListView");
		TestSupport.waitFor(() -> com.zc.hsxy.phaset.HallTesting.rows(list) == 6);
		// Header rows come before the data rows in a ListView, so the first message sits at index
		// getHeaderViewsCount().
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		IdentifyRequestActivity r = open(IdentifyRequestActivity.class, next(messages, IdentifyRequestActivity.class));
		assertEquals("Wang Fang asks to be verified as your parent", r.getIntent().getStringExtra("content"));
		// group_buttons is visible for a request that still awaits an answer, so the student can
		// agree.
		assertEquals(View.VISIBLE, r.findViewById(R.id.group_buttons).getVisibility());
		click(r, R.id.tv_agree);
		TestSupport.waitFor(r::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
	}

	@Test
	public void studentWithoutNameOrUnknownIsNotVerified() {
		AccountTesting.login("alumnus1", "pass3");
		IdentifyStudentActivity s = open(IdentifyStudentActivity.class, new Intent());
		click(s, R.id.tv_submit);
		// An empty name stops the submit on the client with identify_xm_hint.
		assertEquals(s.getString(R.string.identify_xm_hint), ShadowToast.getTextOfLatestToast());
		type(s, R.id.edt_xm, "Chen Jie");
		type(s, R.id.edt_sfz, "110101200105050000");
		click(s, R.id.tv_submit);
		// With a known name but an ID number that does not match it, the server refuses, and the
		// screen stays open.
		TestSupport.waitFor(() -> "No student has this name and ID number".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(s.isFinishing());
	}
}
