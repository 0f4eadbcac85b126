/*
 * Plays one level: up to ten questions from GameStats.questions are shown one at a time with
 * shuffled answers, taps are scored, and a countdown runs when the time-limit preference is on.
 * onCreate either uses the preloaded list or loads one, and only then calls startLevel, which also
 * preloads the next level. showQuestion and answerQuestion alternate until endLevel or gameOver
 * passes level and points to the next screen and finishes this one.
 */
package com.torvazo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvazo.Bll.AppPreferences;
import com.torvazo.Bll.CustomCountDownTimer;
import com.torvazo.Bll.QuestionsManager;
import com.torvazo.Bll.SharedPreferencesManager;
import com.torvazo.DataObjects.Answer;
import com.torvazo.DataObjects.GameStats;
import com.torvazo.DataObjects.QuestionData;
import com.torvazo.DataObjects.QuestionStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game screen: plays one level of up to ten questions, then starts Levels (Winner after level
 * 7), or GameOverPopup on the fourth wrong answer or when the time runs out.
 */
public class main extends Activity {

	/**
	 * Levels run 1 to 7: level 7 ends in Winner and is the only level that does not preload a
	 * following one.
	 */
	static final int LAST_LEVEL = 7;

	Typeface latoreg;
	Typeface latobla;
	Typeface latobol;

	/**
	 * level and totalPoints come from the intent; totalPoints is the score carried in and points
	 * is only this level's, so the shown and passed score is their sum.
	 */
	Integer level = 1;
	Integer totalPoints = 0;
	Integer points = 0;
	Integer correctAnswers = 0;
	Integer wrongAnswers = 0;
	/**
	 * Seconds left at the last timer tick; endLevel passes it on as timePassed.
	 */
	int secondsLeft = 0;
	int questionIndex = 0;

	AppPreferences appPreferences;
	CustomCountDownTimer timer;
	SoundPool soundPool;
	int correctSound, errorSound, levelEndSound;

	List<QuestionData> questions;
	List<QuestionStatus> questionStatusList;
	List<Answer> answers;

	TextView pointsText;
	TextView questionText;
	TextView timerText;
	ImageView[] qcurrent;
	Button[] ansButtons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appPreferences = new AppPreferences(this);
		// The time-limit preference picks the layout here, and startLevel checks it again to
		// decide whether a timer starts.
		setContentView(appPreferences.getTimeLimitPref() ? R.layout.main : R.layout.mainnotimer);

		Bundle extra = getIntent().getExtras();
		// level must be 1 to 7: getInt gives 0 for a missing extra, and levelTexts[level - 1]
		// would then throw.
		level = extra.getInt("level");
		totalPoints = extra.getInt("totalPoints");

		latoreg = Typeface.createFromAsset(getAssets(), "fonts/latoreg.ttf");
		latobla = Typeface.createFromAsset(getAssets(), "fonts/latobla.ttf");
		latobol = Typeface.createFromAsset(getAssets(), "fonts/latobol.ttf");

		TextView levelStatus = (TextView) findViewById(R.id.level_status);
		levelStatus.setTypeface(latobol);
		int[] levelTexts = { R.string.level1, R.string.level2, R.string.level3, R.string.level4,
				R.string.level5, R.string.level6, R.string.level7 };
		levelStatus.setText(levelTexts[level - 1]);

		((TextView) findViewById(R.id.points_title)).setTypeface(latoreg);
		((TextView) findViewById(R.id.questions_status)).setTypeface(latoreg);
		pointsText = (TextView) findViewById(R.id.points);
		pointsText.setTypeface(latobla);
		pointsText.setText(String.valueOf(totalPoints));
		questionText = (TextView) findViewById(R.id.questionText);
		questionText.setTypeface(latobol);
		timerText = (TextView) findViewById(R.id.timer);

		// Ten progress markers, one per question slot, which is why startLevel keeps at most ten
		// questions.
		qcurrent = new ImageView[] { (ImageView) findViewById(R.id.qcurrent1), (ImageView) findViewById(R.id.qcurrent2),
				(ImageView) findViewById(R.id.qcurrent3), (ImageView) findViewById(R.id.qcurrent4),
				(ImageView) findViewById(R.id.qcurrent5), (ImageView) findViewById(R.id.qcurrent6),
				(ImageView) findViewById(R.id.qcurrent7), (ImageView) findViewById(R.id.qcurrent8),
				(ImageView) findViewById(R.id.qcurrent9), (ImageView) findViewById(R.id.qcurrent10) };

		// Button i shows answers.get(i), so the position of a tap picks the shuffled Answer.
		ansButtons = new Button[] { (Button) findViewById(R.id.ans1), (Button) findViewById(R.id.ans2),
				(Button) findViewById(R.id.ans3), (Button) findViewById(R.id.ans4) };

		// With sound off, soundPool stays null and the sound ids stay 0; playSound then does
		// nothing.
		if (appPreferences.getSoundPref()) {
			soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
			correctSound = soundPool.load(this, R.raw.correct, 1);
			errorSound = soundPool.load(this, R.raw.error, 1);
			levelEndSound = soundPool.load(this, R.raw.levelend, 1);
		}

		// The preloaded questions are used when a full level is there. Otherwise the level's seen
		// list is cleared and the level is loaded here; the load queues behind any preload.
		if (GameStats.questions != null && GameStats.questions.size() >= 10) {
			startLevel();
		} else {
			SharedPreferencesManager.saveData(this, "questions" + level, "");
			// The anonymous subclass only overrides onPostExecute; its Boolean result is not read.
			new QuestionsManager.GetLevelQuestions(this, level) {

				@Override
				protected void onPostExecute(Boolean result) {
					// If the player left while the questions were loading, the level is not
					// started on a finishing screen.
					if (!isFinishing()) {
						startLevel();
					}
				}
			}.execute(1);
		}
	}

	/**
	 * Copies the level's questions before the next level's preload reuses GameStats.questions, and
	 * starts a new status list, the answer buttons and the timer.
	 */
	private void startLevel() {
		// For example, 14 loaded questions give a level of 10, and 6 give a level of 6.
		questions = new ArrayList<QuestionData>(GameStats.questions.subList(0, Math.min(10, GameStats.questions.size())));
		if (level < LAST_LEVEL) {
			QuestionsManager.GetQuestions(level + 1, this);
		}

		// answerQuestion adds one status per answered question to this new list.
		questionStatusList = new ArrayList<QuestionStatus>();
		((GameStats) getApplication()).updateQuestionsStatusList(questionStatusList);

		// The answers take taps from here on. A tap that comes after the level or game has ended
		// is ignored, so it cannot count twice.
		for (int i = 0; i < ansButtons.length; i++) {
			// Copied into a final local so each listener gets its own button's index, not the
			// loop's last value.
			final int position = i;
			ansButtons[i].setTypeface(latoreg);
			ansButtons[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!isFinishing()) {
						answerQuestion(position);
					}
				}
			});
		}

		if (appPreferences.getTimeLimitPref()) {
			// Duration 1 is 120 seconds, 2 is 90 and 3 is 60.
			long duration = appPreferences.getQuestionDuration();
			// Any value other than 1 or 2 gives 60 seconds.
			long seconds = (duration == 1) ? 120 : (duration == 2) ? 90 : 60;
			// Ticks once a second over seconds * 1000 ms; for example, 90 seconds runs for 90000
			// ms.
			timer = new CustomCountDownTimer(seconds * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division floors, so 89400 ms left shows 89.
					secondsLeft = (int) (millisUntilFinished / 1000);
					timerText.setText(String.valueOf(secondsLeft));
				}

				@Override
				public void onFinish() {
					// Running out of time ends the whole game, not just the level.
					gameOver();
				}
			}.start();
		}

		// A level with no questions goes straight to endLevel with zero counts.
		if (questions.size() > 0) {
			showQuestion();
		} else {
			endLevel();
		}
	}

	/**
	 * Shows the current question with its answers shuffled, and adds its id to the level's seen
	 * list, e.g. "3,7," becomes "3,7,12,".
	 */
	private void showQuestion() {
		// questionIndex is always below questions.size() here, since answerQuestion ends the level
		// once the index reaches the size.
		QuestionData question = questions.get(questionIndex);
		String seen = PreferenceManager.getDefaultSharedPreferences(this).getString("questions" + level, "");
		SharedPreferencesManager.saveData(this, "questions" + level, seen + question.getQuestionId() + ",");

		// As on Levels, a "?" is added unless the text ends in "." or ":" or contains "Complete".
		String text = question.getText();
		questionText.setText(text.endsWith(".") || text.endsWith(":") || text.indexOf("Complete") >= 0 ? text : text + "?");
		answers = new ArrayList<Answer>();
		// Each answer keeps its original number 1 to 4, so the check still works after the
		// shuffle.
		answers.add(new Answer(question.getAns1(), 1));
		answers.add(new Answer(question.getAns2(), 2));
		answers.add(new Answer(question.getAns3(), 3));
		answers.add(new Answer(question.getAns4(), 4));
		Collections.shuffle(answers);
		for (int i = 0; i < ansButtons.length; i++) {
			ansButtons[i].setText(answers.get(i).GetAnswerText());
		}
		// Marks the slot as current; answerQuestion later replaces it with the right or wrong
		// mark.
		qcurrent[questionIndex].setImageResource(R.drawable.qcurrent);
	}

	/**
	 * A right answer adds 10 points. The fourth wrong answer ends the game; the last question ends
	 * the level.
	 */
	private void answerQuestion(int position) {
		QuestionData question = questions.get(questionIndex);
		// The pressed Answer's number, as a string, must equal correctAnswer; for example, 3
		// matches "3".
		Boolean isCorrect = String.valueOf(answers.get(position).GetAnswerNumber()).equals(question.getCorrectAnswer());

		QuestionStatus questionStatus = new QuestionStatus();
		questionStatus.setQuestionData(question);
		questionStatus.setIsCorrect(isCorrect);
		questionStatusList.add(questionStatus);

		if (isCorrect) {
			correctAnswers++;
			// For example, 120 carried in plus three right answers shows 150.
			points += 10;
			playSound(correctSound);
			qcurrent[questionIndex].setImageResource(R.drawable.qcorrect);
		} else {
			wrongAnswers++;
			playSound(errorSound);
			qcurrent[questionIndex].setImageResource(R.drawable.qwrong);
		}
		pointsText.setText(String.valueOf(totalPoints + points));
		questionIndex++;

		// Checked before the last-question test, so a fourth wrong answer on the final question
		// ends the game, not the level.
		if (wrongAnswers > 3) {
			gameOver();
		} else if (questionIndex == questions.size()) {
			endLevel();
		} else {
			showQuestion();
		}
	}

	private void endLevel() {
		int timePassed = 0;
		if (timer != null) {
			timer.cancel();
			timePassed = secondsLeft;
		}
		playSound(levelEndSound);

		// Only level 7 leads to Winner; every earlier level goes to Levels.
		Intent intent = new Intent(this, level == LAST_LEVEL ? Winner.class : Levels.class);
		intent.putExtra("level", level);
		intent.putExtra("points", totalPoints + points);
		// Receivers must read this count under the key spelled exactly "corectAnswers".
		intent.putExtra("corectAnswers", correctAnswers);
		intent.putExtra("wrongAnswers", wrongAnswers);
		intent.putExtra("timePassed", timePassed);
		startActivity(intent);
		// Finishing means Back from the next screen cannot return to this finished level.
		finish();
	}

	/**
	 * GameOverPopup reads the counts from GameStats, so this level's counts are added first.
	 */
	private void gameOver() {
		// Cancelling stops a later onFinish from calling gameOver a second time after a game over
		// from a wrong answer.
		if (timer != null) {
			timer.cancel();
		}
		((GameStats) getApplication()).UpdateCorrectAnswers(correctAnswers);
		((GameStats) getApplication()).UpdateWrongAnswers(wrongAnswers);

		Intent intent = new Intent(this, GameOverPopup.class);
		intent.putExtra("level", level);
		intent.putExtra("points", totalPoints + points);
		startActivity(intent);
		finish();
	}

	private void playSound(int soundId) {
		if (soundPool != null) {
			// Both channels at full volume, priority 1, no loop, normal speed.
			soundPool.play(soundId, 1, 1, 1, 0, 1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (timer != null) {
				timer.cancel();
			}
			// Level 1 is preloaded again, as on SplashScreen, for the next game started from the
			// menu.
			QuestionsManager.GetQuestions(1, this);

			Intent i = new Intent(this, SplashScreen.class);
			// CLEAR_TOP with SINGLE_TOP brings back the existing menu instance and closes any
			// screens above it, instead of making a new one.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);

			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
