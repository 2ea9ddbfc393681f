/*
 * Exercises the emergency contact list and its add/edit screen under Robolectric, logged in as
 * student1, whose list loads with two contacts. The helpers read rows through the list's data
 * adapter, unwrapping a HeaderViewListAdapter when the list has wrapped it. submit drives the
 * add/edit screen on its own, then hands RESULT_OK back to the list with the same intent, after
 * which the test waits for the list to show the change. The two tests cover add, edit, call and
 * delete, and the on-screen refusal of an empty name or phone.
 */
package com.zc.hsxy.phaset;

import static com.zc.hsxy.AccountTesting.next;
import static com.zc.hsxy.AccountTesting.open;
import static com.zc.hsxy.AccountTesting.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.hsxy.AccountTesting;
import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Emergency contacts: list, add, edit, delete and call, against the backend stand-in (user 1 has two). */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactTest {

	/**
	 * Shared by the helpers below and replaced in setUp before each test.
	 */
	EmergencyContactListActivity list;

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
		AccountTesting.login("student1", "pass1");
		list = open(EmergencyContactListActivity.class, null);
		// Waiting for the two rows makes sure loading has finished before any test reads names.
		TestSupport.waitFor(() -> rows() == 2);
	}

	Adapter adapter() {
		Adapter a = ((ListView) list.findViewById(R.id.lv_contact)).getAdapter();
		// ListView wraps the adapter once headers or footers are added, so the wrapped one is
		// returned; its count holds only contact rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	int rows() {
		// Before the list has an adapter this counts as 0 rows, so waitFor can keep polling
		// without a null pointer.
		return adapter() == null ? 0 : adapter().getCount();
	}

	/**
	 * Passing a recycled view lets a test render one row into another row's view.
	 */
	View row(int position, View recycled) {
		return adapter().getView(position, recycled, (ListView) list.findViewById(R.id.lv_contact));
	}

	String name(int position) {
		return ((TextView) row(position, null).findViewById(R.id.tv_name)).getText().toString();
	}

	/** Submits the add/edit screen opened by `intent` and hands its result back to the list. */
	void submit(Intent intent, String name, String phone) {
		AddEditEmergencyContactActivity edit = open(AddEditEmergencyContactActivity.class, intent);
		type(edit, R.id.et_name, name);
		type(edit, R.id.et_phone, phone);
		edit.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(edit::isFinishing);
		// Robolectric does not deliver the edit screen's result to the list by itself, so after
		// checking RESULT_OK it is passed on by hand.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
	}

	@Test
	public void addEditDeleteAndCall() {
		assertEquals("Zhang Wei", name(0));
		list.findViewById(R.id.btn_add_new_contact).performClick();
		Intent add = next(list, AddEditEmergencyContactActivity.class);
		// The add button passes type 1; the edit button passes type 2.
		assertEquals(1, add.getIntExtra("type", 0));
		submit(add, "Qian Bo", "13700000009");
		TestSupport.waitFor(() -> rows() == 3);
		// The new contact is appended, so it appears at index 2 after the original two.
		assertEquals("Qian Bo", name(2));

		row(2, null).findViewById(R.id.ll_edit).performClick();
		Intent edit = next(list, AddEditEmergencyContactActivity.class);
		assertEquals(2, edit.getIntExtra("type", 0));
		submit(edit, "Qian Bo Jr", "13700000010");
		TestSupport.waitFor(() -> "Qian Bo Jr".equals(name(2)));

		// Each row dials its own number, also in a recycled row view.
		row(1, row(0, null)).findViewById(R.id.ll_phone).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		row(2, null).findViewById(R.id.ll_phone).performClick();
		assertEquals("tel:13700000010", shadowOf(list).getNextStartedActivity().getDataString());

		// Deleting row 0 (Zhang Wei) needs the positive button of the confirm dialog; afterwards
		// Liu Yang moves up to index 0.
		row(0, null).findViewById(R.id.ll_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> rows() == 2);
		assertEquals("Liu Yang", name(0));
	}

	@Test
	public void emptyNameOrPhoneIsRefusedOnTheScreen() {
		AddEditEmergencyContactActivity edit = open(AddEditEmergencyContactActivity.class, new Intent().putExtra("type", 1));
		// A name of only spaces counts as empty and is refused with name_not_be_null.
		type(edit, R.id.et_name, "  ");
		type(edit, R.id.et_phone, "13700000009");
		edit.findViewById(R.id.btn_submit).performClick();
		assertEquals(edit.getString(R.string.name_not_be_null), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_name, "Qian Bo");
		type(edit, R.id.et_phone, "");
		edit.findViewById(R.id.btn_submit).performClick();
		assertEquals(edit.getString(R.string.phone_not_be_null), ShadowToast.getTextOfLatestToast());
		// Neither refusal finishes the screen or starts another one.
		assertFalse(edit.isFinishing());
		assertNull(shadowOf(edit).getNextStartedActivity());
	}
}
