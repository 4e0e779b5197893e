package solsarel.namazvakti.afganistan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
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

	private static final List<ActivityController<NamazVaktiActivity>> started = new ArrayList<>();

	/** Starts the launcher activity as a new process does: no day is chosen yet. */
	static ActivityController<NamazVaktiActivity> start() {
		try {
			Field currentDate = NamazVaktiActivity.class.getDeclaredField("currentDate");
			currentDate.setAccessible(true);
			currentDate.set(null, "");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ActivityController<NamazVaktiActivity> controller = Robolectric.buildActivity(NamazVaktiActivity.class).setup();
		started.add(controller);
		return controller;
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
	 * Lets the downloads that a test started land, with what they start in turn, and ends the
	 * activities that it started, so that neither a download nor a timer's tick lands in a later
	 * test.
	 */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(60, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (ActivityController<NamazVaktiActivity> controller : started)
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		started.clear();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends the app's HTTPS through a proxy that passes on the first part of the stub's answer,
	 * waits until the app has written some of it to the given file, and then drops the connection
	 * as a failing network does. Closing the result sends the app straight to the stub again.
	 */
	static Closeable cutOffWhileWriting(File file) throws IOException {
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		new Thread(() -> {
			while (!proxy.isClosed()) {
				try (Socket app = proxy.accept(); Socket stub = new Socket(InetAddress.getLoopbackAddress(), 443)) {
					InputStream request = app.getInputStream();
					for (int last = 0; last != 0x0d0a0d0a;) // the end of the CONNECT request
						last = last << 8 | request.read();
					app.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					new Thread(() -> {
						try {
							request.transferTo(stub.getOutputStream());
						} catch (IOException dropped) {
						}
					}).start();
					// the handshake, the headers and part of a year's times
					byte[] buffer = new byte[1024];
					for (int left = 20_000, read; left > 0 && (read = stub.getInputStream().read(buffer, 0,
							Math.min(left, buffer.length))) != -1; left -= read)
						app.getOutputStream().write(buffer, 0, read);
					for (int wait = 0; wait < 600 && file.length() == 0; wait++)
						Thread.sleep(100);
					app.setSoLinger(true, 0);
				} catch (IOException | InterruptedException closed) {
				}
			}
		}).start();
		return () -> {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			proxy.close();
		};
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
