/*
 * Runs three console programs and checks what they print. printed swaps System.out for a UTF-8
 * buffer and restores it in finally, so a program that throws still leaves output restored.
 */
package com.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.json.TestJson;

public class ProgramsTest {

	static String printed(Executable program) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			program.execute();
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	@Test
	public void testJsonMainPrintsBothItemsAsOneArray() throws Throwable {
		// Only the last printed line is parsed, taken to be the JSON array of both items.
		String[] lines = printed(() -> TestJson.main(new String[0])).split("\n");
		JSONArray items = new JSONArray(lines[lines.length - 1]);
		assertEquals(2, items.length());
		assertEquals("房租", items.getJSONObject(0).getString("itemtype"));
		assertEquals("管理费", items.getJSONObject(1).getString("itemtype"));
	}

	@Test
	public void testJsonParsePrintsTheBillFields() throws Throwable {
		String bill = "{\"roomname\":\"1号楼101\",\"ctype\":\"住宅\",\"cus_name\":\"张三\",\"memo\":\"房租\",\"itemtype\":\"房租\","
				+ "\"pactmainno\":\"HT1\",\"period\":\"202610\",\"monthfeeid\":\"259675\",\"money\":\"425.00\"}";
		// Removing \r lets the expectation hold with either line separator.
		assertEquals("1号楼101\n住宅\n张三\n房租\n房租\nHT1\n202610\n259675\n425.00\n",
				printed(() -> TestJson.ParseJson(bill)).replace("\r", ""));
	}

	@Test
	public void testPrintsTodaysMonthEndCase() throws Throwable {
		LocalDate today = LocalDate.now();
		LocalDate last = today.with(TemporalAdjusters.lastDayOfMonth());
		String out = printed(() -> com.test.Test.main(new String[0]));
		// BASIC_ISO_DATE formats a LocalDate as yyyyMMdd, the form the program is expected to
		// print.
		assertTrue(out.contains("当月最后一天为：" + last.format(DateTimeFormatter.BASIC_ISO_DATE)), out);
		assertTrue(out.contains(today.equals(last) ? "当前日期为该月最后一天" : "当前日期非该月最后一天"), out);
	}
}
