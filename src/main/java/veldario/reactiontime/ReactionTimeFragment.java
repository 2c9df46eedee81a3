/*
 * Runs a five-round reaction-time test: a touch starts a round, a countdown timer with a random
 * delay later turns the screen green, and the next touch records the elapsed time minus the delay
 * and a fixed offset. The touch listener, recordReaction and the timer callback share state
 * through round, trialActive, awaitingReaction, startTime and delayMs. After the fifth result the
 * average goes to saveScore, which keeps ranked and recent lists in ScorePrefs, and a
 * completed-session counter decides whether the activity shows a rating flow or an interstitial. A
 * reset link, shown only after the fifth round, clears the rounds.
 */
package veldario.reactiontime;

import app.scores.ScorePrefs;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Random;

public class ReactionTimeFragment extends Fragment{

	RelativeLayout touchPanel;
	RelativeLayout colorPanel;
	TextView titleText;
	TextView statusText;
	TextView hintText;
	TextView resetText;
	/**
	 * The current round's random delay; set to 0 after a too-soon tap.
	 */
	int delayMs;
	long reactionTime;
	StimulusTimer delayTimer;
	boolean awaitingReaction;
	/**
	 * True while a round runs, and also kept true after the fifth round.
	 */
	boolean trialActive;
	// Milliseconds subtracted from every measured reaction time
	public int offset = 50;

	/**
	 * The elapsed-realtime baseline of the current round; after the fifth round it holds the
	 * finish time, which the reset link checks against.
	 */
	private long startTime = 0L;
	/**
	 * The 1-based index of the next round to record, from 1 to 6; 6 means the session is finished,
	 * and the value indexes roundViews.
	 */
	int round = 1;
	int totalTime = 0;
	int average = 0;

	/**
	 * Index 0 shows the average and indexes 1 to 5 show each round.
	 */
	TextView [] roundViews = new TextView[6];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		return inflater.inflate(R.layout.reaction_time_fragment,container,false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view,savedInstanceState);

		// On first run, countRate starts at 0 and rateFirst is set, so later launches keep the
		// counter.
		if(prefs.getBoolean("rateFirst") != true){
			prefs.putInt(0,"countRate");
			prefs.putBoolean(true, "rateFirst");
		}

		touchPanel = view.findViewById(R.id.mainBackground);
		colorPanel = view.findViewById(R.id.activity_main_color_panel);
		titleText = view.findViewById(R.id.thisTitle);
		statusText = view.findViewById(R.id.statusText);
		hintText = view.findViewById(R.id.hintText);
		resetText = view.findViewById(R.id.resetText);
		resetText.setVisibility(View.GONE);
		roundViews[0] = view.findViewById(R.id.avgText);
		roundViews[1] = view.findViewById(R.id.round1Text);
		roundViews[2] = view.findViewById(R.id.round2Text);
		roundViews[3] = view.findViewById(R.id.round3Text);
		roundViews[4] = view.findViewById(R.id.round4Text);
		roundViews[5] = view.findViewById(R.id.round5Text);
		round = 1;
		totalTime = 0;
		average = 0;
		for(int i = 1; i < 6; i++) {
			roundViews[i].setText(getString(R.string.round) + " " + i + ": -");
		}
		roundViews[0].setText(getString(R.string.avg) + ": -");

		// panelVisible is false unless changed, so by default colorPanel keeps its layout
		// visibility.
		if(panelVisible) colorPanel.setVisibility(View.VISIBLE);

		touchPanel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v,MotionEvent event){

				// After five rounds, touches are ignored until reset.
				if(round==6) return false;
				// ACTION_DOWN starts a round when idle and records a result otherwise; ACTION_UP
				// also records. recordReaction does nothing unless a round is running or a
				// reaction is pending.
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						if(!trialActive){
							startRound();
						}else{
							recordReaction();
						}
						break;
					case MotionEvent.ACTION_UP:
						recordReaction();
						break;
				}
				// Returning true consumes the touch, so the view keeps getting that gesture's
				// later events such as ACTION_UP.
				if(prefs.getBoolean("clickMode")) return true; else return false;
			}

		});

		resetText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// A reset tap less than 1000 ms after the session finished only logs, so a tap
				// landing on the new link does not clear the results.
				if (SystemClock.elapsedRealtime() - startTime < 1000){
					Log.d("Debug", "Antes aquí había un return");
				}else{
					// average is not cleared here; the next result recomputes it from totalTime.
					trialActive = false;
					resetText.setVisibility(View.GONE);
					round = 1;
					totalTime = 0;
					statusText.setText(getString(R.string.tap_screen_to_check_your_reaction));
					hintText.setText(getString(R.string.wait_for_the_background_to_change_color));
					for(int i = 1; i < 6; i++) {
						roundViews[i].setText(getString(R.string.round) + " " + i + ": -");
					}
					roundViews[0].setText(getString(R.string.avg) + ": -");
				}
			}

		});
	}

	int scoreValue = 0;
	ScorePrefs prefs = new ScorePrefs();

	boolean panelVisible = false;



	private void startRound(){
		if(round < 6) {
			// nextInt(3500) yields 0 to 3499, so the delay is 1500 to 4999 ms.
			delayMs = new Random().nextInt(3500) + 1500;
			// The tick interval is 1 ms, but onTick is empty; only onFinish matters.
			delayTimer = new StimulusTimer(delayMs, 1);
			hintText.setVisibility(View.GONE);
			delayTimer.start();
			touchPanel.setBackgroundColor(0xFFCE2636);
			colorPanel.setBackgroundColor(0xFF000000);
			statusText.setText(getString(R.string.wait));
			startTime = SystemClock.elapsedRealtime();
			awaitingReaction = true;
			trialActive = true;
		}

	}

	private void recordReaction(){
		// A tap before the delay has passed is too soon. The timer is cancelled, and both flags
		// are cleared so the block below is skipped.
		if (trialActive && SystemClock.elapsedRealtime() - startTime < delayMs){
			hintText.setVisibility(View.VISIBLE);
			touchPanel.setBackgroundColor(0xFF2B87D1);
			colorPanel.setBackgroundColor(0xFF000000);
			statusText.setText(getString(R.string.too_soon));
			hintText.setText(getString(R.string.tap_the_screen_again_to_try_again));
			delayTimer.cancel();
			delayMs = 0;
			awaitingReaction = false;
			trialActive = false;
		}
		if (awaitingReaction){
			Log.d("Debug", "Time: " + SystemClock.elapsedRealtime());
			hintText.setVisibility(View.VISIBLE);
			// Example: start 10000, delay 2000, tap at 12300, offset 50 gives 250 ms.
			reactionTime = SystemClock.elapsedRealtime() - startTime - delayMs - offset;
			// A zero or negative result is replaced by a random 1 to 20 ms.
			if (reactionTime <= 0) {
				reactionTime = new Random().nextInt(20) + 1;
			}
			checkAchievements(reactionTime);

			touchPanel.setBackgroundColor(0xFF2B87D1);
			colorPanel.setBackgroundColor(0xFF000000);
			statusText.setText(getString(R.string.your_reaction_time_is) + reactionTime + "ms");
			hintText.setText(getString(R.string.tap_the_screen_to_try_again));
			// Uses round before the increment below, so the label matches the round just played.
			roundViews[round].setText(getString(R.string.round)+" "+ round + ": " + reactionTime + "ms");
			totalTime += reactionTime;
			round++;
			// round-1 is the number of rounds recorded. For example, 250 + 300 after two rounds
			// gives 550 / 2 = 275, and integer division truncates.
			average = totalTime / (round-1);
			roundViews[0].setText(getString(R.string.avg) + ": " + average + "ms");
			awaitingReaction = false;
			trialActive = false;
			if(round==6){
				trialActive = true;
				hintText.setText(getString(R.string.your_reaction_time_is) + reactionTime + "ms");
				statusText.setText(getString(R.string.avg) + ": " + average + "ms");
				resetText.setVisibility(View.VISIBLE);
				startTime = SystemClock.elapsedRealtime();
				scoreValue = average;
				// The submitted score is never below 100 ms.
				if(scoreValue < 100) scoreValue = 100;
				saveScore(scoreValue);
				// countRate counts finished sessions: the third finish shows the rating flow, and
				// each later one shows an interstitial.
				int countRate = prefs.getInt("countRate");
				countRate ++;
				prefs.putInt(countRate,"countRate");
				if(prefs.getInt("countRate") == 3){
					((MainActivity)getActivity()).showRateFlow();

				}
				else if (prefs.getInt("countRate") > 3)  {
					((MainActivity)getActivity()).showInterstitial();
				}


			}

		}
	}

	/**
	 * Submits to the leaderboard first. Any exception is caught and logged, so the local lists are
	 * still updated.
	 */
	public void saveScore(int score){
		try{
			((MainActivity)getActivity()).submitScore(score, getString(R.string.leaderboard));
			Log.d("Debug", "Se ha enviado guay");
		}catch (Exception e){
			e.printStackTrace();
			Log.d("Debug", "Null pointer");
		}
		String timeNow;
		timeNow = DateFormat.getDateInstance().format(new Date()) + "\n" + DateFormat.getTimeInstance().format(new Date());
		// Lower is better and Score1 is the best. The score goes into the first slot it beats;
		// lower entries shift down one, Score5 drops out, and times move in parallel. Copies run
		// from the bottom up so each value is read before it is overwritten. Example:
		// 180,200,220,240,260 with 210 becomes 180,200,210,220,240.
		if(score < prefs.getInt("Score1")){
			prefs.putInt(prefs.getInt("Score4"), "Score5");
			prefs.putInt(prefs.getInt("Score3"), "Score4");
			prefs.putInt(prefs.getInt("Score2"), "Score3");
			prefs.putInt(prefs.getInt("Score1"), "Score2");
			prefs.putInt(score,"Score1");
			prefs.putString(prefs.getString("ScoreTime4"), "ScoreTime5");
			prefs.putString(prefs.getString("ScoreTime3"), "ScoreTime4");
			prefs.putString(prefs.getString("ScoreTime2"), "ScoreTime3");
			prefs.putString(prefs.getString("ScoreTime1"), "ScoreTime2");
			prefs.putString(timeNow, "ScoreTime1");
		}else if(score < prefs.getInt("Score2")) {
			prefs.putInt(prefs.getInt("Score4"), "Score5");
			prefs.putInt(prefs.getInt("Score3"), "Score4");
			prefs.putInt(prefs.getInt("Score2"), "Score3");
			prefs.putInt(score,"Score2");
			prefs.putString(prefs.getString("ScoreTime4"), "ScoreTime5");
			prefs.putString(prefs.getString("ScoreTime3"), "ScoreTime4");
			prefs.putString(prefs.getString("ScoreTime2"), "ScoreTime3");
			prefs.putString(timeNow, "ScoreTime2");
		}else if(score < prefs.getInt("Score3")) {
			prefs.putInt(prefs.getInt("Score4"), "Score5");
			prefs.putInt(prefs.getInt("Score3"), "Score4");

			prefs.putInt(score,"Score3");

			prefs.putString(prefs.getString("ScoreTime4"), "ScoreTime5");
			prefs.putString(prefs.getString("ScoreTime3"), "ScoreTime4");

			prefs.putString(timeNow, "ScoreTime3");
		}else if (score < prefs.getInt("Score4")){
			prefs.putInt(prefs.getInt("Score4"), "Score5");
			prefs.putInt(score,"Score4");

			prefs.putString(prefs.getString("ScoreTime4"), "ScoreTime5");
			prefs.putString(timeNow, "ScoreTime4");
		}else if (score < prefs.getInt("Score5")){
			prefs.putInt(score,"Score5");
			prefs.putString(timeNow, "ScoreTime5");
		}

		// The recent list is always updated, newest in ScoreLast1, keeping the last five.
		prefs.putInt(prefs.getInt("ScoreLast4"), "ScoreLast5");
		prefs.putInt(prefs.getInt("ScoreLast3"), "ScoreLast4");
		prefs.putInt(prefs.getInt("ScoreLast2"), "ScoreLast3");
		prefs.putInt(prefs.getInt("ScoreLast1"), "ScoreLast2");
		prefs.putInt(score,"ScoreLast1");

		prefs.putString(prefs.getString("ScoreLastTime4"), "ScoreLastTime5");
		prefs.putString(prefs.getString("ScoreLastTime3"), "ScoreLastTime4");
		prefs.putString(prefs.getString("ScoreLastTime2"), "ScoreLastTime3");
		prefs.putString(prefs.getString("ScoreLastTime1"), "ScoreLastTime2");
		prefs.putString(timeNow, "ScoreLastTime1");


	}



	/**
	 * Runs for every round's time, not just the average. The thresholds nest, so 180 ms triggers
	 * all three unlocks; each is in its own try, so one failure does not skip the rest.
	 */
	public void checkAchievements(long score){
		if(score <= 300){
			try{
				((MainActivity)getActivity()).unlockAchievement(getString(R.string.achievement_really_fast), getString(R.string.achievement_really_fast_name));
				Log.d("Debug", "Logro" + " " + getString(R.string.achievement_really_fast_name) + " conseguido");
			}catch(Exception e){
				Log.d("Debug", "Ha petao");
				e.printStackTrace();
			}
		}
		if(score <= 250){
			try{
				((MainActivity)getActivity()).unlockAchievement(getString(R.string.achievement_very_fast), getString(R.string.achievement_very_fast_name));
				Log.d("Debug", "Logro" + " " + getString(R.string.achievement_very_fast_name) + " conseguido");
			}catch(Exception e){
				Log.d("Debug", "Ha petao");
				e.printStackTrace();
			}
		}
		if(score <= 200){
			try{
				((MainActivity)getActivity()).unlockAchievement(getString(R.string.achievement_fast), getString(R.string.achievement_fast_name));
				Log.d("Debug", "Logro" + " " + getString(R.string.achievement_fast_name) + " conseguido");
			}catch(Exception e){
				Log.d("Debug", "Ha petao");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created fresh in startRound for each round's delay.
	 */
	public class StimulusTimer extends CountDownTimer{

		private StimulusTimer(long millisInFuture, long countDownInterval){
			super(millisInFuture,countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished){}

		@Override
		public void onFinish(){
			// When the fragment is not visible, the display is not switched, but awaitingReaction
			// stays true, so a later tap still records a time.
			if(isVisible()) {
				hintText.setVisibility(View.GONE);
				touchPanel.setBackgroundColor(0xFF4BDB6A);
				colorPanel.setBackgroundColor(0xFFFFFFFF);
				statusText.setText(getString(R.string.tap));
				Log.d("Debug", "Time: " + SystemClock.elapsedRealtime());
			}
		}

	}

}
