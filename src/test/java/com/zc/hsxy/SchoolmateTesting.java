package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps the schoolmate tests share: log in, host a fragment, count and tap list rows. */
public class SchoolmateTesting extends TestSupport {

	/** Like TestSupport.waitFor, letting the screens' delayed posts (their refresh delays) run too. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs in as TestSupport does, then lets the delayed posts run as this class's waitFor does. */
	public static void login(String account, String password) {
		TestSupport.login(account, password);
		waitFor(() -> true);
	}

	/** A screen holding fragment as the tab host holds its tab. */
	public static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return host;
	}

	/** The data rows of a pull list (its own header and footer rows and added headers left out). */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the list's row at position (counting the header rows, as the click listeners do). */
	public static void tap(ListView list, int position) {
		list.performItemClick(null, position, 0);
		waitFor(() -> true);
	}

	/** The next screen started from `from`, checked to be cls. */
	public static Intent next(Activity from, Class<?> cls) {
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), found[0].getComponent().getClassName());
		return found[0];
	}
}
