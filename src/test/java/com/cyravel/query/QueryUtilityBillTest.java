/*
 * Runs the QueryUtilityBill functions end to end through Engine.call with NAME=value pairs,
 * against a local PostgreSQL database and the local PropertySystem server, then checks the return
 * code, values left in Etf and the rows in UtilityBillInf and STPPRDINF. The server starts once
 * for the class on a free port, and its bills and notice URLs reach the functions as the BillUrl
 * pair. Both tables are emptied around every test, but the server's set of paid bills is static
 * and lasts for the whole run.
 */
package com.cyravel.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tangdi.production.prvmng.http.client.HttpRequestClient;

import property.PropertySystem;
import tangdi.atc.Atc;
import tangdi.engine.Engine;
import tangdi.engine.context.DB;
import tangdi.engine.context.Etf;

public class QueryUtilityBillTest {

	/**
	 * BillUrl pairs, built once the server's port is known.
	 */
	static String bills, notice;
	static final String ZHANG = "cus_name=张三", ZHANG_ID = "idcard=110101199001011234";

	@BeforeAll
	public static void startPropertySystem() throws Exception {
		// Binding port 0 gets a free port from the OS; closing the socket lets the server bind
		// that port.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		PropertySystem.main(new String[] { String.valueOf(port) });
		bills = "BillUrl=http://localhost:" + port + "/bills";
		notice = "BillUrl=http://localhost:" + port + "/notice";
	}

	/**
	 * Runs both before and after each test, so no test sees another's rows.
	 */
	@BeforeEach
	@AfterEach
	public void emptyTables() {
		sql("DELETE FROM UtilityBillInf");
		sql("DELETE FROM STPPRDINF");
	}

	static void sql(String sql) {
		// ExecSql gives 0 when the statement ran, so a failed statement fails the test at once.
		assertEquals(0, Atc.ExecSql(null, sql));
	}

	static int call(String function, String... pairs) throws Exception {
		// Engine.call clears the context first, so only these pairs are visible and results from
		// an earlier call are gone.
		return Engine.call(QueryUtilityBill.class, function, pairs);
	}

	/* order number, money and status of each stored bill, in the order of monthfeeid and item */
	static String stored() throws Exception {
		StringBuilder s = new StringBuilder();
		// collate "C" orders item types by byte value whatever the database locale, so 房租 comes
		// before 管理费 and the expected strings stay fixed.
		for (Map<String, String> row : DB.execQuery("select * from UtilityBillInf order by Bill_Monthfeeid, Bill_Item_Type collate \"C\"")) {
			s.append(row.get("BILL_PRDORDNO")).append(' ').append(row.get("BILL_MONEY")).append(' ').append(row.get("BILL_STATUS")).append(';');
		}
		return s.toString();
	}

	static String order(String prdordno) throws Exception {
		// Takes the first row, so an order number with no STPPRDINF row throws.
		return DB.execQuery("select ORDSTATUS from STPPRDINF where PRDORDNO='" + prdordno + "'").get(0).get("ORDSTATUS");
	}

	@Test
	public void choiceTimeLineRefusesOnlyAfterTheTimeOnTheMonthsLastDay() throws Exception {
		// The expected code for 0000 depends on whether today is the month's last day, so it is
		// worked out here the same way; 2400 is expected to give 0 on any day.
		boolean lastDay = LocalDate.now().equals(LocalDate.now().with(TemporalAdjusters.lastDayOfMonth()));
		assertEquals(0, call("ChoiceTimeLine", "time_line=2400"));
		assertEquals(lastDay ? 1 : 0, call("ChoiceTimeLine", "time_line=0000"));
	}

	@Test
	public void queryInsertsBillsAndMovesThemOnlyFromACancelledOrder() throws Exception {
		// Queries C001 for October 2026; two bills are expected back and stored under order P1
		// with status 00.
		assertEquals(0, call("QueryUtilityBillInfo", "USERID=U1", "PRONO=P1", "cus_code=C001", ZHANG, ZHANG_ID,
				"periodbegin=202610", "periodend=202610", "feeend=20261031", bills));
		assertEquals("P1 425.00 00;P1 85.00 00;", stored());
		assertTrue(Etf.getChildValue("RspRightDate").contains("2026年10月管理费"));

		// Order P1 is marked 11 and the stored money changed; a new query is then expected to
		// replace the rows with the answer's amounts under P2.
		sql("INSERT INTO STPPRDINF VALUES ('P1','11')");
		sql("UPDATE UtilityBillInf SET Bill_Money='1.00'");
		String[] test = { "USERID=U1", "CUS_NAME=张三", ZHANG_ID, "cus_code=C001", "periodbegin=202610", "periodend=202610", "feeend=20261031", bills };
		assertEquals(0, call("QueryUtilityBillInfoTest", concat(test, "PRONO=P2")));
		assertEquals("P2 425.00 00;P2 85.00 00;", stored());

		// With P2's order at 00, the rows are expected to stay under P2 unchanged.
		sql("INSERT INTO STPPRDINF VALUES ('P2','00')");
		assertEquals(0, call("QueryUtilityBillInfoTest", concat(test, "PRONO=P3")));
		assertEquals("P2 425.00 00;P2 85.00 00;", stored());

		// An empty cus_code with no name or idcard reaches the server with no customer, whose
		// reason is expected in RspErrorDate with code 1.
		assertEquals(1, call("QueryUtilityBillInfoTest", "USERID=U1", "PRONO=P4", "cus_code=", "periodbegin=202610", "periodend=202610", bills));
		assertEquals("no customer given", Etf.getChildValue("RspErrorDate"));
	}

	@Test
	public void queryProKeepsLocalBillsInStepWithTheAnswer() throws Exception {
		String[] pro = { "USERID=U1", ZHANG, ZHANG_ID, "periodbegin=202610", "periodend=202610", "feeend=20261031", bills };
		assertEquals(0, call("QueryUtilityBillInfoPro", concat(pro, "PRONO=P1")));
		assertEquals("P1 425.00 00;P1 85.00 00;", stored());

		sql("INSERT INTO STPPRDINF VALUES ('P1','00')");
		assertEquals(0, call("QueryUtilityBillInfoPro", concat(pro, "PRONO=P2")));
		assertEquals("P1 425.00 00;P1 85.00 00;", stored());

		// One stored amount differing from the answer is expected to cancel the old order as 11
		// and store the answer under the new order.
		sql("UPDATE UtilityBillInf SET Bill_Money='1.00' WHERE Bill_Item_Type='房租'");
		assertEquals(0, call("QueryUtilityBillInfoPro", concat(pro, "PRONO=P3")));
		assertEquals("P3 425.00 00;P3 85.00 00;", stored());
		assertEquals("11", order("P1"));

		sql("INSERT INTO STPPRDINF VALUES ('P3','00')");
		// A missing row is expected to count as a difference as well.
		sql("DELETE FROM UtilityBillInf WHERE Bill_Item_Type='房租'");
		assertEquals(0, call("QueryUtilityBillInfoPro", concat(pro, "PRONO=P4")));
		assertEquals("P4 425.00 00;P4 85.00 00;", stored());
		assertEquals("11", order("P3"));

		sql("INSERT INTO STPPRDINF VALUES ('P4','00')");
		// Moving the rows to 202609, for which the test expects the server to have no bills,
		// should mark rows and order 11; a second query is then expected to give 2.
		sql("UPDATE UtilityBillInf SET Bill_Period='202609'");
		String[] none = { "USERID=U1", "PRONO=P5", ZHANG, ZHANG_ID, "periodbegin=202609", "periodend=202609", "feeend=20260930", bills };
		assertEquals(0, call("QueryUtilityBillInfoPro", none));
		assertEquals("P4 425.00 11;P4 85.00 11;", stored());
		assertEquals("11", order("P4"));
		assertEquals(2, call("QueryUtilityBillInfoPro", none));
	}

	@Test
	public void aNameWithAQuoteIsStoredAndMatched() throws Exception {
		// A name with an apostrophe is run through both the Info and Pro queries, each expected to
		// store the one bill.
		String[] obrien = { "USERID=U3", "cus_code=C003", "cus_name=Mary O'Brien", "idcard=110101199203034321",
				"periodbegin=202610", "periodend=202610", "feeend=20261031", bills };
		assertEquals(0, call("QueryUtilityBillInfo", concat(obrien, "PRONO=P1")));
		assertEquals("P1 95.00 00;", stored());
		assertEquals(0, call("QueryUtilityBillInfoPro", concat(obrien, "PRONO=P2")));
		assertEquals("P2 95.00 00;", stored());
	}

	@Test
	public void prdNameListsEachBillOfTheOrder() throws Exception {
		assertEquals(0, call("QueryUtilityBillInfoTest", "USERID=U1", "PRONO=P1", "CUS_NAME=张三", ZHANG_ID, "cus_code=C001",
				"periodbegin=202610", "periodend=202610", "feeend=20261031", bills));
		assertEquals(0, call("QryPrdName", "Bill_PrdOrdNo=P1", "BillPay_Cust_Id=U1"));
		String name = Etf.getChildValue("PrdNameL");
		// The length check together with both contains checks proves the name holds exactly the
		// two entries, in either order.
		assertEquals("张三2026101号楼101房租425.00|张三2026101号楼101管理费85.00|".length(), name.length());
		assertTrue(name.contains("张三2026101号楼101房租425.00|") && name.contains("张三2026101号楼101管理费85.00|"), name);
	}

	@Test
	public void noticePaysTheOrdersBillsOnce() throws Exception {
		String[] query = { "USERID=U2", "PRONO=P9", "CUS_NAME=李四", "idcard=110101198502025678", "cus_code=C002",
				"periodbegin=202611", "periodend=202611", "feeend=20261130", bills };
		// Stores C002's November bills under P9 first, so the notice has an order to pay.
		assertEquals(0, call("QueryUtilityBillInfoTest", query));
		String[] pay = { "Bill_Cust_Name=李四", "Bill_PrdOrdNo=P9", "BillPay_Amt=1350.00", "BillPay_Cust_Id=U2", notice };
		Properties settings = (Properties) System.getProperties().clone();
		// Points db.url at a port where no database is expected, so the notice is expected to give
		// 2; the saved properties come back in finally.
		System.setProperty("db.url", "jdbc:postgresql://localhost:1/utilitybill");
		try {
			assertEquals(2, call("NoticeUtilityBillInfo", pay));
		} finally {
			System.setProperties(settings);
		}
		// With the database reachable again, the notice is expected to succeed and the server to
		// answer OK.
		assertEquals(0, call("NoticeUtilityBillInfo", pay));
		assertEquals("OK", Etf.getChildValue("RspRightDate"));

		Map<String, String> form = new HashMap<String, String>();
		form.put("cus_code", "C002");
		form.put("periodbegin", "202611");
		form.put("periodend", "202611");
		// substring(8) drops the leading "BillUrl=", leaving the bills URL; OK[] shows the paid
		// bills are no longer listed.
		assertEquals("OK[]", new HttpRequestClient().sendPost(bills.substring(8), form).getContent());

		// A second notice for the same bills is expected to be refused with code 1 and the
		// server's no-unpaid-bill reason.
		assertEquals(1, call("NoticeUtilityBillInfo", pay));
		assertTrue(Etf.getChildValue("RspErrorDate").startsWith("ER[no unpaid bill"));
	}

	static String[] concat(String[] pairs, String pair) {
		// Returns a new array one longer with the pair at the end, leaving the shared array as it
		// was so each call can add a different PRONO.
		String[] all = Arrays.copyOf(pairs, pairs.length + 1);
		all[pairs.length] = pair;
		return all;
	}
}
