/*
 * Launches whatever activity the manifest names as launcher, then waits until both the imsak time
 * and the first countdown field are filled. It prints the selected province and district and
 * fourteen labelled fields, then draws the window's decor view into a PNG. The fixed
 * w411dp-h1100dp screen and native graphics mode give the drawing a real size and real pixels.
 */
package solsarel.namazvakti.afganistan;

import static solsarel.namazvakti.afganistan.JobsTest.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, from its manifest's launcher, prints what the main screen shows
 * once the downloads have landed and writes a picture of it to target/screen.png. The README's
 * start command runs it by name, with the prayer-data stub answering; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1100dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The class is taken from the launch intent, so the manifest decides what starts.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		// Waits for the timer's output as well as the times, so the printed countdown is not
		// empty.
		StartApp.until(() -> !text(activity, R.id.editTextImsak).isEmpty() && !text(activity, R.id.EditText01).isEmpty());

		System.out.println("province:     " + ((Spinner) activity.findViewById(R.id.spinnerCities)).getSelectedItem());
		System.out.println("district:     " + ((Spinner) activity.findViewById(R.id.spinnerIlce)).getSelectedItem());
		// names and ids are parallel arrays, so an entry added to one must go at the same index in
		// the other.
		String[] names = { "hijri", "gregorian", "persian", "imsak", "güneş", "öğle", "ikindi", "akşam", "yatsı",
				"next", "countdown h", "countdown m", "countdown s", "clock" };
		int[] ids = { R.id.editTextHicri, R.id.editTextMiladi, R.id.editTextFarisi, R.id.editTextImsak,
				R.id.editTextGunes, R.id.editTextOgle, R.id.editTextIkindi, R.id.editTextAksam, R.id.editTextYatsi,
				R.id.EditText03, R.id.EditText01, R.id.EditText02, R.id.geriSayim, R.id.saatGoster };
		for (int i = 0; i < ids.length; i++)
			System.out.printf("%-13s %s%n", names[i] + ":", text(activity, ids[i]));

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory; if target does not exist, the stream
		// throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture:      target/screen.png");
	}
}
