/*
 * Checks two rules directly that JobsTest could miss: DatabaseHelper copies its bundled database
 * only when none exists yet, and the running period changes exactly at its start minute. The
 * second test writes its own calendar and place-208 files where the downloads would land, with
 * times laid out around the current minute, and reloads the activity for each period. It retries a
 * pass whenever the minute turns over before the check, because the times were built for that
 * minute.
 */
package solsarel.namazvakti.afganistan;

import static org.junit.Assert.assertEquals;
import static solsarel.namazvakti.afganistan.JobsTest.HIGHLIGHT;
import static solsarel.namazvakti.afganistan.JobsTest.NEXT;
import static solsarel.namazvakti.afganistan.JobsTest.SIX;
import static solsarel.namazvakti.afganistan.JobsTest.TOKENS;
import static solsarel.namazvakti.afganistan.JobsTest.text;

import android.content.Context;
import android.database.DatabaseUtils;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on, where a fault would not show through the jobs' tests. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@After
	public void settle() throws InterruptedException {
		StartApp.settle();
	}

	@Test
	public void databaseIsCopiedOnFirstUseOnly() {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseHelper first = new DatabaseHelper(context);
		first.createDataBase();
		first.openDataBase();
		assertEquals(34, DatabaseUtils.queryNumEntries(first.getDatabase(), "iller"));
		// Deleting every province but plaka 1 marks this copy; if the second helper copied again,
		// the count would be back to 34.
		first.getDatabase().delete("iller", "plaka > ?", new String[] { "1" });
		first.close();

		DatabaseHelper again = new DatabaseHelper(context);
		again.createDataBase();
		again.openDataBase();
		assertEquals(1, DatabaseUtils.queryNumEntries(again.getDatabase(), "iller"));
	}

	/**
	 * Minutes since local midnight, 0 to 1439.
	 */
	private static int minuteOfDay() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
	}

	/**
	 * The period whose time is the current minute is picked, the times before it a minute earlier
	 * and those after it a minute later; before imsak, yatsı's period runs on.
	 */
	@Test
	public void fillEditTextsPicksThePeriodThatBeganAtThisMinute() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		String today = StartApp.today();
		// A one-day calendar for today, with just enough attributes for the date fields to fill.
		Files.write(new File(files, "hicri_" + StartApp.YEAR + ".xml").toPath(), ("<takvim><gun tarih=\"" + today
				+ "\" gun=\"1\" miladiTarih=\"m\" persianDate=\"p\">h</gun></takvim>").getBytes(StandardCharsets.UTF_8));
		File place = new File(files, "208_" + StartApp.YEAR + ".xml");
		NamazVaktiActivity activity = null;
		// began -1 puts all six main times one minute ahead, so none has begun; began i puts
		// period i's time at this very minute.
		for (int began = -1; began < SIX.length; began++) {
			int minute;
			do {
				// At minutes 0 and 1439, minute ± 1 would format as 00:-1 or 24:00, outside the
				// day.
				while (minuteOfDay() == 0 || minuteOfDay() == 24 * 60 - 1)
					Thread.sleep(1000);
				minute = minuteOfDay();
				StringBuilder times = new StringBuilder();
				int[] at = new int[14];
				// Times outside TOKENS stay at this minute; signum puts earlier periods a minute
				// before and later ones a minute after. With began 2 and minute 600, imsak and
				// güneş are 09:59, öğle is 10:00 and the rest are 10:01.
				Arrays.fill(at, minute);
				for (int period = 0; period < SIX.length; period++)
					at[TOKENS[period]] = minute + Integer.signum(period - began);
				for (int time : at)
					times.append(String.format(" %02d:%02d", time / 60, time % 60));
				Files.write(place.toPath(), ("<vakitler><gun tarih=\"" + today + "\">" + times
						+ "</gun></vakitler>").getBytes(StandardCharsets.UTF_8));
				// The first pass starts the activity; later passes click the Persian date so that
				// today is read again from the rewritten file.
				if (activity == null)
					activity = StartApp.start().get();
				else
					activity.findViewById(R.id.editTextFarisi).performClick();
			} while (minute != minuteOfDay());
			// Before imsak, the last period, yatsı, still runs.
			int running = began == -1 ? SIX.length - 1 : began;
			for (int i = 0; i < SIX.length; i++)
				assertEquals(i == running, ((EditText) activity.findViewById(SIX[i])).getCurrentTextColor() == HIGHLIGHT);
			assertEquals(NEXT[running], text(activity, R.id.EditText03));
		}
	}
}
