/*
 * Feeds XMLEngine a small calendar from memory and checks its lookups by date. An element without
 * tarih and times padded with spaces must not confuse them, and a date with no element gives an
 * empty string.
 */
package solsarel.namazvakti.afganistan;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

public class XMLEngineTest {

	private final XMLEngine xml = new XMLEngine();

	@Before
	public void load() {
		// The undated first element must be skipped by getFirstDate, and the padded times must
		// come back trimmed.
		xml.createDocument(new ByteArrayInputStream(("<takvim>\n"
				+ "<gun gun=\"0\">undated</gun>\n"
				+ "<gun tarih=\"2026-01-01\" gun=\"1\" miladiTarih=\"m1\" persianDate=\"p1\"> 5:30 6:01 </gun>\n"
				+ "<gun tarih=\"2026-01-02\" gun=\"2\">x</gun>\n"
				+ "</takvim>\n").getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void lookupsReadTheElementOfTheDateAndGiveEmptyForAMissingDate() {
		assertEquals("5:30 6:01", xml.getPrayerTimes("2026-01-01"));
		assertEquals("m1", xml.getMiladiTarih("2026-01-01"));
		assertEquals("p1", xml.getPersianDate("2026-01-01"));
		assertEquals("2", xml.getDayofYear("2026-01-02"));
		for (String missing : new String[] { xml.getPrayerTimes("2026-02-01"), xml.getMiladiTarih("2026-02-01"),
				xml.getPersianDate("2026-02-01"), xml.getDayofYear("2026-02-01") })
			assertEquals("", missing);
	}

	@Test
	public void firstAndLastDatesSkipTextAndUndatedElementsBeforeThem() {
		assertEquals("2026-01-01", xml.getFirstDate());
		assertEquals("2026-01-02", xml.getLastDate());
	}
}
