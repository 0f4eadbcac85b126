package com.torvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DAL.QuestionsDataBaseHelper;

import android.os.Looper;

import com.torvazo.DataObjects.GameStats;
import com.torvazo.DataObjects.QuestionData;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers that the tests share. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * QuestionsDataBaseHelper's singleton keeps the first test's application (and its data dir),
	 * and GameStats.questions its list: both are forgotten.
	 */
	public static void resetQuestions() throws Exception {
		Field helper = QuestionsDataBaseHelper.class.getDeclaredField("sInstance");
		helper.setAccessible(true);
		helper.set(null, null);
		GameStats.questions = null;
	}

	/** Ten questions of level 1, which holds the ids 1 to 12 in each shipped database. */
	public static void assertLevelOne(List<QuestionData> questions) {
		assertEquals(10, questions.size());
		for (QuestionData q : questions) {
			assertTrue(q.getQuestionId() <= 12);
		}
	}

	/** Runs what background work posts to the main looper until the condition holds, for up to 20 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
