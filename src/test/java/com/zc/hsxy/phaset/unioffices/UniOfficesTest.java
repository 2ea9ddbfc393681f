/*
 * Robolectric tests for the one-stop office screen UniOfficesActivity and the MyUniOfficesFragment
 * lists, run against the HallApi server, whose hall_applications and hall_work_questions lists the
 * tests read and seed directly. office opens an office by id and switches to a tab. form, buttons
 * and tapButton reach into the fixed view nesting of the form header and the bottom bar, so tests
 * address controls by their label text and by the numeric view ids the form gives its fields.
 * application finds the user's latest application for a work id, and dialog reads and dismisses
 * the latest alert. Each test starts logged in as student1.
 */
package com.zc.hsxy.phaset.unioffices;

import static com.zc.hsxy.phaset.HallTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.util.TabBarView;
import com.zc.hsxy.R;
import com.zc.hsxy.SingleOnLineConsultChatActivity;
import com.zc.hsxy.TestSupport;
import com.zc.hsxy.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.HallApi;

/** The one-stop office: its tabs, applying, cancelling and editing again, and the user's applications. */
@RunWith(RobolectricTestRunner.class)
public class UniOfficesTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test; uploadPhoto calls start again to switch to teacher1.
		start("student1", "pass1");
	}

	/** Opens office id as MyMessageActivity and the hall do, and shows its tab. */
	static UniOfficesActivity office(String id, int tab) {
		UniOfficesActivity a = open(UniOfficesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UniOfficesActivity.class).putExtra("id", id));
		// The tab bar is clicked only once activity_layout is visible, meaning the office has
		// loaded.
		TestSupport.waitFor(() -> a.findViewById(R.id.activity_layout).getVisibility() == View.VISIBLE);
		((TabBarView) a.findViewById(R.id.tabbar)).getChildAt(tab).performClick();
		TestSupport.waitFor(() -> true);
		return a;
	}

	/** The form (the list's header below its pull row). */
	static ViewGroup form(UniOfficesActivity a) {
		ListView list = (ListView) a.findViewById(R.id.layout_content).findViewById(R.id.listview);
		// ListView wraps headers in a HeaderViewListAdapter, whose getView returns the header view
		// itself rather than a copy, so edits made through this view change the live form.
		return (ViewGroup) list.getAdapter().getView(1, null, list);
	}

	/** The bottom buttons' texts. */
	static String buttons(UniOfficesActivity a) {
		// The button row is two levels below group_content_bottom, so a change to that nesting
		// breaks buttons and tapButton.
		ViewGroup bottom = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.group_content_bottom)).getChildAt(0)).getChildAt(0);
		StringBuilder sb = new StringBuilder();
		// Labels are joined with "|", for example "Under review|Cancel application", so one string
		// comparison checks both the buttons and their order.
		for (int i = 0; i < bottom.getChildCount(); i++)
			sb.append(i > 0 ? "|" : "").append(((TextView) bottom.getChildAt(i)).getText());
		return sb.toString();
	}

	static void tapButton(UniOfficesActivity a, String text) {
		ViewGroup bottom = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.group_content_bottom)).getChildAt(0)).getChildAt(0);
		// The button is tapped only when its text matches exactly; if no label matches, nothing is
		// tapped.
		for (int i = 0; i < bottom.getChildCount(); i++)
			if (((TextView) bottom.getChildAt(i)).getText().toString().equals(text))
				bottom.getChildAt(i).performClick();
	}

	static JSONObject application(String workId) throws Exception {
		JSONArray all = HallApi.server.list("hall_applications");
		// The loop runs from the end, so the latest matching entry wins. optString turns a numeric
		// workId such as the 1 seeded in editAgain into "1", so it still matches.
		for (int i = all.length() - 1; i >= 0; i--)
			if (all.getJSONObject(i).optString("workId").equals(workId) && all.getJSONObject(i).optString("userId").equals("1"))
				return all.getJSONObject(i);
		return null;
	}

	static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String text = org.robolectric.Shadows.shadowOf(d).getMessage().toString();
		d.dismiss();
		return text;
	}

	/** The instructions tab, then the form: filled in and submitted it is under review; cancelled it can be submitted anew. */
	@Test
	public void applyAndCancel() throws Exception {
		UniOfficesActivity a = office("1", 0);
		assertEquals("Enrolment certificate", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.tv_instructions)).getText().toString().contains("two working days"));

		((TabBarView) a.findViewById(R.id.tabbar)).getChildAt(1).performClick();
		TestSupport.waitFor(() -> a.findViewById(R.id.group_content_bottom) != null);
		ViewGroup form = form(a);
		// Field 1000 arrives prefilled with the logged-in user's name.
		assertEquals("Li Lei", ((TextView) form.findViewById(1000).findViewById(R.id.tv_value)).getText().toString());
		((RadioButton) form.findViewById(12)).setChecked(true);
		((EditText) form.findViewById(1004).findViewById(R.id.edt_transact)).setText("For my internship");
		assertEquals("Submit", buttons(a));
		tapButton(a, "Submit");
		TestSupport.waitFor(() -> buttons(a).equals("Under review|Cancel application"));
		assertEquals("Submitted.", dialog());
		// The server stored the application with auditStatus 0 and 5 answered items.
		JSONObject app = application("1");
		assertEquals(0, app.optInt("auditStatus"));
		assertEquals(5, app.getJSONArray("items").length());

		tapButton(a, "Cancel application");
		TestSupport.waitFor(() -> buttons(a).equals("Submit"));
		// app is the object held in the server's list, and it now reads 4: cancelling changed the
		// stored entry in place.
		assertEquals(4, app.optInt("auditStatus"));
	}

	/** A returned application shows the reviewer's opinion; "edit again" opens the form and submits it for review again. */
	@Test
	public void editAgain() throws Exception {
		// The seed is an application sent back for changes: auditStatus 1, an opinion, and two
		// earlier answers.
		HallApi.server.list("hall_applications").put(new JSONObject().put("id", "9").put("userId", "1").put("workId", 1)
				.put("auditStatus", 1).put("opinion", "The purpose is missing.").put("update_Date", 1L)
				.put("items", new JSONArray("[{\"id\":\"105\",\"value\":\"old\"},{\"id\":\"101\",\"value\":\"Li Lei\"}]")));
		UniOfficesActivity a = office("1", 1);
		TestSupport.waitFor(() -> buttons(a).equals("Returned|Edit again"));
		ViewGroup form = form(a);
		assertEquals("The purpose is missing.", ((TextView) form.findViewById(R.id.tv_opinion)).getText().toString());
		// view_cover lies over the returned form, so its fields cannot be edited until "Edit
		// again" is tapped.
		assertEquals(View.VISIBLE, form.findViewById(R.id.view_cover).getVisibility());

		tapButton(a, "Edit again");
		assertEquals("Submit", buttons(a));
		assertEquals(View.GONE, form.findViewById(R.id.view_cover).getVisibility());
		((RadioButton) form.findViewById(11)).setChecked(true);
		tapButton(a, "Submit");
		TestSupport.waitFor(() -> buttons(a).equals("Under review|Cancel application"));
		JSONObject app = application("1");
		// application returns the latest match, and its id is still "9": resubmitting updated the
		// returned application rather than adding a new one.
		assertEquals("9", app.optString("id"));
		assertEquals(0, app.optInt("auditStatus"));
	}

	/** Required fields: each empty one stops the submit with its message, and the next submit sends each answer once. */
	@Test
	public void requiredFields() throws Exception {
		UniOfficesActivity a = office("1", 1);
		TestSupport.waitFor(() -> buttons(a).equals("Submit"));
		ViewGroup form = form(a);
		tapButton(a, "Submit");
		// The first empty required field stops the submit with its own message, and nothing
		// reaches the server.
		assertEquals("Please choose: Purpose", dialog());
		assertEquals(null, application("1"));
		((RadioButton) form.findViewById(13)).setChecked(true);
		((EditText) form.findViewById(1004).findViewById(R.id.edt_transact)).setText("Visa");
		tapButton(a, "Submit");
		TestSupport.waitFor(() -> buttons(a).equals("Under review|Cancel application"));
		JSONArray sent = application("1").getJSONArray("items");
		java.util.Set<String> ids = new java.util.HashSet<>();
		for (int i = 0; i < sent.length(); i++)
			assertTrue("sent twice: " + sent, ids.add(sent.getJSONObject(i).optString("id")));

		// the transcript: its text, then its fees
		HallApi.server.list("hall_applications").remove(0);
		UniOfficesActivity t = office("2", 1);
		TestSupport.waitFor(() -> buttons(t).equals("Submit"));
		tapButton(t, "Submit");
		// Office 2 checks its text field Reason before its Copies choice, one message per submit.
		assertEquals("Please fill in: Reason", dialog());
		((EditText) form(t).findViewById(1000).findViewById(R.id.edt_transact)).setText("Exchange");
		tapButton(t, "Submit");
		assertEquals("Please choose: Copies", dialog());
		assertEquals(null, application("2"));
	}

	/** An approved application is paid: its order opens the payment screen with the fee. */
	@Test
	public void payApproved() throws Exception {
		UniOfficesActivity a = office("2", 1);
		// The pay label carries the fee, so "Pay ¥10" means a fee of 10.
		TestSupport.waitFor(() -> buttons(a).equals("Pay ¥10|Cancel application"));
		tapButton(a, "Pay ¥10");
		Intent pay = next(a, com.zc.hsxy.pay.CommodityDetails.class.getName());
		// The payment intent carries pay_type 19, the fee as a double, the stored application's
		// orderNum and isTybs=true.
		assertEquals(19, pay.getIntExtra("pay_type", 0));
		assertEquals(10.0, pay.getDoubleExtra("money", 0), 0.001);
		assertEquals(application("2").optString("orderNum"), pay.getStringExtra("orderNum"));
		assertTrue(pay.getBooleanExtra("isTybs", false));
	}

	/** Without an official photo the avatar field takes a picture from the album and uploads it. */
	@Test
	public void uploadPhoto() throws Exception {
		start("teacher1", "pass2");
		UniOfficesActivity a = office("1", 1);
		TestSupport.waitFor(() -> buttons(a).equals("Submit"));
		ViewGroup photo = (ViewGroup) form(a).findViewById(1005);
		ViewGroup images = (ViewGroup) photo.findViewById(R.id.group_images);
		// the camera returns without a readable photo: nothing is added
		photo.findViewById(R.id.tv_add).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item1).performClick();
		org.robolectric.Shadows.shadowOf(a).receiveResult(org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult().intent,
				android.app.Activity.RESULT_OK, null);
		// idleFor advances the main looper by 400 ms so that work posted with a delay after the
		// result runs before the count is checked.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		assertEquals(0, images.getChildCount());
		photo.findViewById(R.id.tv_add).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item2).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult();
		// The album choice starts PhotoAlbumActivity for a result instead of the system picker
		// directly.
		assertEquals(com.layout.photoalbum.PhotoAlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
		java.io.File file = new java.io.File(a.getCacheDir(), "pick.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result intent below is null, and the image still appears, so the screen reads the
		// chosen path from the static Bimp.drr list.
		com.layout.photoalbum.Bimp.drr.add(file.getAbsolutePath());
		org.robolectric.Shadows.shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_OK, null);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		TestSupport.waitFor(() -> images.getChildCount() == 1);
		// The added image's tag holds the URL the upload returned.
		assertTrue(String.valueOf(images.getChildAt(0).getTag()).contains("/img/upload"));
		// the stand-in serves the uploaded picture back there
		try (java.io.InputStream in = new java.net.URL(String.valueOf(images.getChildAt(0).getTag())).openStream()) {
			// The bytes served at that URL equal the Base64-decoded output of Bimp.getBase64 for
			// the file, so the upload sent exactly that content.
			org.junit.Assert.assertArrayEquals(android.util.Base64.decode(com.layout.photoalbum.Bimp.getBase64(file.getAbsolutePath()), 0), in.readAllBytes());
		}
		// With one picture in place, the add button is hidden.
		assertEquals(View.GONE, photo.findViewById(R.id.tv_add).getVisibility());
	}

	/** A field view given new data keeps nothing of the field before: no fee, no text box. */
	@Test
	public void fieldViewsTakeNewData() throws Exception {
		FragmentActivity c = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SingleFeesView fees = new SingleFeesView(c);
		// moreCost is a JSON string of options; costItems "7" selects option id 7, whose value 10
		// becomes the checked cost.
		fees.setData(c, new JSONObject().put("moreCostTitle", "Copies").put("moreCost", "[{\"id\":7,\"key\":\"One\",\"value\":10}]").put("costItems", "7"));
		assertEquals(10, fees.getCheckCost(), 0);
		// A second setData without moreCost must clear the earlier choice to id "" and cost 0.
		fees.setData(c, new JSONObject().put("moreCostTitle", "Copies"));
		assertEquals("", fees.getCheckId());
		assertEquals(0, fees.getCheckCost(), 0);
		TransactEdtTextView text = new TransactEdtTextView(c);
		text.setData(c, new JSONObject().put("name", "Reason").put("result", "Exchange"));
		text.setData(c, null);
		// setData(null) after a field that had text leaves the text box empty.
		assertEquals("", text.getText());
	}

	/** A load-more that fails, then a pull to refresh: my applications and the consult tab show their first page once. */
	@Test
	public void refreshAfterAFailedLoadMore() throws Exception {
		// Twenty applications and twenty questions fill each list's first page and give load-more
		// something to ask for.
		for (int i = 0; i < 20; i++) {
			HallApi.server.list("hall_applications").put(new JSONObject().put("id", "m" + i).put("userId", "1").put("workId", 1)
					.put("auditStatus", 0).put("update_Date", 1L));
			HallApi.server.list("hall_work_questions").put(new JSONObject().put("commonWorkId", "1").put("name", "Question " + i));
		}
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MyUniOfficesFragment going = new MyUniOfficesFragment();
		// commitNow attaches the fragment at once, so getView is not null on the next line.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, going).commitNow();
		ListView mine = find(going.getView(), ListView.class);
		TestSupport.waitFor(() -> rows(mine) == 20);
		ListView questions = (ListView) office("1", 2).findViewById(R.id.layout_content).findViewById(R.id.listview);
		TestSupport.waitFor(() -> rows(questions) == 20);
		// Each endpoint refuses requests only while its lambda runs, so the load-more fails and
		// the later refresh succeeds.
		TestSupport.whileRefusing("commonwork/getApprovalList", () -> failLoadMore(mine));
		TestSupport.whileRefusing("commonwork/getCommonWorkQuestion", () -> failLoadMore(questions));
		for (ListView list : new ListView[] { mine, questions }) {
			((com.layout.PullToRefreshListView) list).startRefresh();
			TestSupport.waitFor(() -> list.findViewById(R.id.pulltorefresh_header_content).getVisibility() == View.GONE);
			// Exactly 20 rows after the refresh: the first page is shown once and not appended to
			// what was already there.
			assertEquals(20, rows(list));
		}
	}

	static void failLoadMore(ListView list) {
		loadMore(list);
		// mLoadingMore is true right after loadMore starts, then the test waits for the failed
		// request to clear it.
		assertTrue(TestSupport.field(list, "mLoadingMore"));
		TestSupport.waitFor(() -> !(Boolean) TestSupport.field(list, "mLoadingMore"));
	}

	/** The consult tab lists the office's questions; one opens as a page, and "ask online" opens the thread. */
	@Test
	public void officeConsultTab() {
		UniOfficesActivity a = office("1", 2);
		ListView list = (ListView) a.findViewById(R.id.layout_content).findViewById(R.id.listview);
		// The consult tab of office 1 lists three questions.
		TestSupport.waitFor(() -> rows(list) == 3);
		tapRow(list, 1);
		Intent page = next(a, WebViewActivity.class.getName());
		// Row 1 opens a WebViewActivity whose "result" extra holds that question's answer text.
		assertTrue(page.getStringExtra("result").contains("Answer 2"));
		a.findViewById(R.id.tv_onlineconsult).performClick();
		// "Ask online" starts the chat screen with type "1".
		assertEquals("1", next(a, SingleOnLineConsultChatActivity.class.getName()).getStringExtra("type"));
	}

	/** My applications: in progress and finished, with their states; a row opens its office. */
	@Test
	public void myApplications() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MyUniOfficesFragment going = new MyUniOfficesFragment();
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, going).commitNow();
		ListView list = find(going.getView(), ListView.class);
		// The default fragment lists applications still in progress; for student1 that is one
		// transcript, approved and awaiting payment.
		TestSupport.waitFor(() -> rows(list) == 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Transcript", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("Approved, to pay", ((TextView) row.findViewById(R.id.tv_statu)).getText().toString());
		tapRow(list, 0);
		// Tapping the row opens the office for work id "2".
		assertEquals("2", next(host, UniOfficesActivity.class.getName()).getStringExtra("id"));

		MyUniOfficesFragment done = new MyUniOfficesFragment();
		// setType(2) is called before the fragment is attached, and that fragment then lists
		// finished applications.
		done.setType(2);
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, done).commitNow();
		ListView doneList = find(done.getView(), ListView.class);
		TestSupport.waitFor(() -> rows(doneList) == 1);
		View doneRow = doneList.getAdapter().getView(doneList.getHeaderViewsCount(), null, doneList);
		assertEquals("Approved", ((TextView) doneRow.findViewById(R.id.tv_statu)).getText().toString());
	}
}
