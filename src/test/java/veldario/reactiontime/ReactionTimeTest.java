/*
 * Drives the reaction test on tab 0 through touches. One touch starts a round, the next ends it
 * after the screen has turned green at the end of delayMs, and five rounds make a series. The
 * fragment reports 50 ms less than the idle after the wait, so round(300) is recorded as 250ms.
 * series plays five rounds, waits one second and taps reset; the first test shows that a reset
 * tapped sooner is ignored. The tests cover the round rows and average, achievements and
 * leaderboard, the saved best-five and last-five scores, the two score tabs, and the rating dialog
 * and ad that come with later series.
 */
package veldario.reactiontime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import app.scores.ScorePrefs;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReactionTimeTest extends AppTest {

	ReactionTimeFragment fragment;
	/**
	 * Reads the same stored values that the fragment writes through ScorePrefs.
	 */
	ScorePrefs prefs = new ScorePrefs();

	@Before
	public void openReactionTest(){
		fragment = (ReactionTimeFragment) open(0);
	}

	/** A touch starts the round; the next one comes ms after the wait ends (ms - 50 is measured). */
	void round(int ms){
		press(R.id.mainBackground);
		idle(fragment.delayMs + ms);
		press(R.id.mainBackground);
	}

	void series(int ms){
		for(int i = 0; i < 5; i++) round(ms);
		idle(1000);
		click(R.id.resetText);
	}

	String round(int i, String time){
		return activity.getString(R.string.round) + " " + i + ": " + time;
	}

	@Test
	public void fiveRoundsFillTheRowsAndTheAverageThenResetAfterOneSecond(){
		press(R.id.mainBackground);
		assertEquals(activity.getString(R.string.wait), text(R.id.statusText));
		press(R.id.mainBackground);
		// A touch during the wait ends the round as too soon and fills no row.
		assertEquals(activity.getString(R.string.too_soon), text(R.id.statusText));
		assertEquals(round(1, "-"), text(R.id.round1Text));

		press(R.id.mainBackground);
		idle(fragment.delayMs);
		assertEquals(activity.getString(R.string.tap), text(R.id.statusText));
		assertEquals(0xFF4BDB6A, ((ColorDrawable) activity.findViewById(R.id.mainBackground).getBackground()).getColor());
		idle(300);
		press(R.id.mainBackground);
		// The touch came 300 ms after the green, so 250ms is measured.
		assertEquals(activity.getString(R.string.your_reaction_time_is) + "250ms", text(R.id.statusText));
		assertEquals(round(1, "250ms"), text(R.id.round1Text));
		assertEquals(activity.getString(R.string.avg) + ": 250ms", text(R.id.avgText));
		// A 250ms round unlocks exactly these two achievements.
		assertEquals(new HashSet<>(Arrays.asList("achievement_really_fast", "achievement_very_fast")), activity.games.achievements);

		round(350);
		round(250);
		round(350);
		round(250);
		// Rounds of 350, 250, 350 and 250 measure 300, 200, 300 and 200. With the first 250, the
		// average is 1250 / 5 = 250, which is also the leaderboard score.
		assertEquals(round(5, "200ms"), text(R.id.round5Text));
		assertEquals(activity.getString(R.string.avg) + ": 250ms", text(R.id.statusText));
		assertTrue(activity.games.achievements.contains("achievement_fast"));
		assertEquals(250, (int) activity.games.scores.get("leaderboard_reaction_time"));
		assertTrue(shown(R.id.resetText));
		press(R.id.mainBackground);
		// After the fifth round, a touch does not start a new wait.
		assertFalse(activity.getString(R.string.wait).equals(text(R.id.statusText)));

		// Tapped before the second has passed, reset leaves the rows as they are.
		click(R.id.resetText);
		assertEquals(round(5, "200ms"), text(R.id.round5Text));
		idle(1000);
		click(R.id.resetText);
		assertEquals(round(5, "-"), text(R.id.round5Text));
		assertEquals(activity.getString(R.string.avg) + ": -", text(R.id.avgText));
		assertFalse(shown(R.id.resetText));
	}

	@Test
	public void savedSeriesRankAmongTheBestFiveAndHeadTheLastFive(){
		series(100);
		assertEquals(100, prefs.getInt("Score1"));
		for(int score : new int[]{300, 200, 400, 250, 150}) fragment.saveScore(score);
		// Best keeps the five lowest scores in ascending order, so 400 drops out. Last lists the
		// newest first, so the series' 100 is pushed out by the five direct saves, which appear
		// here in reverse order.
		int[] best = {100, 150, 200, 250, 300}, last = {150, 250, 400, 200, 300};
		for(int i = 0; i < 5; i++){
			assertEquals(best[i], prefs.getInt("Score" + (i + 1)));
			assertEquals(last[i], prefs.getInt("ScoreLast" + (i + 1)));
			// Every filled slot must carry a saved time, not the text "null".
			assertNotEquals("null", prefs.getString("ScoreTime" + (i + 1)));
			assertNotEquals("null", prefs.getString("ScoreLastTime" + (i + 1)));
		}
	}

	@Test
	public void scoreScreensShowStoredScoresWithTheirTimesAndDashes(){
		fragment.saveScore(300);
		fragment.saveScore(180);
		// Both tabs list 180 before 300: the best tab because 180 is lower, the last tab because
		// 180 was saved most recently.
		for(int tab = 3; tab <= 4; tab++){
			open(tab);
			String key = tab == 3 ? "Score" : "ScoreLast";
			assertEquals("180ms", text(R.id.first));
			assertEquals("300ms", text(R.id.second));
			assertEquals(prefs.getString(key + "Time2"), text(R.id.second_time));
			// The first slot's time text spans two lines.
			assertTrue(text(R.id.first_time).contains("\n"));
			assertEquals("-", text(R.id.third));
			assertEquals("-", text(R.id.third_time));
		}
	}

	@Test
	public void thirdSeriesAsksForARatingAndLaterOnesShowAnAd(){
		series(300);
		series(300);
		// No rating dialog after two series.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		series(300);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The yes button must start a view intent for this package's market page.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=veldario.reactiontime", store.getDataString());
		// The third series asks for a rating and shows no ad; the fourth shows one.
		assertEquals(0, activity.interstitial.shown);
		series(300);
		assertEquals(1, activity.interstitial.shown);
	}
}
