/*
 * Runs the enrolment screens against the local test backend with student1 logged in: the check-in
 * step list, the level-by-level bed choice and its save rules, the campus network with its
 * real-name check and online payment, the finance and card steps, the progress header, the
 * dormitory key and the tile screens. step builds the title, id and code extras the step screens
 * read. pick waits for the latest popup window and clicks one row of its ListView; confirm presses
 * the positive button of the showing dialog. Some tests change server state, such as saving a bed
 * or posting a payment notice, and their expected texts follow from that.
 */
package com.zc.hsxy.phaset.enrollment;

import static com.zc.hsxy.AccountTesting.click;
import static com.zc.hsxy.AccountTesting.next;
import static com.zc.hsxy.AccountTesting.open;
import static com.zc.hsxy.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.NewcomersType;
import com.model.TaskType;
import com.zc.hsxy.AccountTesting;
import com.zc.hsxy.CommonServiceActivity;
import com.zc.hsxy.EnterSchoolActivity;
import com.zc.hsxy.phaset.EnrolReservationActivity;
import com.zc.hsxy.phaset.newcomers.NewComersApplyforActivity;
import com.zc.hsxy.phaset.newcomers.NewcomersInformBookActivity;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.InThePaymentActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersCheckInBeforeActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersDormitoryCheckInActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersDormitorySelectActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersFinancePayActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersSchoolNetOpenActivity;
import com.zc.hsxy.phaset.newcomers.NewcomersSchoolNetRealNameAuthenticationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import backend.BackendServer;

/** The enrolment tab, its steps and tiles, the bed choice and the campus network. */
@RunWith(RobolectricTestRunner.class)
public class NewcomersTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
		// Every test starts logged in as student1.
		AccountTesting.login("student1", "pass1");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitText(Activity a, int id, String text) {
		// contains rather than equals, so the text may sit inside a longer line.
		TestSupport.waitFor(() -> text(a, id).contains(text));
	}

	static Intent step(String title, String id, String code) {
		return new Intent().putExtra("title", title).putExtra("id", id).putExtra("code", code);
	}

	/** Picks row pos of the picker on show. */
	static void pick(int pos) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The picker is a popup window that may show after the click returns, so this waits until
		// it is showing.
		TestSupport.waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
		ListView list = (ListView) app.getLatestPopupWindow().getContentView();
		// Clicks row pos with the adapter's own view for that row, passing pos as both position
		// and id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		TestSupport.waitFor(() -> true);
	}

	/** Confirms the dialog on show (not the loading one). */
	static void confirm() {
		// ProgressDialog is itself an AlertDialog, so it is excluded explicitly; otherwise the
		// loading dialog could be picked and pressed.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static NewcomersDormitorySelectActivity openDormSelect() {
		NewcomersDormitorySelectActivity a = open(NewcomersDormitorySelectActivity.class, step("Bed", "4", "HS_004"));
		// The selection layout shows only once the screen has loaded with no bed saved; it goes
		// GONE after a save.
		TestSupport.waitFor(() -> a.findViewById(R.id.ll_dorm_select).getVisibility() == View.VISIBLE);
		return a;
	}

	/** Type, apartment A, building 1, room 101: ids "1" on each level. */
	static void pickUpToRoom(NewcomersDormitorySelectActivity a) {
		// One click on the type row gives two pickers in turn, type then apartment, hence the two
		// pick(0) calls.
		click(a, R.id.ll_dorm_checkin_type);
		pick(0);
		pick(0);
		click(a, R.id.ll_dorm_checkin_floor);
		pick(0);
		click(a, R.id.ll_dorm_checkin_room);
		pick(0);
		assertEquals("101", text(a, R.id.tv_dorm_checkin_room));
	}

	@Test
	public void checkInStepsOpenTheScreenOfTheirCode() {
		NewcomersCheckInBeforeActivity a = open(NewcomersCheckInBeforeActivity.class, new Intent().putExtra("nextName", "Campus card"));
		ListView list = (ListView) a.findViewById(R.id.pullto_listview);
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 4);
		String[] screens = { NewcomersFinancePayActivity.class.getName(), NewcomersFinancePayActivity.class.getName(),
				NewcomersSchoolNetOpenActivity.class.getName(), NewcomersDormitorySelectActivity.class.getName() };
		for (int i = 0; i < screens.length; i++) {
			// Step rows start at position 1 and the id extra equals it, so rows 1 to 4 open
			// screens with ids "1" to "4".
			list.performItemClick(null, i + 1, i + 1);
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i], started.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), started.getStringExtra("id"));
		}
	}

	@Test
	public void aBedIsChosenLevelByLevelAndSaved() {
		NewcomersDormitorySelectActivity a = openDormSelect();
		pickUpToRoom(a);
		click(a, R.id.ll_dorm_checkin_bed);
		// Row 1 is the second bed, so the saved place reads "Building 1-101-2".
		pick(1);
		click(a, R.id.btn_dorm_checkin_save);
		confirm();
		waitText(a, R.id.tv_info, "Building 1-101-2");
		assertEquals(View.GONE, a.findViewById(R.id.ll_dorm_select).getVisibility());
	}

	@Test
	public void aBedComesOnlyAfterTheLevelsAboveAndAChangedLevelClearsWhatIsBelow() {
		NewcomersDormitorySelectActivity a = openDormSelect();
		click(a, R.id.ll_dorm_checkin_bed);
		// A bed cannot be picked before the levels above it, and saving with no choice gives
		// another toast.
		assertEquals("请先完成前面的选择", ShadowToast.getTextOfLatestToast());
		click(a, R.id.btn_dorm_checkin_save);
		assertEquals("请完成选择", ShadowToast.getTextOfLatestToast());
		pickUpToRoom(a);
		click(a, R.id.ll_dorm_checkin_bed);
		pick(0);
		// a new building clears room and bed: the bed picked before is not saved
		click(a, R.id.ll_dorm_checkin_floor);
		pick(1);
		// Changing the building resets the bed label to its initial text.
		assertEquals(a.getString(R.string.dorm_select_origin), text(a, R.id.tv_dorm_checkin_bed));
		click(a, R.id.btn_dorm_checkin_save);
		assertEquals("请完成选择", ShadowToast.getTextOfLatestToast());
		click(a, R.id.ll_dorm_checkin_room);
		pick(0);
		// The first room of the second building is 201.
		assertEquals("201", text(a, R.id.tv_dorm_checkin_room));
	}

	@Test
	public void aTakenBedCannotBeSavedTwice() {
		HashMap<String, Object> p = new HashMap<>();
		p.put("bedId", "13");
		// The request returns an Error on refusal and a JSONObject on success: bed 13 is taken,
		// bed 11 is saved, then bed 12 is refused since the user already has one.
		assertEquals("This bed is already taken", ((Error) AccountTesting.request(TaskType.TaskOrMethod_EnrolDormSave, p)).getMessage());
		p.put("bedId", "11");
		assertTrue(AccountTesting.request(TaskType.TaskOrMethod_EnrolDormSave, p) instanceof org.json.JSONObject);
		p.put("bedId", "12");
		assertEquals("You have already chosen a bed", ((Error) AccountTesting.request(TaskType.TaskOrMethod_EnrolDormSave, p)).getMessage());
	}

	@Test
	public void campusNetworkNeedsTheRealNameCheckThenShowsFinished() throws Exception {
		NewcomersSchoolNetOpenActivity net = open(NewcomersSchoolNetOpenActivity.class, step(null, "3", "HS_003"));
		// The seeded student has paid the network, so the screen opens on this text.
		waitText(net, R.id.tv_first_line, net.getString(R.string.enrol_school_net_register_no_finish_text3));
		click(net, R.id.btn_apply);
		Intent check = next(net, NewcomersSchoolNetRealNameAuthenticationActivity.class);
		NewcomersSchoolNetRealNameAuthenticationActivity real = open(NewcomersSchoolNetRealNameAuthenticationActivity.class, check);
		type(real, R.id.edt_phone, "13800000001");
		type(real, R.id.editview_image_authcode, AccountTesting.captcha());
		click(real, R.id.textview_seconds);
		// The send button turns disabled once the SMS code has been sent.
		TestSupport.waitFor(() -> !real.findViewById(R.id.textview_seconds).isEnabled());
		type(real, R.id.editview_authcode, AccountTesting.smsCode("13800000001"));
		click(real, R.id.textview_done);
		confirm();
		TestSupport.waitFor(real::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(real).getResultCode());
		// The result is handed to the network screen by hand, since Robolectric does not pass it
		// between activities.
		shadowOf(net).receiveResult(check, Activity.RESULT_OK, null);
		waitText(net, R.id.btn_apply, net.getString(R.string.enrol_school_net_register_btn_finish));
	}

	@Test
	public void campusNetworkNotPaidIsPaidOnlineThroughThePaymentScreen() throws Exception {
		// student1 has paid the network in the seeds: take that back
		backend.PayApi.server.store.getJSONObject("newcomers_state").getJSONObject("1").put("done", new org.json.JSONArray().put("HS_001"));
		NewcomersSchoolNetOpenActivity net = open(NewcomersSchoolNetOpenActivity.class, step(null, "3", "HS_003"));
		waitText(net, R.id.btn_apply, net.getString(R.string.enrol_school_net_register_btn_pay_online));
		click(net, R.id.btn_apply);
		Intent pay = next(net, CommodityDetails.class);
		// The network fee goes to the payment screen as pay type 12 and 600.
		assertEquals(12, pay.getIntExtra("pay_type", 0));
		assertEquals(600, pay.getDoubleExtra("money", 0), 0);
		assertEquals("Campus network", pay.getStringExtra("name"));
		// paid (the notice the payment screen sends when the provider says paid): the step is done
		InThePaymentActivity paying = open(InThePaymentActivity.class, pay.putExtra("payType", 8));
		// Waits until the payment screen holds the payOrderNo from the server, read through
		// reflection.
		TestSupport.waitFor(() -> TestSupport.field(paying, "payOrderNo") != null);
		// Posts the paid notice itself, built from the order number, pay type 8 and payOrderNo.
		AccountTesting.request(TaskType.TaskOrMethod_PingNotifyPayResult,
				DataLoader.getInstance().setOriginalPayResult(pay.getStringExtra("orderNum"), 8, TestSupport.field(paying, "payOrderNo")));
		// A reopened step shows the same text the seeded, already paid student saw at first, so
		// the step now counts as paid.
		waitText(open(NewcomersSchoolNetOpenActivity.class, step(null, "3", "HS_003")), R.id.tv_first_line,
				net.getString(R.string.enrol_school_net_register_no_finish_text3));
	}

	@Test
	public void financeAndCardStepsShowTheirStatus() {
		Intent intent = step("Card", "2", "HS_002").putExtra("type", NewcomersType.Type_HS_002);
		NewcomersFinancePayActivity a = open(NewcomersFinancePayActivity.class, intent);
		waitText(a, R.id.tv_first_line, a.getString(R.string.enrol_fanka_no_finish_text));
		NewcomersFinancePayActivity paid = open(NewcomersFinancePayActivity.class, step("Fees", "1", "HS_001"));
		// HS_001 is in student1's done list, so the fees step shows its finished text.
		waitText(paid, R.id.tv_first_line, a.getString(R.string.enrol_finance_pay_finish_text4));
	}

	@Test
	public void enrolProgressCountsTheDoneStepsAndOpensTheConsultation() {
		EnterSchoolActivity a = open(EnterSchoolActivity.class, null);
		TestSupport.waitFor(() -> a.findViewById(R.id.header_text3) != null);
		// 2 of the 5 steps are done.
		assertEquals("2", text(a, R.id.header_text1));
		assertEquals("5", text(a, R.id.header_text3));
		click(a, R.id.enter_school_question_online_button);
		next(a, OnlineConsultActivity.class);
	}

	@Test
	public void dormitoryKeyComesAfterTheBed() {
		// The key screen is given the bed step's code HS_004 and id "4".
		Intent intent = step("Key", "5", "ZDY_014").putExtra("isOpen", true).putExtra("ssxzcode", "HS_004").putExtra("ssxzcodeId", "4");
		NewcomersDormitoryCheckInActivity a = open(NewcomersDormitoryCheckInActivity.class, intent);
		waitText(a, R.id.btn_submit, a.getString(R.string.enrol_dormitory_check_in_title));
		click(a, R.id.btn_submit);
		// With no bed saved, submit leads to bed selection for HS_004.
		assertEquals("HS_004", next(a, NewcomersDormitorySelectActivity.class).getStringExtra("code"));
		HashMap<String, Object> p = new HashMap<>();
		p.put("bedId", "14");
		// The bed is saved straight through the request, then an OK result from the selection
		// screen makes the key screen show the take-key button.
		AccountTesting.request(TaskType.TaskOrMethod_EnrolDormSave, p);
		shadowOf(a).receiveResult(new Intent(a, NewcomersDormitorySelectActivity.class), Activity.RESULT_OK, null);
		waitText(a, R.id.btn_submit, a.getString(R.string.enrol_dormitory_key_take));
		click(a, R.id.btn_submit);
		waitText(a, R.id.btn_submit, a.getString(R.string.enrol_dormitory_key_taken));
		// Bed 14 is "Building 2-201-1".
		assertTrue(text(a, R.id.tv_info).endsWith("Building 2-201-1"));
	}

	@Test
	public void tilesScreensShowTheSchoolPagesAndSaveTheForms() {
		NewcomersInformBookActivity guide = open(NewcomersInformBookActivity.class, new Intent().putExtra("type", 2));
		waitText(guide, R.id.tv_info, "bus 5");
		NewComersApplyforActivity apply = open(NewComersApplyforActivity.class, step("Apply", null, null));
		type(apply, R.id.edt_first, "Family hardship");
		click(apply, R.id.btn_submit);
		// The apply form closes after a successful submit.
		TestSupport.waitFor(apply::isFinishing);
		EnrolReservationActivity reserve = open(EnrolReservationActivity.class, step("Reserve", null, null));
		type(reserve, R.id.edt_first, "1 September 9:00");
		click(reserve, R.id.btn_submit);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		EnrolReservationActivity again = open(EnrolReservationActivity.class, step("Reserve", null, null));
		// A reopened reservation screen shows the time saved before.
		waitText(again, R.id.edt_first, "1 September 9:00");
		CommonServiceActivity card = open(CommonServiceActivity.class, new Intent().putExtra("id", "126"));
		waitText(card, R.id.btn_submit, card.getString(R.string.enrol_submit));
		click(card, R.id.btn_submit);
		// The card form's submit button is disabled after submitting.
		TestSupport.waitFor(() -> !card.findViewById(R.id.btn_submit).isEnabled());
	}
}
