package solsarel.namazvakti.afganistan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does and waits for what it does on other threads. */
final class StartApp {

	static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

	/** Starts the launcher activity as a new process does: no day is chosen yet. */
	static ActivityController<NamazVaktiActivity> start() {
		try {
			Field currentDate = NamazVaktiActivity.class.getDeclaredField("currentDate");
			currentDate.setAccessible(true);
			currentDate.set(null, "");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return Robolectric.buildActivity(NamazVaktiActivity.class).setup();
	}

	/**
	 * Runs the main looper until the condition holds, while downloads and the timer work; a
	 * condition that fails an assertion, as on a file still being written, is tried again.
	 */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.getAsBoolean())
					return;
			} catch (AssertionError notYet) {
				if (System.currentTimeMillis() > end)
					throw notYet;
			}
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Lets the downloads that a test started land, with what they start in turn, so that none
	 * lands in a later test.
	 */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(60, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
	}

	static String persian(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray())
			out.append(c >= '0' && c <= '9' ? (char) ('۰' + c - '0') : c);
		return out.toString();
	}

	/** The element of the given day in a downloaded file: its attributes and its text. */
	static Matcher day(File file, String date) {
		try {
			String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			Matcher day = Pattern.compile("<\\w+ tarih=\"" + date + "\"([^>]*)>([^<]*)<").matcher(xml);
			if (!day.find())
				fail(date + " is not in " + file);
			return day;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	static String attribute(Matcher day, String name) {
		Matcher value = Pattern.compile(name + "=\"([^\"]*)\"").matcher(day.group(1));
		return value.find() ? value.group(1) : "";
	}

	static String[] times(Matcher day) {
		return day.group(2).trim().split("\\s+");
	}
}
