/*
 * Plays the tap game on tab 1. Once a mode button is chosen, a target appears inside the arena
 * after the fragment's delayMillis and must be touched in time. touchTarget checks that the target
 * lies wholly within the arena before touching it. In the mode behind button1, a touch 499 ms
 * after the target appears scores and one at 500 ms ends the game. The end submits the score,
 * unlocks the achievement and shows an ad, and the modes return 2 s later. A touch on the layout
 * before the target voids the round.
 */
package veldario.reactiontime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;

public class TapReactionTest extends AppTest {

	TapReactionFragment fragment;

	@Before
	public void openTapGame(){
		fragment = (TapReactionFragment) open(1);
	}

	/** Waits for the target and touches it ms after it appeared (ms - 50 is measured). */
	void touchTarget(int ms){
		// The target must be visible once delayMillis has passed.
		idle(fragment.delayMillis);
		View target = activity.findViewById(R.id.tapTarget), arena = activity.findViewById(R.id.tapArena);
		assertTrue(shown(R.id.tapTarget));
		// The bounds are compared with the arena's own size, so the target's X and Y count from
		// the arena's edge.
		assertTrue(target.getX() >= 0 && target.getX() + target.getWidth() <= arena.getWidth());
		assertTrue(target.getY() >= 0 && target.getY() + target.getHeight() <= arena.getHeight());
		idle(ms);
		press(R.id.tapTarget);
	}

	boolean modesShown(){
		return shown(R.id.button3) && shown(R.id.buttonNormal) && shown(R.id.button1);
	}

	@Test
	public void hitsInTimeScoreAndTheFirstTooSlowEndsTheGame(){
		click(R.id.button1);
		// Choosing a mode hides all three mode buttons.
		assertFalse(shown(R.id.button3) || shown(R.id.buttonNormal) || shown(R.id.button1));
		assertEquals(activity.getString(R.string.second), text(R.id.tapStatusText));
		for(int score = 1; score <= 5; score++){
			touchTarget(499);
			assertTrue(text(R.id.tapResultText).endsWith(activity.getString(R.string.score) + score));
			assertFalse(shown(R.id.tapTarget));
			// After each hit, a touch on the layout starts the next round.
			press(R.id.rootTapLayout);
		}
		// One millisecond over the 499 that scored five times.
		touchTarget(500);
		assertEquals(activity.getString(R.string.failure), text(R.id.tapStatusText));
		// The failed round adds nothing, so the final score stays at 5.
		assertTrue(text(R.id.tapResultText).endsWith(activity.getString(R.string.score) + 5));
		assertEquals(5, (int) activity.games.scores.get("leaderboard_tap_easy"));
		assertTrue(activity.games.achievements.contains("achievement_tap_easy"));
		assertEquals(1, activity.interstitial.shown);
		assertFalse(modesShown());
		idle(2000);
		assertTrue(modesShown());
	}

	@Test
	public void aTouchBeforeTheTargetVoidsTheRound(){
		click(R.id.button3);
		press(R.id.rootTapLayout);
		assertEquals(activity.getString(R.string.error), text(R.id.tapStatusText));
		// After an early touch, no target appears however long the wait.
		idle(5000);
		assertFalse(shown(R.id.tapTarget));
		press(R.id.rootTapLayout);
		// Two layout touches bring the status back to waiting for the target.
		press(R.id.rootTapLayout);
		assertEquals(activity.getString(R.string.second), text(R.id.tapStatusText));
		// In the button3 mode, a touch 799 ms after the target appears still scores.
		touchTarget(799);
		assertTrue(text(R.id.tapResultText).endsWith(activity.getString(R.string.score) + 1));
	}
}
