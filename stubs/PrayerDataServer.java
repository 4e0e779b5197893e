/*
 * Stand-in for the prayer-data web server (https://www.prayer-data.example), which cannot be had
 * here. It serves, over HTTPS on 127.0.0.1:443, the two yearly files that NamazVaktiActivity
 * downloads, computed on request:
 *   /XMLservisAndroidVakit.php?sene=YEAR&id=ID.xml  the 14 daily times of a place (places.txt),
 *       from the sun's position that net.e175.klaus:solarpositioning gives;
 *   /XMLservisAndroidHicriFa.php?sene=YEAR&dil=fa   each day's Hijri, Gregorian and Persian solar
 *       dates, written in Dari by ICU4J.
 * Arguments: the PKCS12 key store of its certificate, the store's password, places.txt.
 */
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleUnaryOperator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.e175.klaus.solarpositioning.DeltaT;
import net.e175.klaus.solarpositioning.SPA;
import net.e175.klaus.solarpositioning.SunriseResult;

public class PrayerDataServer {

	static final ZoneId KABUL = ZoneId.of("Asia/Kabul");
	static final double KAABA_LAT = 21.4225, KAABA_LON = 39.8262;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("H:mm");

	/** latitude and longitude of each place id */
	static final Map<Integer, double[]> places = new HashMap<>();
	/** each file as first computed, by its request's query */
	static final Map<String, String> computed = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		char[] password = args[1].toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[0])) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		for (String line : Files.readAllLines(Path.of(args[2]))) {
			String[] fields = line.trim().split("\\s+");
			if (line.startsWith("#") || fields.length < 3)
				continue;
			double[] place = { Double.parseDouble(fields[0]), Double.parseDouble(fields[1]) };
			for (int i = 2; i < fields.length; i++)
				places.put(Integer.parseInt(fields[i]), place);
		}

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/XMLservisAndroidVakit.php", exchange -> {
			Map<String, String> query = query(exchange);
			String id = query.getOrDefault("id", "").replaceFirst("\\.xml$", "");
			double[] place = id.matches("\\d+") ? places.get(Integer.parseInt(id)) : null;
			Integer year = year(query);
			if (place == null || year == null)
				answer(exchange, 404, "unknown place or year");
			else
				answer(exchange, 200, computed.computeIfAbsent(year + "&" + id, key -> prayerTimes(year, place[0], place[1])));
		});
		server.createContext("/XMLservisAndroidHicriFa.php", exchange -> {
			Integer year = year(query(exchange));
			if (year == null)
				answer(exchange, 404, "unknown year");
			else
				answer(exchange, 200, computed.computeIfAbsent(String.valueOf(year), key -> calendar(year)));
		});
		server.start();
	}

	/** The year's file of times: one day element a date, its 14 times in pageIki's order. */
	static String prayerTimes(int year, double lat, double lon) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<vakitler>\n");
		double qibla = bearing(lat, lon, KAABA_LAT, KAABA_LON);
		for (LocalDate day : days(year)) {
			double deltaT = DeltaT.estimate(day);
			DoubleUnaryOperator elevation = seconds -> 90 - SPA.calculateSolarPosition(
					at(day, seconds), lat, lon, 0, deltaT).zenithAngle();
			SunriseResult.RegularDay sun = (SunriseResult.RegularDay) SPA.calculateSunriseTransitSet(
					day.atStartOfDay(KABUL), lat, lon, deltaT);
			double noon = seconds(day, sun.transit()), sunset = seconds(day, sun.sunset());
			DoubleUnaryOperator azimuth = seconds -> SPA.calculateSolarPosition(
					at(day, seconds), lat, lon, 0, deltaT).azimuth();
			// an object's shadow at noon, in object lengths, added to the one or two lengths of asr
			double noonShadow = 1 / Math.tan(Math.toRadians(elevation.applyAsDouble(noon)));
			double asr = Math.toDegrees(Math.atan(1 / (1 + noonShadow)));
			double asrSani = Math.toDegrees(Math.atan(1 / (2 + noonShadow)));
			double[] times = {
					crossing(elevation, noon, -1, -18), crossing(elevation, noon, -1, -12),
					seconds(day, sun.sunrise()), crossing(elevation, noon, -1, 5), noon - 600, noon,
					crossing(elevation, noon, 1, asr), crossing(elevation, noon, 1, asrSani),
					crossing(elevation, noon, 1, 5), sunset,
					crossing(elevation, noon, 1, -10), crossing(elevation, noon, 1, -17),
					crossing(elevation, noon, 1, -19),
					// Seen from Afghanistan the Kaaba lies west of south, where the sun's azimuth
					// rises through the afternoon; after sunset the nearest is the last minute up.
					Math.min(sunset, crossing(seconds -> -azimuth.applyAsDouble(seconds), noon, 1, -qibla)) };
			xml.append("<gun tarih=\"").append(day).append("\">");
			for (int i = 0; i < times.length; i++)
				xml.append(i == 0 ? "" : " ").append(TIME.format(at(day, Math.round(times[i] / 60) * 60)));
			xml.append("</gun>\n");
		}
		return xml.append("</vakitler>\n").toString();
	}

	/**
	 * The second of the day at which the function (the sun's elevation, or the negated azimuth)
	 * passes the given angle, searched from noon towards the morning (side -1) or the evening
	 * (side 1), where it falls.
	 */
	static double crossing(DoubleUnaryOperator falling, double noon, int side, double angle) {
		double near = noon, far = noon + side * 12 * 3600;
		for (int i = 0; i < 24; i++) {
			double middle = (near + far) / 2;
			if (falling.applyAsDouble(middle) > angle)
				near = middle;
			else
				far = middle;
		}
		return (near + far) / 2;
	}

	/** Initial great-circle bearing from the first point to the second, degrees east of north. */
	static double bearing(double lat1, double lon1, double lat2, double lon2) {
		double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dl) * Math.cos(f2);
		double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/** The year's calendar file: each day's Hijri date as text, its other dates as attributes. */
	static String calendar(int year) {
		DateFormat hijri = dates("fa_AF@calendar=islamic-umalqura");
		DateFormat gregorian = dates("fa_AF@calendar=gregorian");
		DateFormat persian = dates("fa_AF@calendar=persian");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<takvim>\n");
		for (LocalDate day : days(year)) {
			Date noon = Date.from(at(day, 12 * 3600).toInstant());
			xml.append("<gun tarih=\"").append(day).append("\" gun=\"").append(day.getDayOfYear())
					.append("\" miladiTarih=\"").append(gregorian.format(noon))
					.append("\" persianDate=\"").append(persian.format(noon)).append("\">")
					.append(hijri.format(noon)).append("</gun>\n");
		}
		return xml.append("</takvim>\n").toString();
	}

	static Iterable<LocalDate> days(int year) {
		return LocalDate.of(year, 1, 1).datesUntil(LocalDate.of(year + 1, 1, 1)).toList();
	}

	static DateFormat dates(String locale) {
		DateFormat format = DateFormat.getDateInstance(DateFormat.LONG, new ULocale(locale));
		format.setTimeZone(TimeZone.getTimeZone(KABUL.getId()));
		return format;
	}

	static ZonedDateTime at(LocalDate day, double seconds) {
		return day.atStartOfDay(KABUL).plus(Math.round(seconds * 1000), ChronoUnit.MILLIS);
	}

	static double seconds(LocalDate day, ZonedDateTime time) {
		return ChronoUnit.MILLIS.between(day.atStartOfDay(KABUL), time) / 1000.0;
	}

	static Integer year(Map<String, String> query) {
		String year = query.getOrDefault("sene", "");
		return year.matches("\\d{4}") ? Integer.valueOf(year) : null;
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		return query;
	}

	static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=utf-8" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
