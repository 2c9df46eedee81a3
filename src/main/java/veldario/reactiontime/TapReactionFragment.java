package veldario.reactiontime;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

public class TapReactionFragment extends Fragment
{
	RelativeLayout arena, screen;
	ImageView target;
	TextView statusText, resultText, mode1Button, mode2Button, mode3Button;
	
	long reactionTime; //Tiempo de reacción a registrar
	//El offset (compensación) de latencia es en realidad el tiempo que se tarda en mostrar la imagen del target
	public int latencyOffset = 50; //Tiempo que se resta a cada prueba para compensar en parte la latencia, aunque no es lo suyo
	/**
	 * Seven entries to match rand.nextInt(7) in onHit, which gives indexes 0 to 6. They are filled
	 * in onViewCreated.
	 */
	String[] messages = new String[7];
	//Booleanos para registrar los diferentes estados
	boolean ready = true, awaitingTap;
	
	int delayMillis, arenaWidth, arenaHeight, targetHeight, targetWidth;
	
	WaitTimer waitTimer;
	
	
	int mode = 0;
	int score = 0;
	String boardName;
	/**
	 * Read from elapsedRealtime, which is monotonic, so changing the wall clock cannot skew a
	 * measurement.
	 */
	private long startTime = 0l;
	//Esto es para diferenciar la acción a realizar cuando se pulsa en el fondo
	boolean pendingStart = false;

	//Con esto cogemos el tiempo actual en milisegundos y lo comparamos posteriormente con otro tiempo actual
	//Si se pulsa el objetivo dentro del límite del modo, sumar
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
			// The pause after a loss ends even when not visible, or ready would stay false for good.
			if(isVisible() || !ready
			){
				// ready is true after a round's wait, so the target appears. It is false only
				// during the 2000 ms pause set by endGame, and the end of that pause restores the
				// mode buttons.
				if(ready){
					resultText.setVisibility(View.GONE);
					screen.setBackgroundColor(0xFF2b87d1);
					placeTarget();
					statusText.setText(getString(R.string.tap));
				}
				else{
					ready = true;
					screen.setBackgroundColor(0xFF2b87d1);
					target.setVisibility(View.GONE);
					startGame(false);
				}
			}
		}
	}
	
	public void placeTarget(){
		//Esto debe hacerse cuando la vista ya se ha cargado
		target.setVisibility(View.VISIBLE);
		target.setColorFilter(0xFF4bdb6a);
		
		Random coordinates = new Random();
		// nextInt needs a positive bound, so the arena must already be laid out and larger than
		// the target on each axis. The top-left corner lands anywhere that keeps the target fully
		// inside.
		int x = coordinates.nextInt(arena.getWidth() - target.getWidth());
		target.setX(x);
		
		int y = coordinates.nextInt(arena.getHeight() - target.getHeight());
		target.setY(y);
	}
	
	public void startRound(){
		//No hay que olvidarse de iniciar el temporizador
		final int upperBound = 3500, lowerBound = 1500;
		
		Random rand = new Random();
		// The delay falls between 1500 and 4999 ms. For example, nextInt returning 700 gives 2200
		// ms.
		delayMillis = rand.nextInt(upperBound) + lowerBound;
		// The 1 ms tick interval has no visible effect because onTick does nothing. Only onFinish
		// matters.
		waitTimer = new WaitTimer(delayMillis, 1);
		
		resultText.setVisibility(View.GONE);
		waitTimer.start();
		
		screen.setBackgroundColor(0xFFce2636);
		statusText.setText(getString(R.string.second));
		
		//Se guarda el momento de inicio para comparar después con el del toque
		startTime = SystemClock.elapsedRealtime();
		awaitingTap = true;
	}
	
	public void onHit(){
		//Incrementar la puntuación y finalizar todo lo que haya que hacer para esta ronda :)
		score += 1;
		Random rand = new Random();
		int dice = rand.nextInt(7);
		screen.setBackgroundColor(0xFF2b87d1);
		target.setVisibility(View.GONE);
		
		statusText.setText(messages[dice]);
		resultText.setText(getString(R.string.reply)+reactionTime+"ms"+"\n"+getString(R.string.score)+score);
		awaitingTap = false;
	}
	
	public void endGame(){
		// Clearing ready blocks target taps and background touches during the pause. It also sends
		// the next onFinish down the reset branch.
		ready = false;
		new WaitTimer(2000, 1).start();
		//la función ha de ser:
		//Fallo y reinicio con pantalla llamativa
		//Mostrar tiempo de reacción y puntuación
		//Enviar puntuación si se consiguió una
		//Terminar rápidamente y volver a la selección
		screen.setBackgroundColor(0xFFce2636);
		statusText.setText(getString(R.string.failure));
		target.setVisibility(View.GONE);
		resultText.setText(getString(R.string.reply)+reactionTime+"ms"+"\n"+getString(R.string.score)+score);
		submitScore(score, boardName);
		checkAchievements(score, mode);
		
		// Requires the fragment to be attached to a MainActivity. Unlike submitScore, a null or
		// different activity throws here.
		MainActivity mainAct = (MainActivity) getActivity();
		mainAct.showInterstitial();
		
		// Zeroed only after submitScore and checkAchievements have read them. Mode 0 also disables
		// both touch listeners until a mode button is pressed.
		score = 0;
		mode = 0;
		awaitingTap = false;

	}
	
	/**
	 * Any exception, including the null activity of a detached fragment, is logged and swallowed
	 * so the game-over flow continues.
	 */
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
	
	/**
	 * true hides the mode buttons and starts the first round at once. false, called after the
	 * game-over pause, shows them again.
	 */
	public void startGame(boolean started){
		if(started){
			//quitar el resto de modos
			mode1Button.setVisibility(View.GONE);
			mode2Button.setVisibility(View.GONE);
			mode3Button.setVisibility(View.GONE);
			target.setVisibility(View.GONE);
			
			statusText.setText(getString(R.string.main_select));
			resultText.setText(getString(R.string.get_ready));
			startRound();
		}
		else{
			mode1Button.setVisibility(View.VISIBLE);
			mode2Button.setVisibility(View.VISIBLE);
			mode3Button.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each mode unlocks its own achievement: at least 15 points in mode 1, 10 in mode 2 or 5 in
	 * mode 3. This only runs from endGame, so the final score is what counts.
	 */
	public void checkAchievements(int score, int modo){
		if(score >= 15 && modo == 1){
			try{
				MainActivity mainAct = (MainActivity) getActivity();
				mainAct.unlockAchievement(getString(R.string.hard_trg), getString(R.string.hardcore));
				Log.d("Debug", "Logro "+getString(R.string.hardcore)+" conseguido");
			}catch(Exception e){
				Log.d("Debug", "Ha petao");
				e.printStackTrace();
			}
		}
			
		if(score >= 10 && modo == 2){
			try{
				MainActivity mainAct = (MainActivity) getActivity();
				mainAct.unlockAchievement(getString(R.string.normal_trg), getString(R.string.classic));
				Log.d("Debug", "Logro "+getString(R.string.classic)+" conseguido");
			}catch(Exception e){
				Log.d("Debug", "Ha petao");
				e.printStackTrace();
			}
		}
		
		if(score >= 5 && modo == 3){
			try{
				MainActivity mainAct = (MainActivity) getActivity();
				mainAct.unlockAchievement(getString(R.string.easy_trg), getString(R.string.pussy));
				Log.d("Debug", "Logro "+getString(R.string.pussy)+" conseguido");
			}catch(Exception e){
				Log.d("Debug", "Ha petao");
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		View theView = inflater.inflate(R.layout.tap_reaction, container, false);
		return theView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		screen = view.findViewById(R.id.rootTapLayout);
		arena = view.findViewById(R.id.tapArena);
		target = view.findViewById(R.id.tapTarget);
		statusText = view.findViewById(R.id.tapStatusText);
		resultText = view.findViewById(R.id.tapResultText);
		mode1Button = view.findViewById(R.id.button3);
		mode2Button = view.findViewById(R.id.buttonNormal);
		mode3Button = view.findViewById(R.id.button1);
		
		messages[0] = getString(R.string.jeje);
		messages[1] = getString(R.string.fast);
		messages[2] = getString(R.string.dude);
		messages[3] = getString(R.string.doh);
		messages[4] = getString(R.string.slow);
		messages[5] = getString(R.string.wow);
		messages[6] = getString(R.string.damn);

		arena.post(new Runnable(){
			@Override
			public void run(){
				arenaWidth = arena.getWidth();
				arenaHeight = arena.getHeight();
			}
		});
		ViewTreeObserver vto = target.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				targetHeight = target.getMeasuredHeight();
				targetWidth = target.getMeasuredWidth();
				// Once is enough; a listener left behind would add up each time the view is made.
				target.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});

		//El receptor de pulsaciones sobre el blanco
		//El predeterminado es 750, 600 y 450 ms para los niveles 1, 2 y 3 respectivamente
		target.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap counts only outside the game-over pause, with a mode chosen, and while the
				// current round has not yet been scored.
				if(ready && mode != 0 && awaitingTap) {
					resultText.setVisibility(View.VISIBLE);
					
					reactionTime = SystemClock.elapsedRealtime() - startTime;
					// Example: a touch 2400 ms after startTime with a 2000 ms delay gives 2400 -
					// 2000 - 50 = 350 ms.
					reactionTime = reactionTime - delayMillis - latencyOffset;

					
					// A zero or negative result is replaced by a random 1 to 20 ms, so displayed
					// times stay positive.
					if(reactionTime <= 0){
						Random random = new Random();
						reactionTime = random.nextInt(20)+1;
					}
					
					//Arreglo chapucero al petar
					pendingStart = false;

					// Strict limits of 750, 600 and 450 ms for modes 1, 2 and 3. Exactly 750 in
					// mode 1 ends the game.
					if((mode == 1 && reactionTime < 750) || (mode == 2 && reactionTime < 600) || (mode == 3 && reactionTime < 450))
						onHit();
					else
						endGame();
				}
				// Not consuming the down event means this listener gets no more events from the
				// same gesture, so each touch is judged once.
				return false;
			}
		});
		
		//El receptor de pulsaciones en los demás sitios (cuando el modo está activo)
		screen.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(ready && mode != 0)
				{	//aquí es para anular las pulsaciones si se pulsa antes de que salga el target
					long actualDelay = SystemClock.elapsedRealtime() - startTime;
					// A touch before the delay ends voids the round. The timer is cancelled so the
					// target never appears, and delayMillis is zeroed so the next touch passes
					// this check.
					if(actualDelay < delayMillis){
						resultText.setVisibility(View.VISIBLE);
						screen.setBackgroundColor(0xFF2b87d1);
						statusText.setText(getString(R.string.error));
						resultText.setText(getString(R.string.leetcher));
						waitTimer.cancel();
						delayMillis = 0;
						awaitingTap = false;
						return false;
					}
					// A new round starts only after the previous one is finished and an earlier
					// touch has armed pendingStart.
					if(pendingStart && !awaitingTap)
					{
						startRound();
					}
					else{
						//La primera pulsación sobre el fondo solo deja preparada la siguiente ronda
						pendingStart = true;
					}
				}
				return false;
			}
		});
		
		mode1Button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mode = 1;
				boardName = getString(R.string.hard);
				startGame(true);
			}
		});
		
		mode2Button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mode = 2;
				boardName = getString(R.string.normal);
				startGame(true);
			}
		});
		
		mode3Button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mode = 3;
				boardName = getString(R.string.easy);
				startGame(true);
			}
		});
	}
}
