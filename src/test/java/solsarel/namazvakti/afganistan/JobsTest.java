/*
 * Drives NamazVaktiActivity through Robolectric with one user job per test. Each test starts the
 * activity with StartApp.start, acts through spinners, clicks and menu items, and waits with
 * StartApp.until while downloads run on other threads and the main looper is idled. Expected
 * values are read back from the downloaded yearly XML files in the app's files directory using
 * StartApp.day and times, turned into Persian digits, and compared with the screen's fields. The
 * @After hook calls StartApp.settle so that one test's downloads and timer ticks cannot reach the
 * next. SIX, TOKENS and NEXT are shared with RulesTest and must stay aligned index by index.
 */
package solsarel.namazvakti.afganistan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solsarel.namazvakti.afganistan.StartApp.YEAR;
import static solsarel.namazvakti.afganistan.StartApp.attribute;
import static solsarel.namazvakti.afganistan.StartApp.day;
import static solsarel.namazvakti.afganistan.StartApp.persian;
import static solsarel.namazvakti.afganistan.StartApp.times;
import static solsarel.namazvakti.afganistan.StartApp.today;
import static solsarel.namazvakti.afganistan.StartApp.until;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.Closeable;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** One test for each job of the app, started as Android starts it, with the stub serving. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Text colour the tests expect on the field of the running period, and on no other field.
	 */
	static final int HIGHLIGHT = 0xFF000080;
	/**
	 * Main-screen fields for the six periods, in the same order as TOKENS and NEXT, so index i of
	 * each array describes the same period.
	 */
	static final int[] SIX = { R.id.editTextImsak, R.id.editTextGunes, R.id.editTextOgle,
			R.id.editTextIkindi, R.id.editTextAksam, R.id.editTextYatsi };
	/** which of a day's 14 times each of the six fields shows */
	static final int[] TOKENS = { 0, 2, 5, 7, 9, 11 };
	/** EditText03's label while each of the six periods runs */
	static final String[] NEXT = { "مدت مانده به طلوع خورشید", "مدت مانده به ظهر", "مدت مانده به عصر",
			"مدت مانده به شب", "مدت مانده به عشاء", "مدت مانده به امساک" };

	/**
	 * The activity under test; a test reassigns it whenever it starts another one, so text(int)
	 * and spinner(int) always read the latest.
	 */
	private NamazVaktiActivity activity;

	@After
	public void settle() throws InterruptedException {
		StartApp.settle();
	}

	/**
	 * Shared with RulesTest and RunApp; gives an empty string until the activity fills the field.
	 */
	static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return text(activity, id);
	}

	private Spinner spinner(int id) {
		return activity.findViewById(id);
	}

	/** Picks an item as a person does, letting the screen lay itself out before the next pick. */
	private void select(int spinner, int position) {
		spinner(spinner).setSelection(position);
		// Running pending main-looper work lets the selection's effects land, so the very next
		// read already sees the new district list or times.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File file(String name) {
		// Place files are named by id and calendar files by "hicri", each with the current year:
		// file("235") is 235_ + YEAR + .xml in the files directory.
		return new File(activity.getFilesDir(), name + "_" + YEAR + ".xml");
	}

	/** Starts the app and waits until the first start's downloads have landed and today shows. */
	private ActivityController<NamazVaktiActivity> startAndWait() {
		ActivityController<NamazVaktiActivity> controller = StartApp.start();
		activity = controller.get();
		// Both fields must be filled, because the times and the calendar arrive as two separate
		// files.
		until(() -> !text(R.id.editTextImsak).isEmpty() && !text(R.id.editTextHicri).isEmpty());
		return controller;
	}

	/** Waits until the main screen shows today's imsak from the place's file. */
	private void untilTodayShowsFrom(File place) {
		// Compares with element 0 of today's fourteen times; while the file is missing or half
		// written, day fails an assertion, and until simply tries again.
		until(() -> text(R.id.editTextImsak).equals(persian(times(day(place, today()))[0])));
	}

	/** The main screen shows the times of the given day of the place's file, main tokens only. */
	private void assertTimesOf(File place, String date) {
		// TOKENS maps each field to one of the day's fourteen times: field 0 shows token 0, field
		// 2 shows token 5, field 5 shows token 11.
		String[] times = times(day(place, date));
		for (int i = 0; i < SIX.length; i++)
			assertEquals(persian(times[TOKENS[i]]), text(SIX[i]));
	}

	private void assertDatesOf(String date) {
		// In the calendar file, group 2 is the Hijri date as element text, and the Gregorian and
		// Persian dates are attributes.
		Matcher day = day(file("hicri"), date);
		assertEquals(day.group(2).trim(), text(R.id.editTextHicri));
		assertEquals(attribute(day, "miladiTarih"), text(R.id.editTextMiladi));
		assertEquals(attribute(day, "persianDate"), text(R.id.editTextFarisi));
	}

	@Test
	public void startListsProvincesAndShowsTitle() {
		activity = StartApp.start().get();
		Spinner provinces = spinner(R.id.spinnerCities);
		// 34 provinces, with index 7 preselected on a fresh start.
		assertEquals(34, provinces.getCount());
		assertEquals("کابل", provinces.getItemAtPosition(0));
		assertEquals(7, provinces.getSelectedItemPosition());
		assertEquals("اوقات نماز", activity.getActionBar().getTitle());
		// The subtitle is the current year written in Persian digits.
		assertEquals(persian(YEAR), activity.getActionBar().getSubtitle());
	}

	@Test
	public void switchingProvinceAfterALaterDistrictShowsTheNewDistricts() {
		activity = StartApp.start().get();
		// Province 0 has three districts; picking its district 1 (place 235) and then province 1
		// must reset the list to that province's single district rather than keep position 1.
		select(R.id.spinnerCities, 0);
		assertEquals(3, spinner(R.id.spinnerIlce).getCount());
		select(R.id.spinnerIlce, 1);
		untilTodayShowsFrom(file("235"));
		select(R.id.spinnerCities, 1);
		assertEquals(1, spinner(R.id.spinnerIlce).getCount());
		assertEquals("محمود راقی", spinner(R.id.spinnerIlce).getSelectedItem());
	}

	@Test
	public void districtShowsTodaysTimesFromItsCachedFileAndIsRestored() {
		activity = StartApp.start().get();
		select(R.id.spinnerCities, 0);
		select(R.id.spinnerIlce, 1);
		untilTodayShowsFrom(file("235"));
		assertTimesOf(file("235"), today());

		// A second start must restore both selections and show the cached file's times at once,
		// with no wait.
		activity = StartApp.start().get();
		assertEquals(0, spinner(R.id.spinnerCities).getSelectedItemPosition());
		assertEquals(1, spinner(R.id.spinnerIlce).getSelectedItemPosition());
		assertTimesOf(file("235"), today());
	}

	@Test
	public void datesOfTodayComeFromTheHijriFile() {
		startAndWait();
		assertDatesOf(today());
		// The Gregorian field must contain the year in Persian digits.
		assertTrue(text(R.id.editTextMiladi).contains(persian(YEAR)));
	}

	@Test
	public void calendarMissingAtAStartOrCutOffMidwayIsDownloadedAgain() throws Exception {
		startAndWait();
		// Settling first keeps the first start's download from rewriting the calendar after it is
		// deleted.
		StartApp.settle();
		File calendar = file("hicri");
		assertTrue(calendar.delete()); // as after a failed download
		// This start's calendar download is dropped partway through writing; the later start must
		// still end up showing today's dates.
		try (Closeable network = StartApp.cutOffWhileWriting(calendar)) {
			StartApp.start();
			StartApp.settle();
		}
		startAndWait();
		assertDatesOf(today());
	}

	@Test
	public void placeTheServerDoesNotKnowShowsTheFailedDownloadToast() {
		activity = StartApp.start().get();
		// Renumbering province 0's district from 201 to 999 makes the app request a place the
		// server does not know, so selecting that province must raise the failure toast.
		activity.dbHelper.getDatabase().execSQL("UPDATE ilceler SET id = ? WHERE id = ?", new Object[] { 999, 201 });
		select(R.id.spinnerCities, 0);
		until(() -> "Failed to download prayer times.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadCutOffMidwayIsDownloadedAgain() throws Exception {
		startAndWait();
		StartApp.settle();
		File kabul = file("201");
		try (Closeable network = StartApp.cutOffWhileWriting(kabul)) {
			select(R.id.spinnerCities, 0);
			until(() -> "Failed to download prayer times.".equals(ShadowToast.getTextOfLatestToast()));
			StartApp.settle();
		}
		// Clicking the Persian date, which returns the screen to today, must fetch the cut-off
		// file again, since the proxy is closed by now.
		activity.findViewById(R.id.editTextFarisi).performClick();
		untilTodayShowsFrom(kabul);
		day(kabul, YEAR + "-12-31"); // the file holds the whole year
		assertTimesOf(kabul, today());
	}

	@Test
	public void nextAndPreviousMoveWithinTheHijriFileAndFarisiReturnsToToday() throws InterruptedException {
		startAndWait();
		StartApp.settle();
		// A fresh start after settling, so the clicks move through complete files.
		activity = StartApp.start().get();
		// 370 clicks run past the year's last day; Increase must stop at the file's last date,
		// which leaves one Decrease landing on the day before it.
		for (int i = 0; i < 370; i++)
			activity.findViewById(R.id.buttonIncrease).performClick();
		activity.findViewById(R.id.buttonDecrease).performClick();
		String dayBeforeLast = YEAR + "-12-30";
		// 208 is the place file of the district that a fresh start selects.
		assertTimesOf(file("208"), dayBeforeLast);
		assertDatesOf(dayBeforeLast);
		// The next-period label and the countdown are filled only when the shown day is today.
		assertEquals(dayBeforeLast.equals(today()), !text(R.id.EditText03).isEmpty());
		assertEquals(dayBeforeLast.equals(today()), !text(R.id.geriSayim).isEmpty());

		activity.findViewById(R.id.editTextFarisi).performClick();
		assertTimesOf(file("208"), today());
		assertDatesOf(today());
		assertFalse(text(R.id.EditText03).isEmpty());
	}

	@Test
	public void timerShowsClockCountdownAndCurrentPeriod() throws InterruptedException {
		ActivityController<NamazVaktiActivity> controller = startAndWait();
		// The clock is read both before and after the wait, so a minute turning over in between
		// still matches one of the two.
		String before = new SimpleDateFormat("HH:mm").format(new Date());
		until(() -> !text(R.id.saatGoster).isEmpty() && !text(R.id.EditText01).isEmpty());
		String after = new SimpleDateFormat("HH:mm").format(new Date());
		String clock = text(R.id.saatGoster);
		assertTrue(clock, clock.equals(persian(before)) || clock.equals(persian(after)));
		for (int id : new int[] { R.id.EditText01, R.id.EditText02, R.id.geriSayim })
			assertTrue(text(id), text(id).matches("[۰-۹]+"));
		// Exactly one field may carry the highlight: a second highlighted field fails the -1
		// check, and none leaves -1, so NEXT[-1] throws.
		int highlighted = -1;
		for (int i = 0; i < SIX.length; i++)
			if (((EditText) activity.findViewById(SIX[i])).getCurrentTextColor() == HIGHLIGHT) {
				assertEquals(-1, highlighted);
				highlighted = i;
			}
		// NEXT[i] is the label shown while period i runs.
		assertEquals(NEXT[highlighted], text(R.id.EditText03));

		controller.pause().stop().destroy();
		// Lets a tick that was already queued before destroy land first, so it cannot undo the
		// clearing below.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.geriSayim)).setText("");
		// Waits longer than a second; a timer still running would refill the field.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the timer ticks on after destroy", "", text(R.id.geriSayim));
	}

	@Test
	public void allTimesButtonOpensTheShownDaysFourteenTimes() throws InterruptedException {
		CountDownLatch downloads = new CountDownLatch(1);
		// Blocking AsyncTask's serial executor holds back the start's downloads, so the button is
		// clicked before any times exist.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				downloads.await();
			} catch (InterruptedException e) {
			}
		});
		activity = StartApp.start().get();
		activity.findViewById(R.id.button1).performClick();
		// With no times loaded, the button must start nothing.
		assertNull("opened before the times are in", shadowOf(activity).getNextStartedActivity());
		// Releases the queued downloads and lets them land before the second start.
		downloads.countDown();
		StartApp.settle();

		startAndWait();
		activity.findViewById(R.id.button1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(vakitlerActivity.class.getName(), intent.getComponent().getClassName());
		// Starts the all-times screen with the very intent the button built.
		vakitlerActivity all = Robolectric.buildActivity(vakitlerActivity.class, intent).setup().get();
		// Listed in the order of a day's fourteen tokens, so field i must show times[i].
		int[] fourteen = { R.id.editTextImsak2, R.id.editTextSabah2, R.id.editTextGunes2, R.id.editTextIsrak,
				R.id.editTextKerahet, R.id.editTextOgle, R.id.editTextIkindi, R.id.editTextAsriSani,
				R.id.editTextIsfirar, R.id.editTextAksam, R.id.editTextIstibak, R.id.editTextYatsi,
				R.id.editTextisa_i_sani, R.id.editTextKible };
		String[] times = times(day(file("208"), today()));
		for (int i = 0; i < fourteen.length; i++)
			assertEquals(persian(times[i]), text(all, fourteen[i]));
		all.findViewById(R.id.button2).performClick();
		assertTrue(all.isFinishing());
	}

	@Test
	public void aboutItemOpensTheDialogThatItsButtonCloses() {
		activity = StartApp.start().get();
		// Returns true only when the activity handled the item.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.hakkimizda));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("ما کیستیم؟", shadowOf(dialog).getTitle());
		assertEquals(R.drawable.question, shadowOf(dialog).getIconId());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> !dialog.isShowing());
	}

	@Test
	public void stopClosesTheDatabase() {
		ActivityController<NamazVaktiActivity> controller = StartApp.start();
		SQLiteDatabase database = controller.get().dbHelper.getDatabase();
		assertTrue(database.isOpen());
		// Pause and stop alone, without destroy, must close the database.
		controller.pause().stop();
		assertFalse(database.isOpen());
	}
}
