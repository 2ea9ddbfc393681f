package com.elmevia;

import static com.zc.hsxy.phaset.HallTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.model.Configs;
import com.model.CrashHandler;
import com.model.DataLoader;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.zc.hsxy.InformationDetailsActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.StartTesting;
import com.zc.hsxy.StartupActivity;
import com.zc.hsxy.SurveyTopicActivity;
import com.zc.hsxy.TestSupport;
import com.zc.hsxy.VoteActivity;
import com.zc.hsxy.phaset.ImageTextActivity;
import com.zc.hsxy.phaset.TabBarView;
import com.zc.hsxy.phaset.unioffices.UniOfficesActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** The launch and the main frame: version dialogs, tabs, the login gate, the tab counts, the home list. */
@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
		DataLoader.getInstance().clearLogin();
	}

	/** Launched as a launcher does; waits until the settings were handled. */
	public static StartupActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), StartupActivity.class.getName());
		StartupActivity a = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
		TestSupport.waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
		return a;
	}

	/** After `residence` ms the start screen opens the frame; the frame as it opens. */
	public static FrameActivity frame(StartupActivity startup) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(DataLoader.getInstance().getSettingKey("residence")) + 10));
		Intent next = shadowOf(startup).getNextStartedActivity();
		assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
		return open(FrameActivity.class, next);
	}

	/** Launch -> frame with the server's five tabs, the home tab filled, no version dialog. */
	@Test
	public void launchToFrame() {
		StartupActivity startup = launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		FrameActivity frame = frame(startup);
		assertEquals(5, Configs.mTabCode.length);
		TabBarView tabs = (TabBarView) frame.findViewById(R.id.view_channel_tabbar);
		assertEquals(5, tabs.getChildCount());
		assertEquals("Home", ((TextView) tabs.getChildAt(0).findViewById(R.id.textview_tab)).getText().toString());
		ListView list = list(frame);
		TestSupport.waitFor(() -> rows(list) == 20);
		assertEquals(View.VISIBLE, frame.findViewById(R.id.group_topbar).getVisibility());
	}

	/** minVersion above the app's version forces the update; currentVersion above offers it; "later" goes on. */
	@Test
	public void versionDialogs() throws Exception {
		StartupActivity startup = launch();
		JSONObject answer = StartTesting.ask(TaskType.TaskOrMethod_SettingsGet);
		answer.getJSONObject("settings").put("minVersion", 2).put("currentVersion", 2);
		startup.taskFinished(TaskType.TaskOrMethod_SettingsGet, answer, false);
		AlertDialog force = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(startup.getString(R.string.version_exit), force.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		force.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(startup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals(answer.getJSONObject("settings").optString("upgradeUrl"), update.getDataString());

		answer.getJSONObject("settings").put("minVersion", 1);
		startup.taskFinished(TaskType.TaskOrMethod_SettingsGet, answer, false);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer != force);
		assertEquals(startup.getString(R.string.version_cancel), offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		frame(startup);
	}

	/** A tab code the app does not know opens as the home tab. */
	@Test
	public void unknownTabCodeOpensHome() {
		StartupActivity startup = launch();
		Configs.mTabCode[0] = "channel_9";
		ListView list = list(frame(startup));
		TestSupport.waitFor(() -> rows(list) == 20);
	}

	/** Started with no connection, the retry once it is back finds the app set up, and goes on to the frame. */
	@Test
	public void retryAfterNoConnection() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Thread.setDefaultUncaughtExceptionHandler(null);
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		shadowOf(cm).setActiveNetworkInfo(online);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> startup.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		frame(startup);
	}

	/** Logged out, the Me tab opens the login screen and stays unselected; logged in it opens. */
	@Test
	public void tabLoginGate() throws Exception {
		FrameActivity frame = frame(launch());
		TabBarView tabs = (TabBarView) frame.findViewById(R.id.view_channel_tabbar);
		tabs.getChildAt(4).performClick();
		next(frame, "com.zc.hsxy.LoginActivity");
		assertEquals(0, tabs.getSelectedItem());

		start("student1", "pass1");
		tabs.getChildAt(4).performClick();
		assertEquals(4, tabs.getSelectedItem());
		assertEquals(View.GONE, frame.findViewById(R.id.group_topbar).getVisibility());
	}

	/** The top bar: the logo opens the "operate" page, search the search, the QR screen once the camera is allowed. */
	@Test
	public void topBar() throws Exception {
		FrameActivity frame = frame(launch());
		frame.findViewById(R.id.view_logo).performClick();
		assertEquals(DataLoader.getInstance().getSettingKey("operate"), next(frame, "com.zc.hsxy.WebViewActivity").getStringExtra("url"));
		frame.findViewById(R.id.group_unlinkage_search).performClick();
		next(frame, "com.zc.hsxy.SearchActivity");
		com.zc.hsxy.host.Start.allowDeclaredPermissions();
		frame.findViewById(R.id.group_unlinkage_qr).performClick();
		next(frame, "com.layout.qrcode.QRcodeCaptureActivity");
	}

	/**
	 * Tab changes are counted (the first tab's start is not) for the exit dialog to keep; counts kept
	 * from the last run go up 5 s after the launch and are cleared once taken; a refusal keeps them.
	 */
	@Test
	public void tabCountsUploaded() throws Exception {
		SharedPreferenceHandler.saveColumnClickObj(RuntimeEnvironment.getApplication(), "{\"channel_1\":1,\"channel_2\":3}");
		FrameActivity frame = frame(launch());
		TabBarView tabs = (TabBarView) frame.findViewById(R.id.view_channel_tabbar);
		tabs.getChildAt(1).performClick();
		tabs.getChildAt(0).performClick();
		tabs.getChildAt(1).performClick();
		frame.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		java.lang.reflect.Field counts = FrameActivity.class.getDeclaredField("columnClickObj");
		counts.setAccessible(true);
		JSONObject counted = (JSONObject) counts.get(frame);
		assertEquals(1, counted.optInt("channel_1"));
		assertEquals(2, counted.optInt("channel_2"));
		assertEquals(0, counted.optInt("channel_5"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		TestSupport.waitFor(() -> SharedPreferenceHandler.getColumnClickObj(frame) == null);

		SharedPreferenceHandler.saveColumnClickObj(RuntimeEnvironment.getApplication(), "not counts");
		FrameActivity again = frame(launch());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("not counts", SharedPreferenceHandler.getColumnClickObj(again));
	}

	/** The home list pages by 20: the header (banner, services) shows, load-more adds the rest. */
	@Test
	public void homepagePaging() throws Exception {
		com.zc.hsxy.host.Start.allowDeclaredPermissions();
		FrameActivity frame = frame(launch());
		ListView list = list(frame);
		TestSupport.waitFor(() -> rows(list) == 20);
		list.setOnScrollListener(null);
		int total = list.getAdapter().getCount();
		((com.layout.PullToRefreshListView) list).onScroll(list, 0, total, total);
		TestSupport.waitFor(() -> rows(list) == 24);
		tapRow(list, 1);
		InformationDetailsActivity news = open(InformationDetailsActivity.class, next(frame, InformationDetailsActivity.class.getName()));
		TestSupport.waitFor(() -> TestSupport.field(news, "mHeaderView") != null
				&& "Sports news 1".equals(((TextView) TestSupport.<View>field(news, "mHeaderView").findViewById(R.id.textview_title)).getText().toString()));
	}

	/** After a failed load-more of the home list a refresh replaces the rows, and the next load-more asks for page 2. */
	@Test
	public void homepageAfterAFailedLoadMore() throws Exception {
		com.zc.hsxy.host.Start.allowDeclaredPermissions();
		ListView list = list(frame(launch()));
		TestSupport.waitFor(() -> rows(list) == 20);
		Runnable failedLoadMore = () -> TestSupport.whileRefusing("homepage/gethomelist", () -> {
			int toasts = ShadowToast.shownToastCount();
			loadMore(list);
			TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		});
		failedLoadMore.run();
		boolean[] redrawn = new boolean[1];
		list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				redrawn[0] = true;
			}
		});
		((com.layout.PullToRefreshListView) list).startRefresh();
		TestSupport.waitFor(() -> redrawn[0]);
		assertEquals(20, rows(list));
		failedLoadMore.run();
		loadMore(list);
		TestSupport.waitFor(() -> rows(list) == 24);
	}

	/** Home rows open what they stand for: a picture set the viewer, a club its page, an office row its office, a survey, a vote. */
	@Test
	public void homeRowsOpenTheirScreens() {
		FrameActivity frame = frame(launch());
		ListView list = list(frame);
		TestSupport.waitFor(() -> rows(list) == 20);
		tapRow(list, 2);
		ImageTextActivity pictures = open(ImageTextActivity.class, next(frame, ImageTextActivity.class.getName()));
		TestSupport.waitFor(() -> "1/3 Runners at the start line".equals(((TextView) pictures.findViewById(R.id.tv_intro)).getText().toString()));
		tapRow(list, 6);
		assertTrue(next(frame, "com.zc.hsxy.WebViewActivity").getStringExtra("url").endsWith("web/club106.html"));
		tapRow(list, 8);
		UniOfficesActivity office = open(UniOfficesActivity.class, next(frame, UniOfficesActivity.class.getName()));
		TestSupport.waitFor(() -> office.findViewById(R.id.activity_layout).getVisibility() == View.VISIBLE);
		tapRow(list, 9);
		SurveyTopicActivity survey = open(SurveyTopicActivity.class, next(frame, SurveyTopicActivity.class.getName()));
		TestSupport.waitFor(() -> ((ViewGroup) survey.findViewById(R.id.group_questions)).getChildCount() == 2);
		tapRow(list, 10);
		VoteActivity vote = open(VoteActivity.class, next(frame, VoteActivity.class.getName()));
		TestSupport.waitFor(() -> ((ViewGroup) vote.findViewById(R.id.group_questions)).getChildCount() == 2);
	}

	/** After the automatic login at launch, the Me tab shows the unread badge. */
	@Test
	public void unreadBadgeAfterLaunch() throws Exception {
		SharedPreferenceHandler.saveLoginParamsItem(RuntimeEnvironment.getApplication(), new LoginParamsItem("1", "student1", "pass1"));
		FrameActivity frame = frame(launch());
		TabBarView tabs = (TabBarView) frame.findViewById(R.id.view_channel_tabbar);
		assertEquals(View.VISIBLE, tabs.getChildAt(4).findViewById(R.id.icon_unread).getVisibility());
	}
}
