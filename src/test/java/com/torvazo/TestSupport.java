package com.torvazo;

import static org.robolectric.Shadows.shadowOf;

import DAL.QuestionsDataBaseHelper;

import android.os.Looper;

import com.torvazo.DataObjects.GameStats;

import java.lang.reflect.Field;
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

	/** Runs what background work posts to the main looper until the condition holds, for up to 20 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
