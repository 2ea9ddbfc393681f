/*
 * The start of the program on this host (Robolectric stands in for a device): starts the backend
 * stand-in, launches StartupActivity as a launcher does, follows it into FrameActivity, and opens
 * each tab in turn. For every screen it prints the texts it shows and saves a screenshot under
 * target/screens/. Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.zc.hsxy.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	static int shot = 0;

	@Test
	public void start() throws Exception {
		BackendServer.ensureRunning();
		allowDeclaredPermissions();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.setClassName("com.zc.hsxy", StartupActivity.class.getName());
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
		// the settings arrive, then the launch screen waits `residence` ms before the frame
		settle(() -> startup.findViewById(R.id.loading).getVisibility() == View.GONE, 10000);
		show("launch", startup);
		long residence = 2000;
		try {
			residence = Long.parseLong(DataLoader.getInstance().getSettingKey("residence"));
		} catch (Exception e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(residence + 100));
		Intent next = shadowOf(startup).getNextStartedActivity();
		if (next == null || !FrameActivity.class.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError("the launch screen did not open the main frame: " + next);

		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, next).setup().get();
		ViewGroup tabs = (ViewGroup) frame.findViewById(R.id.view_channel_tabbar);
		settle(() -> false, 3000);
		show("frame-tab1", frame);

		for (int i = 1; i < tabs.getChildCount(); i++) {
			if (i == tabs.getChildCount() - 1 && !DataLoader.getInstance().isLogin()) {
				// the last tab asks for a login first: the login screen opens; log in as a student
				tabs.getChildAt(i).performClick();
				Intent login = shadowOf(frame).getNextStartedActivity();
				System.out.println("== the Me tab asks for a login: " + (login == null ? "-" : login.getComponent().getClassName()));
				HashMap<String, Object> params = new HashMap<>();
				params.put("account", "student1");
				params.put("password", "pass1");
				params.put("sign", "1");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, null);
				settle(() -> DataLoader.getInstance().isLogin(), 10000);
				System.out.println("== logged in as student1");
			}
			try {
				System.out.println("== selecting tab " + (i + 1));
				tabs.getChildAt(i).performClick();
				settle(() -> false, 3000);
				show("frame-tab" + (i + 1), frame);
			} catch (Throwable t) {
				System.out.println("== tab " + (i + 1) + " failed: " + t);
			}
		}
	}

	/** The user allows each permission that the app declares, when the app asks for it. */
	public static void allowDeclaredPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	interface Condition {
		boolean holds();
	}

	/** Runs the main looper (and lets the stand-in answer) until the condition holds or ms pass. */
	static void settle(Condition c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.holds())
				return;
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the visible texts of the screen and saves its picture. */
	static void show(String name, Activity a) throws Exception {
		View decor = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels;
		int h = a.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		List<String> texts = new ArrayList<>();
		collect(decor, texts);
		System.out.println("== " + name + " (" + a.getClass().getSimpleName() + ")");
		for (String t : texts)
			System.out.println("   " + t);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   [screenshot " + file.getPath() + "]");
	}

	static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				texts.add(t.toString().trim().replace('\n', ' '));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
