/*
 * Plays the hold game on tab 2 through real presses on its arena. round presses, waits out the
 * fragment's delayMillis, checks that the arena has turned green, and presses again after a set
 * time. In the mode behind holdMode3Button, a press 299 ms after the change scores and one at 300
 * ms ends the game. The end submits the score, unlocks the achievement and shows an ad, and the
 * mode buttons return 2 s later.
 */
package veldario.reactiontime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;

import org.junit.Before;
import org.junit.Test;

public class HoldReactionTest extends AppTest {

	HoldReactionFragment fragment;

	@Before
	public void openHoldGame(){
		fragment = (HoldReactionFragment) open(2);
	}

	/** A press starts the wait; the next press comes ms after the arena turned green. */
	void round(int ms){
		press(R.id.holdArena);
		// delayMillis is read from the fragment, so the wait matches it exactly.
		idle(fragment.delayMillis);
		assertEquals(0xFF4BDB6A, ((ColorDrawable) activity.findViewById(R.id.holdArena).getBackground()).getColor());
		idle(ms);
		press(R.id.holdArena);
	}

	boolean modesShown(){
		return shown(R.id.holdMode1Button) && shown(R.id.holdMode2Button) && shown(R.id.holdMode3Button);
	}

	@Test
	public void earlyPressVoidsHitsScoreAndAMissEndsTheGame(){
		click(R.id.holdMode3Button);
		assertFalse(shown(R.id.holdMode1Button) || shown(R.id.holdMode2Button) || shown(R.id.holdMode3Button));
		press(R.id.holdArena);
		assertEquals(activity.getString(R.string.second), text(R.id.holdStatusText));
		// A second press during the wait is an error, and the rounds that follow show that the
		// game goes on.
		press(R.id.holdArena);
		assertEquals(activity.getString(R.string.error), text(R.id.holdStatusText));
		for(int score = 1; score <= 5; score++){
			round(299);
			assertTrue(text(R.id.holdResultText).endsWith(activity.getString(R.string.score) + score));
		}
		// One millisecond over the 299 that scored in each earlier round.
		round(300);
		assertEquals(activity.getString(R.string.failure), text(R.id.holdStatusText));
		assertEquals(5, (int) activity.games.scores.get("leaderboard_hold_easy"));
		assertTrue(activity.games.achievements.contains("achievement_hold_easy"));
		assertEquals(1, activity.interstitial.shown);
		assertFalse(modesShown());
		idle(2000);
		assertTrue(modesShown());
	}

	@Test
	public void arenaIgnoresPressesBeforeAModeIsChosen(){
		// Presses before a mode is chosen change nothing, even 5 s apart.
		press(R.id.holdStatusText);
		idle(5000);
		press(R.id.holdStatusText);
		assertTrue(activity.games.scores.isEmpty());
		assertEquals("", text(R.id.holdStatusText));
	}
}
