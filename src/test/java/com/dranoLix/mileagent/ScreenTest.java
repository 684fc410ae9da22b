/*
 * Base class for the screen tests. Before each test it makes AsyncTasks run on the calling thread
 * and opens a DatabaseConnector on the test application. It then offers helpers to drain the main
 * looper, follow a started activity, insert a trip with a fixed date and dump all rows as text.
 */
package com.dranoLix.mileagent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs AsyncTasks inline and points DatabaseConnector's static instance at this test's database. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	/**
	 * A new connector is made for each test; the tests seed and read trips through it.
	 */
	protected DatabaseConnector db;

	@Before
	public void setUpDatabase() {
		// With this executor, background database work finishes inside the click itself, so idle
		// only has to run the callbacks posted to the main thread.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		db = new DatabaseConnector(RuntimeEnvironment.getApplication());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen that {@code from} asked for last, as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The test fails at once if the last started intent was for another screen.
		// getNextStartedActivity also consumes that intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T started = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return started;
	}

	protected void insert(int start, int end, String purp, String orig, String dest) {
		// This date text, with its trailing space, is what the date picker writes for 9 January
		// 2025 in TripTest, and what the CSV test expects.
		db.insertEntry(start, end, purp, orig, dest, "1-9-2025 ");
	}

	/** Every row, newest first, as "start|end|purp|orig|dest". */
	protected String rows() {
		StringBuilder out = new StringBuilder();
		Cursor c = db.getAllEntries();
		for (boolean more = c.moveToFirst(); more; more = c.moveToNext()) {
			// The indexes are those of the cursor that getAllEntries returns. The insert-then-read
			// asserts need 4 to be purpose, 6 origin and 3 destination.
			out.append(c.getInt(1)).append('|').append(c.getInt(2)).append('|').append(c.getString(4))
					.append('|').append(c.getString(6)).append('|').append(c.getString(3)).append(';');
		}
		c.close();
		return out.toString();
	}
}
