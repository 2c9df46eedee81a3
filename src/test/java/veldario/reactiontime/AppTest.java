/*
 * Base for the app's Robolectric tests: each test starts a fresh MainActivity, and the helpers
 * select tabs, run the main looper and its clock, and deliver touches. Time moves only inside
 * idle, so tests set every delay exactly and measure reaction times by how long they idle between
 * touches.
 */
package veldario.reactiontime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Starts MainActivity as its launcher would, and touches it as a player does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	MainActivity activity;

	@Before
	public void launch(){
		// Frames run without moving the clock on, so that each measured time is exact.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		// setup runs create, start, resume and visible, so views are laid out and the first tab's
		// fragment is attached.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(0);
	}

	/** Selects an action-bar tab and gives back the fragment it shows. */
	Fragment open(int tab){
		// Selecting a tab only queues a fragment transaction. Idling and
		// executePendingTransactions make it take effect before the content fragment is looked up.
		activity.getActionBar().getTabAt(tab).select();
		idle(0);
		activity.getFragmentManager().executePendingTransactions();
		idle(0);
		return activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Lets the main looper, its timers and the clock run on. */
	void idle(long ms){
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A touch at the middle of the view, dispatched from the window down as Android does. */
	void touch(int id, int action){
		View view = activity.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// The coordinates are relative to the window, so the decor view routes the event to
		// whatever view lies under that point, as with a real touch.
		MotionEvent event = MotionEvent.obtain(now, now, action,
				at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		idle(0);
	}

	void press(int id){
		touch(id, MotionEvent.ACTION_DOWN);
	}

	void click(int id){
		// Fires the click listener directly, without any touch events.
		activity.findViewById(id).performClick();
		idle(0);
	}

	String text(int id){
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	boolean shown(int id){
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
