/*
 * Shows one day's prayer times for a province or district picked from two spinners filled from a
 * local SQLite database, reading a per-place, per-year XML file that is downloaded the first time
 * it is needed. A second yearly XML file gives the Hijri, Persian and Gregorian date strings for
 * each day, and its first and last dates limit the previous/next day buttons. updateUI is the
 * central refresh: it resolves the place ID, loads that place's file, fills the date fields, calls
 * tokenizing and then fillEditTexts, and starts a one-second Timer whose TimerMethod updates the
 * clock and countdown on the UI thread. The methods share currentDate, currentCalendar,
 * timeTokens, vakitDakika, showTimer and the two day-of-year counters, so timeTokens must be
 * filled before fillEditTexts or the detail screen reads it.
 */
package solsarel.namazvakti.afganistan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Single screen holding all state for place selection, day navigation, date display and the live
 * countdown to the next prayer time.
 */
public class NamazVaktiActivity extends Activity {

	// GUI for Spinners
	private int ilID = -1, ilceID = -1;

	/**
	 * Both spinners report to myListener, which tells them apart by view id.
	 */
	private Spinner spinnerCities = null, spinnerIlceler = null;

	/**
	 * Times are written here in Persian digits, and fillEditTexts reads the text back to get hours
	 * and minutes.
	 */
	private EditText editTextImsak = null, editTextImsak2 = null,
			editTextGunes = null, editTextOgle = null, editTextIkindi = null,
			editTextAksam = null, editTextYatsi = null;

	// GUI for HicriTakvim and gerisayim
	private EditText textViewHicri = null, EditText01 = null,
			EditText02 = null, gerisayim = null, EditText03 = null,
			EditText04 = null, editTextFarisi = null, digital = null;

	private Button btnGoster = null, btnBugun = null,
			btnDigerVakitler = null, button2 = null;

	private ImageButton buttonIncrease = null, buttonDecrease = null;

	// for XML Engine
	private XMLEngine xml = null, xml2 = null;

	/**
	 * True only while the shown day is today. It decides whether fillEditTexts picks a countdown
	 * target and whether TimerMethod writes the countdown fields.
	 */
	private boolean showTimer = true;

	/**
	 * Created once by updateUI and cancelled in onDestroy. Later refreshes reuse it rather than
	 * scheduling another.
	 */
	Timer timer;

	Chronometer mChronometer;

	private EditText mTextField;

	/**
	 * Static, so a chosen day survives the activity being created again in the same process. It is
	 * the lookup key for both XML files, formatted with DATE_FORMAT, and is reformatted from
	 * currentCalendar after every change.
	 */
	private static String currentDate = "";

	/**
	 * Moved one day at a time by the day buttons and by the midnight rollover in TimerMethod, and
	 * reset to now when the Persian date field is clicked.
	 */
	private static Calendar currentCalendar = null;

	/**
	 * Zero-padded year-month-day, used by sdf to build the keys that both XML files are searched
	 * with.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * 24-hour clock format. TimerMethod relies on it both for the "00:00:00" midnight test and for
	 * hourToSeconds.
	 */
	public static final String DATE_FORMAT_NOW = "HH:mm:ss";

	Format formatter;

	/**
	 * Both come from the Hijri file's day-of-year for a date; comparing them tells whether the
	 * shown day is today.
	 */
	private int todayDayOfYear, shownDayOfYear;

	// target time of the countdown, in seconds of the day
	private int vakitDakika = 0;

	/**
	 * Whitespace-separated time strings for currentDate. Indices 0 to 13 are read by fillEditTexts
	 * and the detail button.
	 */
	private String[] timeTokens;

	private String HicriTarih;

	private static int number = 5;

	private static int number2 = 5;

	private int hour, minute, saniyee;

	private boolean change = true;

	private boolean control = false;

	/**
	 * Field formatter for currentDate. TimerMethod and fillEditTexts declare a local sdf with the
	 * time format that hides this one.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);

	SharedPreferences mSharedPrefs = null;

	/**
	 * Display names for the province spinner, kept index-aligned with DbIller so a spinner
	 * position selects the matching row.
	 */
	public ArrayList<String> arrayIller = new ArrayList<String>();

	public ArrayList<String> arrayIlceler = new ArrayList<String>();

	/**
	 * Each row holds plaka, il and id in that order. updateUI parses element 2 as the province ID.
	 */
	public ArrayList<ArrayList<Object>> DbIller = new ArrayList<ArrayList<Object>>();

	/**
	 * Each row holds the province name, the district name and its id. Element 2 is the district ID
	 * used for file names.
	 */
	public ArrayList<ArrayList<Object>> DbIlceler = new ArrayList<ArrayList<Object>>();

	DatabaseHelper dbHelper;

	private Cursor c;

	/**
	 * Read from the Hijri file and compared with currentDate by the day buttons to stop navigation
	 * at the file's ends.
	 */
	private String firstDateOfList, lastDateOfList;

	/**
	 * Drives the selection cascade: picking a province reloads the district list and its adapter,
	 * and the district spinner's resulting selection refreshes the screen.
	 */
	AdapterView.OnItemSelectedListener myListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> adapter, View v, int position,
				long id) {
			switch (adapter.getId()) {

			case R.id.spinnerCities:

				// Must run before getSpinnerIlceler, because the new adapter wraps arrayIlceler,
				// which this call clears and refills.
				GetDbIlceler(position);

				getSpinnerIlceler();
				break;

			case R.id.spinnerIlce:

				// A district change alters lookupID, so the prayer file and every time field are
				// reloaded.
				updateUI();
				break;
			default:
				break;
			}

		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private CountDownTimer cc;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main); // set main activity contains views.

		// Listeners are attached before the adapters are set so the first selections made later in
		// onCreate already reach myListener.
		spinnerCities = (Spinner) findViewById(R.id.spinnerCities);
		spinnerCities.setOnItemSelectedListener(myListener);
		spinnerIlceler = (Spinner) findViewById(R.id.spinnerIlce);
		spinnerIlceler.setOnItemSelectedListener(myListener);

		ViewGroup linearLayout11 = (ViewGroup) findViewById(R.id.linearLayout11);

		// Walks the whole subtree under linearLayout11 and formats every EditText found at any
		// depth.
		setEditTextProperties(linearLayout11);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// Actionbar başlığını ayarla (örneğin yıl)
			String yil = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
			String baslik = "اوقات نماز";

			// Only the subtitle year is shown in Persian digits; the title string is set as
			// written.
			yil = convertToPersianDigits(yil);


			actionBar.setTitle(baslik);
			actionBar.setSubtitle(yil);
		}

		// loads Cities
		getDb();
		// get selected position of cities
		getSpinnerCities();

		// Clicking the Persian date jumps back to today and turns the countdown back on.
		editTextFarisi = (EditText) findViewById(R.id.editTextFarisi);
		editTextFarisi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentCalendar = Calendar.getInstance();
				currentDate = sdf.format(currentCalendar.getTime());
				showTimer = true;

				updateUI();
			}
		});

		// Assigned before the Hijri file is checked, so xml2 is not null while a download is still
		// running.
		xml2 = new XMLEngine(); // xml2 değişkenine değer atamaları yapılacak

		checkAndLoadHicriCalendar();

		if (currentDate.equals("")) { // When first loaded, takes today's value to be shown

			currentCalendar = Calendar.getInstance();

			currentDate = sdf.format(currentCalendar.getTime());
		}

		// Each getter caches its view in a field; fields such as EditText01 and gerisayim are
		// later used directly, without the getter.
		getEditTextImsak();
		getEditTextImsak2();
		getEditTextGunes();
		getEditTextOgle();
		getEditTextIkindi();
		getEditTextAksam();
		getEditTextYatsi();
		getGeriSayim();
		getEditText01();
		getEditText02();
		getEditText03();

		// Holds up to 25 tokens; tokenizing writes from index 0 and throws if a day's entry has
		// more.
		timeTokens = new String[25];

		// Right Button Pressed
		buttonIncrease = (ImageButton) findViewById(R.id.buttonIncrease);
		buttonIncrease.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// No move past the last date in the Hijri file; the comparison uses the formatted
				// string.
				if (!currentDate.equals(lastDateOfList)) {

					currentCalendar.add(Calendar.DATE, 1);
					currentDate = sdf.format(currentCalendar.getTime());

					// The countdown is shown only when the shown day is today again.
					shownDayOfYear++;

					if (todayDayOfYear == shownDayOfYear) {

						showTimer = true;
					} else {
						showTimer = false;
					}
					updateUI();
				}
			}
		});

		// Left Button Pressed
		buttonDecrease = (ImageButton) findViewById(R.id.buttonDecrease);
		buttonDecrease.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Mirror of the right button: steps back one day unless already on the file's
				// first date, then adjusts shownDayOfYear and showTimer.
				if (!currentDate.equals(firstDateOfList)) {

					currentCalendar.add(Calendar.DATE, -1);
					currentDate = sdf.format(currentCalendar.getTime());
					shownDayOfYear--;

					if (todayDayOfYear == shownDayOfYear) {
						showTimer = true;
					} else {
						showTimer = false;
					}
					updateUI();
				}
			}
		});

		pageIki();

		// 99999 marks a position that was never saved; the default is then position 7 in the
		// province list.
		int selectedItemAt = getSharedPreferences("xmlFile",
				Activity.MODE_PRIVATE).getInt("ilSelectedItemPosition", 99999);
		if (selectedItemAt == 99999) {
			selectedItemAt = 7;
		}
		// Setting the province starts the listener cascade, which loads districts and restores the
		// saved district.
		spinnerCities.setSelection(selectedItemAt);

		updateUI();
	}


	private void setEditTextProperties(ViewGroup parentLayout) {
		for (int i = 0; i < parentLayout.getChildCount(); i++) {
			View childView = parentLayout.getChildAt(i);

			if (childView instanceof ViewGroup) {
				// Eğer çocuk bir ViewGroup ise, recursive olarak kontrol et
				setEditTextProperties((ViewGroup) childView);
			} else if (childView instanceof EditText) {
				EditText editText = (EditText) childView;

				// Datetime input type suits the digits, colons and dashes these fields hold.
				editText.setInputType(InputType.TYPE_CLASS_DATETIME);

				// Eğer üst layout bir LinearLayout ise, layout parametrelerini ayarla
				if (parentLayout instanceof LinearLayout) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
					);
					params.gravity = Gravity.CENTER_HORIZONTAL;
					editText.setLayoutParams(params);
				}
			}
		}
	}

	/**
	 * Maps every character that Character.isDigit accepts to the Persian digit with the same
	 * numeric value and copies all other characters. For example "12" becomes "۱۲".
	 */
	private String convertToPersianDigits(String inputText) {
		final char[] persianDigits = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
		StringBuilder convertedText = new StringBuilder();

		for (char ch : inputText.toCharArray()) {
			if (Character.isDigit(ch)) {
				convertedText.append(persianDigits[Character.getNumericValue(ch)]);
			} else {
				convertedText.append(ch);
			}
		}

		return convertedText.toString();
	}


	private void checkAndLoadHicriCalendar() {

		//Hicri takvimi için güncel yılı al
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);

		//Hicri Tarihler için güncel yıla göre bir dosya adı
		String fileName = "hicri_" + year + ".xml";

		// getFilesDir is the same private directory that openFileInput and openFileOutput use, so
		// this check matches the file the download writes.
		File file = new File(getFilesDir(), fileName);
		if (file.exists()) {

			//kayıtlı güncel yıla göre Hicri tarih dosyasını yükle
			loadHicriDataFromFile(fileName);
		} else {
			//yıllık hicri tarihleri sunucudan indir ve kaydet
			downloadHicriCalendar(year);
		}
	}

	private void loadHicriDataFromFile(String fileName) {

		try {
			// Reads the yearly Hijri file by name from the app's private files directory.
			FileInputStream fis = openFileInput(fileName);
			xml2 = new XMLEngine();
			xml2.createDocument(fis);

			if (xml2 != null) {

				// These bounds limit the previous/next day buttons. They are set even while
				// currentDate is still empty, as it is when onCreate loads a saved file.
				firstDateOfList = xml2.getFirstDate();
				lastDateOfList = xml2.getLastDate();

				// The Hijri engine's getPrayerTimes gives the Hijri date text for currentDate; an
				// empty result skips the field, the day counters and the refresh.
				String gettingHicriDate = xml2.getPrayerTimes(currentDate);
				EditText editTextHicri = (EditText) findViewById(R.id.editTextHicri);

				if (!gettingHicriDate.isEmpty()) {

					editTextHicri.setText(gettingHicriDate);

					String tempDateOfYear = xml2.getDayofYear(currentDate);
					if (!tempDateOfYear.isEmpty()) {
						// Both counters start at today's day-of-year. The day buttons move only
						// shownDayOfYear.
						shownDayOfYear = Integer.parseInt(tempDateOfYear);
						todayDayOfYear = shownDayOfYear;
					}
					// Refreshes the place's times now that the date fields and navigation limits
					// are available.
					updateUI();
				}
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	// sunucu tarafından hicri takvimleri getirme
	private void downloadHicriCalendar(final int year) {
		// The download runs on a background thread; onPostExecute then runs on the UI thread,
		// where loading the file and touching views is allowed.
		new AsyncTask<Integer, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... params) {
				try {
					int year = params[0];
					String urlString = "https://www.prayer-data.example/XMLservisAndroidHicriFa.php?sene="+year+"&dil=fa";
					URL url = new URL(urlString);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.connect();

					// Any status other than 200 returns false and writes no file, so the next
					// launch tries again.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream input = connection.getInputStream();
						FileOutputStream output = openFileOutput("hicri_" + year + ".xml", Context.MODE_PRIVATE);

						// Copies the response in 1 KB chunks until read returns -1 at end of
						// stream.
						byte[] buffer = new byte[1024];
						int bytesRead;

						try {
							while ((bytesRead = input.read(buffer)) != -1) {
								output.write(buffer, 0, bytesRead);
							}
						} catch (IOException e) {
							// A partial file would be loaded and never downloaded again.
							deleteFile("hicri_" + year + ".xml");
							throw e;
						} finally {
							output.close();
							input.close();
						}

						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The Hijri file is loaded only after a complete download; on failure the date
				// fields stay empty until a later launch.
				if (result) {
					loadHicriDataFromFile("hicri_" + year + ".xml");
				}
			}
		}.execute(year);
	}

	private void downloadAndSavePrayerTimes(final int sehirID, final String fileName) {
		// The year is fixed when the download starts and used both in the request and by the
		// caller's file name.
		final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {

					// The place ID and year select which yearly file the server returns; the
					// caller names the local copy the same way updateUI looks for it.
					String downloadUrl = "https://www.prayer-data.example/XMLservisAndroidVakit.php?sene=" + currentYear + "&id=" + sehirID + ".xml";
					URL url = new URL(downloadUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.connect();
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream input = connection.getInputStream();
						FileOutputStream output = openFileOutput(fileName, Context.MODE_PRIVATE);
						byte[] buffer = new byte[1024];
						int bytesRead;
						try {
							while ((bytesRead = input.read(buffer)) != -1) {
								output.write(buffer, 0, bytesRead);
							}
						} catch (IOException e) {
							// A partial file would be read and never downloaded again.
							deleteFile(fileName);
							throw e;
						} finally {
							output.close();
							input.close();
						}
						return true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On success updateUI runs again, and this time the file exists, so the times are
				// shown.
				if (result) {
					updateUI();
				} else {
					Toast.makeText(getApplicationContext(), "Failed to download prayer times.", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void updateUI() {
		// Fetch the current city and district ID
		ilID = Integer.parseInt(DbIller.get(spinnerCities.getSelectedItemPosition()).get(2).toString());
		// A province with no districts falls back to ilceID -1.
		if (DbIlceler.size() != 0) {
			ilceID = Integer.parseInt(DbIlceler.get(spinnerIlceler.getSelectedItemPosition()).get(2).toString());
		} else {
			ilceID = -1;
		}
		// The district ID wins when there is one; otherwise the province ID names the file.
		int lookupID = ilceID == -1 ? ilID : ilceID;

		// Construct the filename
		String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// For example lookupID 57 gives "57_" followed by the four-digit year and ".xml".
		String fileName = lookupID + "_" + currentYear + ".xml";
		File file = new File(getFilesDir(), fileName);

		//Check if the file exists
		if (!file.exists()) {

			// File doesn't exist, download and save it; updateUI runs again when done
			downloadAndSavePrayerTimes(lookupID, fileName);
		}

		// Load the prayer times data
		try {
			// If the download just started, the file is still missing, FileInputStream throws
			// FileNotFoundException, and the method returns here until the download calls it
			// again.
			FileInputStream fis = new FileInputStream(file);
			xml = new XMLEngine();
			xml.createDocument(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return; // Exit the method if the file cannot be read
		}

		// Check if prayer times are available for the current date
		try {
			// An empty entry means the file has no times for this date. It is routed into the same
			// catch as any lookup error so one toast covers both.
			if (xml.getPrayerTimes(currentDate).equals("")) {
				throw new Exception();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Vakitlere Ulaşılamadı. Uygulamayı Güncelleyiniz...", Toast.LENGTH_SHORT).show();
			return; // Exit the method if data is not available
		}

		// Update UI with the retrieved data
		String persianDate = xml2.getPersianDate(currentDate);
		editTextFarisi.setText(persianDate);
		// timeTokens must be filled here, before fillEditTexts reads indices 0 to 11.
		tokenizing(xml.getPrayerTimes(currentDate));

		// Store the selected position of the city spinner
		SharedPreferences.Editor editor = getSharedPreferences("xmlFile", Activity.MODE_PRIVATE).edit();
		editor.putInt("ilSelectedItemPosition", spinnerCities.getSelectedItemPosition());
		editor.putInt("ilceSelectedItemPosition", spinnerIlceler.getSelectedItemPosition());
		editor.commit();

		// Initialize common views and set initial data
		EditText01.setText("");
		EditText02.setText("");
		gerisayim.refreshDrawableState();
		gerisayim.clearComposingText();

		String gettingHicriDate = xml2.getPrayerTimes(currentDate);
		EditText editTextHicri = (EditText) findViewById(R.id.editTextHicri);
		editTextHicri.setText(gettingHicriDate);


		// Set miladi tarih
		String gettingMiladiTarih = xml2.getMiladiTarih(currentDate);
		EditText editTextMiladi = (EditText) findViewById(R.id.editTextMiladi);
		editTextMiladi.setText(gettingMiladiTarih);

		fillEditTexts();

		if (showTimer) {

			EditText01.setText("");
			EditText02.setText("");
			gerisayim.clearComposingText();
			gerisayim.refreshDrawableState();

			control = true;

			// The timer ticks every 1000 ms from now on, even when another day is shown, because
			// TimerMethod itself checks showTimer.
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						TimerMethod();
					}
				}, 0, 1000);
			}
		} else {
			// On any other day the countdown fields are blanked; only the clock keeps updating.
			EditText01.setText("");
			EditText02.setText("");
			gerisayim.setText("");
		}
	}


	public void onFarisiEditTextClick(View v) {
		currentCalendar = Calendar.getInstance();
		currentDate = sdf.format(currentCalendar.getTime());
		updateUI();
	}

	/** Initiate SQLite Object & get data into cursor by cities */

	public void getDb() {
		dbHelper = new DatabaseHelper(this);
		dbHelper.createDataBase();
		dbHelper.openDataBase();
		// Column order plaka, il, id fixes the cursor indices 0, 1 and 2 read below.
		Cursor cursor = dbHelper.getDatabase().query(
				"iller", new String[] {
						"plaka", "il",
						"id" }, null, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			DbIller.clear();
			do {

				// arrayIller gets the name while DbIller gets the full row, keeping both lists on
				// the same index.
				arrayIller.add(cursor.getString(1));
				// Add values to DbIller ArrayList
				ArrayList<Object> row = new ArrayList<Object>();
				row.add(cursor.getInt(0));
				row.add(cursor.getString(1));
				row.add(cursor.getInt(2));

				DbIller.add(row);
			} while (cursor.moveToNext());

		} else {
			Toast.makeText(getApplicationContext(), "DataBase Hatası",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void GetDbIlceler(int ilPosition) {
		dbHelper.close();
		dbHelper = new DatabaseHelper(this);
		dbHelper.createDataBase();
		dbHelper.openDataBase();
		arrayIlceler.clear();
		DbIlceler.clear();

		// Districts are matched on the province name taken from arrayIller, not on its id.
		String[] params = { arrayIller.get(ilPosition) };

		Cursor cursor = dbHelper.getDatabase().query(
				"ilceler", new String[] {
						"il",
						"ilce", "id"}, "il = ?",
				params, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				arrayIlceler.add(cursor.getString(1));
				// Add values to DbIlceler ArrayList
				ArrayList<Object> row = new ArrayList<Object>();
				// The province name is read as a string, unlike plaka in DbIller.
				row.add(cursor.getString(0));
				row.add(cursor.getString(1));
				row.add(cursor.getInt(2));
				DbIlceler.add(row);
			} while (cursor.moveToNext());

		} else {
			Toast.makeText(getApplicationContext(), "DataBase Hatası",
					Toast.LENGTH_SHORT).show();
		}
		cursor.close();
	}

	private Spinner getSpinnerCities() {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, arrayIller);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerCities.setAdapter(adapter);

		return spinnerCities;
	}

	private Spinner getSpinnerIlceler() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, arrayIlceler);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerIlceler.setAdapter(adapter);

		// A saved district position is restored while the saved province is shown, otherwise the
		// first entry is selected.
		int selectedItemAt = getSharedPreferences("xmlFile", Activity.MODE_PRIVATE).getInt("ilSelectedItemPosition",99999);
		int selectedIlceItemPosition = getSharedPreferences("xmlFile", Activity.MODE_PRIVATE).getInt("ilceSelectedItemPosition",99999);

		// The saved district is restored only when the province now shown is the saved one. For
		// example saved province 7 with saved district 3 restores 3 while province 7 is selected,
		// and any other province starts at 0.
		if (selectedIlceItemPosition == 99999 || selectedItemAt != spinnerCities.getSelectedItemPosition()) {
			spinnerIlceler.setSelection(0);

		} else {

			spinnerIlceler.setSelection(selectedIlceItemPosition);
		}
		return spinnerIlceler;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the hakkimizda item is handled; returning false for others leaves them to default
		// handling.
		switch (item.getItemId()) {

		case R.id.hakkimizda:
			showalertBox();
			return true;

		default:
			return false;
		}
	}

	public void showalertBox() {
		// set alert and set its components
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ما کیستیم؟");
		builder.setMessage("بعنوان تیم prayerteam.example، ما سعی میکنیم که اوقات نماز درست و صحیح را به کاربران خودمان بدون نیاز به اینترنت ارائه دهیم. برای اطلاعات بیشتر، میتوانید به آدرس اینترنتی \"info@prayerteam.example\" ای میل بفرستید.");
		builder.setIcon(R.drawable.question);
		builder.setCancelable(true);
		builder.setPositiveButton("متشکریم..",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});

		// This later call overrides setCancelable(true), so the dialog closes only through its
		// button.
		builder.setCancelable(false);
		AlertDialog alert = builder.create();

		alert.show();
	}

	/** Edit Text for Imsak Vakti */
	private EditText getEditTextImsak() {
		// Each view getter looks the view up once and reuses the cached field afterwards.
		if (editTextImsak == null)
			editTextImsak = (EditText) findViewById(R.id.editTextImsak);
		return editTextImsak;
	}

	/** Edit Text for Sabah Çıkışı Vakti (Nevale Vakti) */
	private EditText getEditTextImsak2() {
		if (editTextImsak2 == null)
			editTextImsak2 = (EditText) findViewById(R.id.editTextImsak2);
		return editTextImsak2;
	}

	/** Edit Text for Güneş Vakti */
	private EditText getEditTextGunes() {
		if (editTextGunes == null)
			editTextGunes = (EditText) findViewById(R.id.editTextGunes);
		return editTextGunes;
	}

	/** Edit Text for Öğle Vakti */
	private EditText getEditTextOgle() {
		if (editTextOgle == null)
			editTextOgle = (EditText) findViewById(R.id.editTextOgle);
		return editTextOgle;
	}

	/** Edit Text for İkindi Vakti */
	private EditText getEditTextIkindi() {
		if (editTextIkindi == null)
			editTextIkindi = (EditText) findViewById(R.id.editTextIkindi);
		return editTextIkindi;
	}

	/** Edit Text for Akşam Vakti */
	private EditText getEditTextAksam() {
		if (editTextAksam == null)
			editTextAksam = (EditText) findViewById(R.id.editTextAksam);
		return editTextAksam;
	}

	/** Edit Text for Yatsı Vakti */
	private EditText getEditTextYatsi() {
		if (editTextYatsi == null)
			editTextYatsi = (EditText) findViewById(R.id.editTextYatsi);
		return editTextYatsi;
	}

	/** Edit Text for remaining hours of the countdown */
	private EditText getEditText01() {
		if (EditText01 == null)
			EditText01 = (EditText) findViewById(R.id.EditText01);
		return EditText01;
	}

	/** Edit Text for remaining minutes of the countdown */
	private EditText getEditText02() {
		if (EditText02 == null)
			EditText02 = (EditText) findViewById(R.id.EditText02);
		return EditText02;
	}

	/** Edit Text for the countdown label */
	private EditText getEditText03() {
		if (EditText03 == null)
			EditText03 = (EditText) findViewById(R.id.EditText03);
		return EditText03;
	}

	/** Edit Text for remaining seconds of the countdown */
	private EditText getGeriSayim() {
		if (gerisayim == null)
			gerisayim = (EditText) findViewById(R.id.geriSayim);
		return gerisayim;
	}

	private EditText getdigital() {
		if (digital == null)
			digital = (EditText) findViewById(R.id.saatGoster);
		return digital;
	}

	// Hour passed to seconds
	public int hourToSeconds(String ss) {

		// Expects "HH:mm:ss" with three parts. For example "01:02:03" gives 3600 + 120 + 3 = 3723
		// seconds.
		return Integer.parseInt(ss.split(":")[0]) * 60 * 60
				+ Integer.parseInt(ss.split(":")[1]) * 60
				+ Integer.parseInt(ss.split(":")[2]);
	}

	public void TimerMethod() {

		// The Timer calls this on its own thread, so every view update is posted to the UI thread.
		this.runOnUiThread(new Runnable() {
			public void run() {

				Calendar cal = Calendar.getInstance();
				// Local time formatter hiding the field sdf; the midnight branch reaches the date
				// formatter through NamazVaktiActivity.this.
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
				String saniye = sdf.format(cal.getTime());
				String saat = saniye.substring(0, 5);

				int vakit_sn = hourToSeconds(saniye);
				// vakitDakika is already in seconds. For example target 13:00 is 46800 and now
				// 12:15:30 is 44130, leaving 2670 seconds: 0 hours, 44 minutes and 30 seconds.
				int kalan_sn = vakitDakika - vakit_sn;
				int kalan_saat = kalan_sn / 3600;
				int kalan_dk = kalan_sn - (kalan_saat * 3600);
				int kalan_dakika = kalan_dk / 60;
				int sn = kalan_dk - (kalan_dakika * 60);

				saat = convertNumbersPersian(saat);

				getdigital().setText(saat);

				if (showTimer) {
					EditText01.setText(convertNumbersPersian(Integer
							.toString(kalan_saat)));
					EditText02.setText(convertNumbersPersian(Integer
							.toString(kalan_dakika)));
					gerisayim.setText(convertNumbersPersian(Integer
							.toString(sn)));

				}

				// Check when is 00:00:00, then move on to the next day
				if (saniye.equals("00:00:00")) {
					currentCalendar.add(Calendar.DATE, 1);
					currentDate = NamazVaktiActivity.this.sdf.format(currentCalendar.getTime());
					// The new year's first day is not in the loaded Hijri file.
					String gun = xml2.getDayofYear(currentDate);
					if (!gun.isEmpty()) {
						todayDayOfYear = Integer.parseInt(gun);
					}
					shownDayOfYear++;

					// Runs editTextFarisi's click listener, which resets to today, turns showTimer
					// on and calls updateUI for the new day.
					editTextFarisi.performClick();
				}

				hour = kalan_saat;
				minute = kalan_dakika;

				// When the countdown reaches zero, fillEditTexts picks the next period and sets a
				// new target.
				if (hour == 0 && minute == 0 && sn == 0) {
					fillEditTexts();
					change = true;
				}
			}
		});
	}

	// Method for tokenizing prayer times
	private void tokenizing(String vakitler) {
		// StringTokenizer splits on whitespace. A shorter entry leaves earlier values in the
		// unused later slots.
		StringTokenizer tokenizeStr = new StringTokenizer(vakitler);
		int i = 0;

		while (tokenizeStr.hasMoreTokens()) {

			timeTokens[i] = tokenizeStr.nextToken();
			i++;

		}
	}

	// converting numbers
	private String convertNumbersPersian(String numberWord) {
		// Used for time strings and countdown numbers, which can be negative once the target has
		// passed.
		StringBuilder numberOrder = new StringBuilder();
		//اعداد فارسی
		char[] persianDigits = {'۰', '۱', '۲', '۳',
				'۴', '۵', '۶', '۷', '۸', '۹'};

		for (int i = 0; i < numberWord.length(); i++) {
			if (numberWord.charAt(i) == ':') {
				numberOrder.append(':');
			}else if(numberWord.charAt(i) == '-') {
				numberOrder.append('-');
			} else {
				// Only ':' and '-' are copied through; any other non-digit makes parseInt throw
				// NumberFormatException.
				numberOrder.append(persianDigits[Integer.parseInt(numberWord.charAt(i)
						+ "")]);
			}
		}

		return numberOrder.toString();

	}

	private int findDay() {
		return Integer.parseInt(xml2.getDayofYear(currentDate));
	}


	private void fillEditTexts() {

		Calendar cal = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);

		// The current wall-clock time; only its hour and minute take part in choosing the period.
		String saat = sdf.format(cal.getTime());

		// Imsak
		String getString = saat.substring(0, 2);
		String getString2 = saat.substring(3, 5);

		int saat_i = Integer.parseInt(getString);
		int dakika_i = Integer.parseInt(getString2);

		// The text is read back after conversion. Integer.parseInt accepts Persian digits, and
		// each digit stays one character, so "4:30" has length 4 and "04:30" has length 5.
		getEditTextImsak().setText(convertNumbersPersian(timeTokens[0]));
		String imsak = getEditTextImsak().getText().toString();

		if (imsak.length() == 4) {
			getString = imsak.substring(0, 1);
			getString2 = imsak.substring(2, 4);
		} else if (imsak.length() == 5) {
			getString = imsak.substring(0, 2);
			getString2 = imsak.substring(3, 5);
		} else {
			getString = null;
			getString2 = null;
		}


		// Any length other than 4 or 5 leaves null here, and parseInt then throws
		// NumberFormatException.
		int saat_imsak = Integer.parseInt(getString);
		int dakika_imsak = Integer.parseInt(getString2);

		// Güneş
		getEditTextGunes().setText(convertNumbersPersian(timeTokens[2]));
		String gunes = getEditTextGunes().getText().toString();
		if (gunes.length() == 4) {
			getString = gunes.substring(0, 1);
			getString2 = gunes.substring(2, 4);
		} else if (gunes.length() == 5) {
			getString = gunes.substring(0, 2);
			getString2 = gunes.substring(3, 5);
		} else {
			getString = null;
			getString2 = null;
		}

		int saat_gunes = Integer.parseInt(getString);
		int dakika_gunes = Integer.parseInt(getString2);

		// Öğle
		getEditTextOgle().setText(convertNumbersPersian(timeTokens[5]));
		String ogle = getEditTextOgle().getText().toString();
		// Öğle and the times after it are always read as two-digit hours at fixed offsets.
		getString = ogle.substring(0, 2);
		getString2 = ogle.substring(3, 5);
		int saat_ogle = Integer.parseInt(getString);
		int dakika_ogle = Integer.parseInt(getString2);

		// İkindi
		getEditTextIkindi().setText(convertNumbersPersian(timeTokens[7]));
		String ikindi = getEditTextIkindi().getText().toString();
		getString = ikindi.substring(0, 2);
		getString2 = ikindi.substring(3, 5);

		int saat_ikindi = Integer.parseInt(getString);
		int dakika_ikindi = Integer.parseInt(getString2);

		// Akşam
		getEditTextAksam().setText(convertNumbersPersian(timeTokens[9 ]));
		String aksam = getEditTextAksam().getText().toString();
		getString = aksam.substring(0, 2);
		getString2 = aksam.substring(3, 5);

		int saat_aksam = Integer.parseInt(getString);
		int dakika_aksam = Integer.parseInt(getString2);

		// Yatsı
		getEditTextYatsi().setText(convertNumbersPersian(timeTokens[11]));
		String yatsi = getEditTextYatsi().getText().toString();
		getString = yatsi.substring(0, 2);
		getString2 = yatsi.substring(3, 5);
		int saat_yatsi = Integer.parseInt(getString);
		int dakika_yatsi = Integer.parseInt(getString2);

		// reset all prayer times to the default colour
		getEditTextImsak().setTextColor(Color.RED);
		getEditTextGunes().setTextColor(Color.RED);
		getEditTextOgle().setTextColor(Color.RED);
		getEditTextIkindi().setTextColor(Color.RED);
		getEditTextAksam().setTextColor(Color.RED);
		getEditTextYatsi().setTextColor(Color.RED);

		//Şu anki saat ve vakitler dakika cinsinden

		saat_i = saat_i * 60 + dakika_i;
		saat_imsak = saat_imsak * 60 + dakika_imsak;
		saat_gunes = saat_gunes * 60 + dakika_gunes;
		saat_ogle = saat_ogle * 60 + dakika_ogle;
		saat_ikindi = saat_ikindi * 60 + dakika_ikindi;
		saat_aksam = saat_aksam * 60 + dakika_aksam;
		saat_yatsi = saat_yatsi * 60 + dakika_yatsi;

		//Calculate Time Difference between now and prayer times in minute format

		int kalan_dakika;

		if (showTimer) {
			// Picks the period containing now and targets its end. For example now 12:40 (760)
			// with öğle 740 and ikindi 945 lands in the öğle branch with 205 minutes left and
			// target 945.
			if (saat_i >= (saat_imsak) && (saat_i) < (saat_gunes)) {
				getEditTextImsak().setTextColor(0xFF000080);
				getEditText03().setText("مدت مانده به طلوع خورشید");
				kalan_dakika = (saat_gunes) - (saat_i);
				vakitDakika = (saat_gunes);
			} else if (saat_i >= saat_gunes && saat_i < saat_ogle){
				getEditTextGunes().setTextColor(0xFF000080);
				getEditText03().setText("مدت مانده به ظهر");
				kalan_dakika = saat_ogle - saat_i;
				vakitDakika = saat_ogle;
			} else if (saat_i >= saat_ogle && saat_i < saat_ikindi){
				getEditTextOgle().setTextColor(0xFF000080);
				getEditText03().setText("مدت مانده به عصر");
				kalan_dakika = saat_ikindi - saat_i;
				vakitDakika = saat_ikindi;
			} else if (saat_i >= saat_ikindi && saat_i < saat_aksam){
				getEditTextIkindi().setTextColor(0xFF000080);
				getEditText03().setText("مدت مانده به شب");
				vakitDakika = saat_aksam;
				// Only this branch subtracts one extra minute; kalan_dakika feeds just hour and
				// minute, not the seconds target.
				kalan_dakika = saat_aksam - saat_i - 1;
			} else if (saat_i >= saat_aksam && saat_i < saat_yatsi){
				getEditTextAksam().setTextColor(0xFF000080);
				getEditText03().setText("مدت مانده به عشاء");
				vakitDakika = saat_yatsi;
				kalan_dakika = saat_yatsi - saat_i;
			} else {
				getEditTextYatsi().setTextColor(0xFF000080);
				getEditText03().setText("مدت مانده به امساک");

				// Between midnight and imsak the target is the same day's imsak. For example now
				// 02:00 (120) with imsak 270 leaves 150 minutes.
				if (saat_imsak > saat_i) {
					kalan_dakika = saat_imsak - saat_i;
					vakitDakika = saat_imsak;
				} else if (saat_imsak < saat_i && saat_yatsi <= saat_i) {
					// After isha and before midnight the target is the next imsak. For example, now
					// 22:00 (1320) with imsak 04:30 (270) gives 1440 - 1320 + 270 = 390 minutes left.
					kalan_dakika = 24*60 - saat_i + saat_imsak;
					// This can exceed one day. 270 + 1440 = 1710 minutes, which becomes 102600
					// seconds below, so the seconds countdown in TimerMethod stays positive past
					// midnight.
					vakitDakika = saat_imsak + 24*60;
				} else {
					kalan_dakika = 0;
				}
			}

		} else {
			getEditText03().setText("");
			kalan_dakika = 0;
		}

		// Secondary Calculation
		vakitDakika = vakitDakika * 60;
		hour = (kalan_dakika / 60);
		// For example 185 minutes left gives hour 3 and minute 4. TimerMethod overwrites both on
		// its next tick.
		minute = ((kalan_dakika) % 60) - 1;

	}

	/** Opens the screen with all prayer times of the current date */
	public void pageIki() {
		btnDigerVakitler = (Button) findViewById(R.id.button1);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnDigerVakitler.setLayoutParams(layoutParams);

		btnDigerVakitler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// There are no times to show until updateUI has read a place's file.
				if (xml == null) {
					return;
				}
				// Tokenizes again for currentDate so the detail screen shows the day now on
				// screen.
				tokenizing(xml.getPrayerTimes(currentDate));
				String imsak = convertNumbersPersian(timeTokens[0]);
				String sabahcikisi = convertNumbersPersian(timeTokens[1]);
				String gunes = convertNumbersPersian(timeTokens[2]);
				String israk = convertNumbersPersian(timeTokens[3]);
				String kerahet = convertNumbersPersian(timeTokens[4]);
				String ogle = convertNumbersPersian(timeTokens[5]);
				String ikindi = convertNumbersPersian(timeTokens[6]);
				String ASRIsani = convertNumbersPersian(timeTokens[7]);
				String isfir = convertNumbersPersian(timeTokens[8]);
				String aksam = convertNumbersPersian(timeTokens[9]);
				String Istibak = convertNumbersPersian(timeTokens[10]);
				String yatsi = convertNumbersPersian(timeTokens[11]);
				String ishai = convertNumbersPersian(timeTokens[12]);
				String kible = convertNumbersPersian(timeTokens[13]);

				// The new screen gets the province position and fourteen Persian-digit time
				// strings, each under its own extra key.
				Intent intent = new Intent(NamazVaktiActivity.this,vakitlerActivity.class);
				intent.putExtra("spinner", spinnerCities.getSelectedItemPosition());

				intent.putExtra("imsak", imsak);
				intent.putExtra("sabah", sabahcikisi);
				intent.putExtra("gunes", gunes);
				intent.putExtra("Israk", israk);
				intent.putExtra("kerahet", kerahet);
				intent.putExtra("ogle", ogle);
				intent.putExtra("ikindi", ikindi);
				intent.putExtra("asr_i_sani", ASRIsani);
				intent.putExtra("Isfirar", isfir);
				intent.putExtra("aksam", aksam);
				intent.putExtra("Istibak", Istibak);
				intent.putExtra("yatsi", yatsi);
				intent.putExtra("isa_i_sani", ishai);
				intent.putExtra("Kible", kible);

				startActivity(intent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Otherwise the timer's thread keeps ticking, and keeps this activity, after it is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onStop() {

		// Releases the database helper whenever the screen stops being visible.
		super.onStop();
		dbHelper.close();

	}

}
