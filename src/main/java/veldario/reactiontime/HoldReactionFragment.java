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

import java.util.Random;

public class HoldReactionFragment extends Fragment
{
	RelativeLayout arena;
	TextView statusText, resultText, mode1Button, mode2Button, mode3Button;
	
	long reactionTime; //Tiempo de reacción a registrar
	//El offset (compensación) de latencia es en realidad el tiempo que se tarda en mostrar el cambio de pantalla
	public int latencyOffset = 50; //Tiempo que se resta a cada prueba para compensar en parte la latencia, aunque no es lo suyo
	String[] messages = new String[7];
	//Booleanos para registrar los diferentes estados
	boolean holding, awaitingRelease;
	
	int delayMillis;
	
	WaitTimer waitTimer;
	
	int mode = 0;
	int score = 0;
	String boardName;
	private long startTime = 0l;
	boolean gameOver = false;
	/**
	 * Its "clickMode" flag becomes the arena listener's return value, which decides whether
	 * release events reach it.
	 */
	ScorePrefs prefs = new ScorePrefs();

	//Con esto cogemos el tiempo actual en milisegundos y lo comparamos posteriormente con otro tiempo actual
	//Si se suelta dentro del límite del modo, sumar
	//Si no, mostrar mensaje de fallo y mostrar puntuación
	
	public class WaitTimer extends CountDownTimer{

		private WaitTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			//Lo siguiente es solo para cuando se está desplazando el pager porque casca si no
			// The pause after a loss ends even when not visible, or gameOver would block the arena for good.
			if(isVisible() || gameOver)
			{
				// gameOver separates a finished wait, which turns the arena green as the signal,
				// from the 2000 ms pause after a loss, which restores the mode buttons.
				if(!gameOver)
				{
					resultText.setVisibility(View.GONE);
					arena.setBackgroundColor(0xFF4bdb6a);
					statusText.setText(getString(R.string.tap));
				}
				else{
					gameOver = false;
					arena.setBackgroundColor(0xFF2b87d1);
					startGame(false);
				}
			}
		}
	}
	
	public void startWait(){
		//No hay que olvidarse de iniciar el temporizador
		final int upperBound = 3500, lowerBound = 1500;
		
		Random rand = new Random();
		// The delay falls between 1500 and 4999 ms, the same range as the tap game.
		delayMillis = rand.nextInt(upperBound) + lowerBound;
		waitTimer = new WaitTimer(delayMillis, 1);
		
		resultText.setVisibility(View.GONE);
		waitTimer.start();
		
		arena.setBackgroundColor(0xFFce2636);
		statusText.setText(getString(R.string.second));
		
		//Se guarda el momento de inicio para comparar después con el de la pulsación
		startTime = SystemClock.elapsedRealtime();
		awaitingRelease = true;
		holding = true;
	}
	
	public void recordHit(){
		//Incrementar la puntuación y finalizar todo lo que haya que hacer para esta ronda :)
		score += 1;
		Random rand = new Random();
		int dice = rand.nextInt(7);
		arena.setBackgroundColor(0xFF2b87d1);
		
		statusText.setText(messages[dice]);
		resultText.setText(getString(R.string.reply)+reactionTime+"ms"+"\n"+getString(R.string.score)+score);
		awaitingRelease = false;
	}
	
	public void endGame(){
		// holding stays true, and gameOver blocks every arena touch until the 2000 ms timer
		// finishes. startGame(true) clears holding again.
		holding = true;
		gameOver = true;
		new WaitTimer(2000, 1).start();
		//la función ha de ser:
		//Fallo y reinicio con pantalla llamativa
		//Mostrar tiempo de reacción y puntuación
		//Enviar puntuación si se consiguió una
		//Terminar rápidamente y volver a la selección
		arena.setBackgroundColor(0xFFce2636);
		statusText.setText(getString(R.string.failure));
		resultText.setText(getString(R.string.reply)+reactionTime+"ms"+"\n"+getString(R.string.score)+score);
		submitScore(score, boardName);
		checkAchievements(score, mode);
		
		MainActivity mainAct = (MainActivity) getActivity();
		mainAct.showInterstitial();
		
		// Reset only after submitScore and checkAchievements have used them.
		score = 0;
		mode = 0;
		awaitingRelease = false;
	}
	
	public void submitScore(int score, String boardName){
		//Llamada a la actividad principal para enviar la puntuación a los marcadores
		try{
			MainActivity mainAct = (MainActivity) getActivity();
			mainAct.submitScore(score, boardName);
			Log.d("Debug", "Se ha enviado una puntuación de "+score+" en los marcadores "+boardName);
		}catch(Exception e){
			e.printStackTrace();
			Log.d("Debug", "Null pointer");
		}
		
	}
	
	public void startGame(boolean started){
		if(started){
			
			// The first press after choosing a mode starts a wait instead of being evaluated.
			holding = false;
			
			mode1Button.setVisibility(View.GONE);
			mode2Button.setVisibility(View.GONE);
			mode3Button.setVisibility(View.GONE);
			
			statusText.setText(getString(R.string.hi));
			resultText.setText(getString(R.string.descr_hit));
		}
		else{
			mode1Button.setVisibility(View.VISIBLE);
			mode2Button.setVisibility(View.VISIBLE);
			mode3Button.setVisibility(View.VISIBLE);
		}
	}
	
	public void checkAchievements(int score, int modo){
		if(score >= 15 && modo == 1){
			try{
				MainActivity mainAct = (MainActivity) getActivity();
				mainAct.unlockAchievement(getString(R.string.hard_hlon), getString(R.string.hardcore_hold));
				Log.d("Debug", "Logro "+getString(R.string.hardcore_hold)+" conseguido");
			}catch(Exception e){
				Log.d("Debug", "Ha petao");
				e.printStackTrace();
			}
		}
			
		if(score >= 10 && modo == 2){
			try{
				MainActivity mainAct = (MainActivity) getActivity();
				mainAct.unlockAchievement(getString(R.string.normal_hlon), getString(R.string.classic_hold));
				Log.d("Debug", "Logro "+getString(R.string.classic_hold)+" conseguido");
			}catch(Exception e){
				Log.d("Debug", "Ha petao");
				e.printStackTrace();
			}
		}
		
		if(score >= 5 && modo == 3){
			try{
				MainActivity mainAct = (MainActivity) getActivity();
				mainAct.unlockAchievement(getString(R.string.easy_hlon), getString(R.string.pussy_hold));
				Log.d("Debug", "Logro "+getString(R.string.pussy_hold)+" conseguido");
			}catch(Exception e){
				Log.d("Debug", "Ha petao");
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		View theView = inflater.inflate(R.layout.hold_reaction, container, false);
		return theView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		arena = view.findViewById(R.id.holdArena);
		statusText = view.findViewById(R.id.holdStatusText);
		resultText = view.findViewById(R.id.holdResultText);
		mode1Button = view.findViewById(R.id.holdMode1Button);
		mode2Button = view.findViewById(R.id.holdMode2Button);
		mode3Button = view.findViewById(R.id.holdMode3Button);
		
		messages[0] = getString(R.string.jeje);
		messages[1] = getString(R.string.fast);
		messages[2] = getString(R.string.dude);
		messages[3] = getString(R.string.doh);
		messages[4] = getString(R.string.slow);
		messages[5] = getString(R.string.wow);
		messages[6] = getString(R.string.damn);

		//El receptor de pulsaciones sobre la pantalla
		//Los límites son 350, 300 y 250 ms para los niveles 1, 2 y 3 respectivamente
		arena.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//Se anulan las pulsaciones si el juego ha terminado o no se ha elegido modo
				if (gameOver || mode == 0)
					return false;
				
				switch(event.getAction()){
				
				case MotionEvent.ACTION_DOWN:
					// A press with holding false starts a wait. A press while holding is true is
					// judged the same way as a release.
					if(!holding)
						startWait(); //Ahora llama a la función para mayor limpieza
					else
						evaluateTap();
				break;
				case MotionEvent.ACTION_UP:
					evaluateTap();
				break;
				
				}
				
				// Returning false for ACTION_DOWN keeps the rest of that gesture, including
				// ACTION_UP, from reaching this listener, so then only presses are judged.
				return prefs.getBoolean("clickMode");
			}
		});
		
		mode1Button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mode = 1;
				boardName = getString(R.string.hard_hold);
				startGame(true);
			}
		});
		
		mode2Button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mode = 2;
				boardName = getString(R.string.normal_hold);
				startGame(true);
			}
		});
		
		mode3Button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mode = 3;
				boardName = getString(R.string.easy_hold);
				startGame(true);
			}
		});
	}

	/**
	 * Judges a press or release. One that is too early voids the round; otherwise the time is
	 * measured and scored if a round is waiting.
	 */
	private void evaluateTap() {
		if(holding)
		{	//aquí es para anular las pulsaciones si se pulsa antes de que se termine el delay
			// Early case: the timer is cancelled so the arena never turns green. delayMillis is
			// zeroed and both flags are cleared, so the next press starts a fresh wait.
			if(SystemClock.elapsedRealtime() - startTime < delayMillis){
				resultText.setVisibility(View.VISIBLE);
				arena.setBackgroundColor(0xFF2b87d1);
				statusText.setText(getString(R.string.error));
				resultText.setText(getString(R.string.leetcher));
				waitTimer.cancel();
				delayMillis = 0;
				awaitingRelease = false;
				holding = false;
				return;
			}
		}
		if(awaitingRelease)
		{
			resultText.setVisibility(View.VISIBLE);
			
			reactionTime = SystemClock.elapsedRealtime() - startTime;
			// Example: a release 1900 ms after startTime with a 1600 ms delay gives 1900 - 1600 -
			// 50 = 250 ms. That fails mode 3, whose limit is strict.
			reactionTime = reactionTime - delayMillis - latencyOffset;
			
			//Parche para cuando sea tan bueno que de negativo, virguerías del offset
			if(reactionTime <= 0){
				Random random = new Random();
				reactionTime = random.nextInt(20)+1;
			}
			
			// Cleared before scoring, so the next press starts a new wait. endGame sets it back to
			// true.
			holding = false;
			
			// Strict limits of 350, 300 and 250 ms for modes 1, 2 and 3.
			if((mode == 1 && reactionTime < 350) || (mode == 2 && reactionTime < 300) || (mode == 3 && reactionTime < 250))
				recordHit();
			else
				endGame();
		
		}
	}
	
}
