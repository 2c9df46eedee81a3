/*
 * Covers the activity's tabs and its click-mode menu item. Tabs are opened by their index in the
 * order onCreate adds them, and each must show its fragment's views in their empty state. The
 * second test turns click mode on through the menu. It shows that the reaction test and the hold
 * game then score on the release (ACTION_UP) that follows a press, and that a second selection
 * turns the mode off.
 */
package veldario.reactiontime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.MotionEvent;

import app.scores.LastScoreFragment;
import app.scores.ScoreFragment;
import app.scores.ScorePrefs;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void startsOnReactionTestAndEachTabOpensItsScreen(){
		assertTrue(shown(R.id.mainBackground));
		assertEquals(activity.getString(R.string.tap_screen_to_check_your_reaction), text(R.id.statusText));
		assertTrue(open(1) instanceof TapReactionFragment);
		assertTrue(shown(R.id.tapArena) && shown(R.id.button3) && !shown(R.id.tapTarget));
		assertTrue(open(2) instanceof HoldReactionFragment);
		assertTrue(shown(R.id.holdArena) && shown(R.id.holdMode1Button));
		assertTrue(open(3) instanceof ScoreFragment);
		// With no saved scores, the score screens show dashes.
		assertEquals("-", text(R.id.first));
		assertTrue(open(4) instanceof LastScoreFragment);
		assertEquals("-", text(R.id.fifth_time));
		assertTrue(open(0) instanceof ReactionTimeFragment);
		assertTrue(shown(R.id.statusText));
	}

	@Test
	public void clickModeJudgesTheReleaseInReactionTestAndHoldGame(){
		// The options menu is built during setup, so item 0 is the click-mode item with its stored
		// state, which is off on a fresh run.
		MenuItem item = shadowOf(activity).getOptionsMenu().getItem(0);
		assertFalse(item.isChecked());
		activity.onOptionsItemSelected(item);
		assertTrue(item.isChecked() && new ScorePrefs().getBoolean("clickMode"));

		ReactionTimeFragment reaction = (ReactionTimeFragment) open(0);
		press(R.id.mainBackground);
		// The release comes 200 ms after the wait ends and is shown as 150ms, because the game
		// measures 50 ms less than the idle time, as in the other tests.
		idle(reaction.delayMs + 200);
		touch(R.id.mainBackground, MotionEvent.ACTION_UP);
		assertEquals(activity.getString(R.string.round) + " 1: 150ms", text(R.id.round1Text));

		HoldReactionFragment hold = (HoldReactionFragment) open(2);
		click(R.id.holdMode1Button);
		press(R.id.holdArena);
		// The release here is 200 ms after the green, which is within the time that scored 299 ms
		// presses in HoldReactionTest.
		idle(hold.delayMillis + 200);
		touch(R.id.holdArena, MotionEvent.ACTION_UP);
		assertTrue(text(R.id.holdResultText).endsWith(activity.getString(R.string.score) + 1));

		activity.onOptionsItemSelected(item);
		// The second selection clears both the check mark and the stored flag.
		assertFalse(item.isChecked() || new ScorePrefs().getBoolean("clickMode"));
	}
}
