/*
 * Shows the app's screens as five action-bar tabs. Each tab has one fragment instance, made once
 * in onCreate and swapped into the content area whenever that tab is selected. A static
 * application context is published through getAppContext. The options menu holds one checkable
 * click-mode item, whose state is kept under the "clickMode" key through ScorePrefs. The public
 * methods near the end pass score submissions and achievement unlocks to the games services
 * object, ask the interstitial object to show an ad, and offer a rating dialog that opens the
 * store page.
 */
package veldario.reactiontime;

import app.scores.LastScoreFragment;
import app.scores.ScoreFragment;
import app.scores.ScorePrefs;
import standin.GamesServices;
import standin.InterstitialAd;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends Activity
{
	/**
	 * Holds the application context rather than this activity, so the static field does not keep a
	 * finished activity alive; it is null until the first onCreate runs.
	 */
	private static Context appContext;

	/**
	 * These fields are package-visible, and the tests read the submitted scores, unlocked
	 * achievements and ad count back through them.
	 */
	GamesServices games = new GamesServices();
	InterstitialAd interstitial = new InterstitialAd();

	public static Context getAppContext(){
		return appContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Set before any fragment exists: each one makes a ScorePrefs, which reads it at once.
		appContext = getApplicationContext();
		super.onCreate(savedInstanceState);

		ActionBar bar = getActionBar();
		// Tab mode is set before any tab is added. The first tab added becomes the selected one,
		// so the reaction test opens first, and the tests reach each screen by this order of
		// indexes.
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		addTab(bar, R.string.tab_reaction, new ReactionTimeFragment());
		addTab(bar, R.string.tab_tap, new TapReactionFragment());
		addTab(bar, R.string.tab_hold, new HoldReactionFragment());
		addTab(bar, R.string.tab_best, new ScoreFragment());
		addTab(bar, R.string.tab_last, new LastScoreFragment());
	}

	private void addTab(ActionBar bar, int text, final Fragment fragment){
		bar.addTab(bar.newTab().setText(text).setTabListener(new ActionBar.TabListener(){
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft){
				// The same fragment instance comes back each time its tab is chosen. The action
				// bar commits the transaction it passes in, so no commit is called here.
				ft.replace(android.R.id.content, fragment);
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft){}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft){}
		}));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// The check mark is read from the stored flag when the menu is built, so it keeps the
		// saved choice from an earlier run.
		menu.add(R.string.click_mode).setCheckable(true).setChecked(new ScorePrefs().getBoolean("clickMode"));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Click mode: the reaction test and the hold game judge the release instead of the press.
		item.setChecked(!item.isChecked());
		// The toggled state is stored, so the check mark and the flag agree; any menu item
		// selection toggles it, and the menu holds only this item.
		new ScorePrefs().putBoolean(item.isChecked(), "clickMode");
		return true;
	}

	public void submitScore(int score, String leaderboardId){
		// The argument order differs between the two methods, so score and leaderboard id are
		// swapped here.
		games.submitScore(leaderboardId, score);
	}

	public void unlockAchievement(String achievementId, String achievementName){
		games.unlock(achievementId);
		// achievementName is used only for this debug line.
		Log.d("Debug", "Achievement " + achievementName + " unlocked");
	}

	public void showInterstitial(){
		interstitial.show();
	}

	public void showRateFlow(){
		new AlertDialog.Builder(this)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					}
				})
				.setNegativeButton(R.string.rate_no, null)
				.show();
	}
}
