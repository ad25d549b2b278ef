/*
 * Stand-in for the property management system (物业系统), which can't be had here: a small HTTP server on
 * this machine with its bills read from a data file (default stubs/property/bills.json).
 * POST /bills: the customer's unpaid bills, OK[...] / OK[] / ER[reason]; POST /notice: a payment notice, OK / ER[reason].
 * Arguments: port [bills file]; setting sign.key (system property), the key the notice items are signed with.
 */
package property;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tangdi.production.prvmng.http.client.HttpRequestClient;

public class PropertySystem {

	private static JSONArray bills;
	private static final Set<String> paid = new HashSet<String>();

	public static void main(String[] args) throws IOException {
		String file = args.length > 1 ? args[1] : "stubs/property/bills.json";
		bills = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/bills", ex -> answer(ex, query(form(ex))));
		server.createContext("/notice", ex -> answer(ex, notice(form(ex))));
		server.start();
		System.out.println("property system stand-in on http://localhost:" + server.getAddress().getPort());
	}

	static synchronized String query(Map<String, String> f) {
		if (blank(f.get("cus_code")) && blank(f.get("cus_name")) && blank(f.get("idcard"))) {
			return "ER[no customer given]";
		}
		JSONArray found = new JSONArray();
		for (int i = 0; i < bills.length(); i++) {
			JSONObject bill = bills.getJSONObject(i);
			String period = bill.getString("period");
			if (!paid.contains(key(bill)) && same(f, bill, "cus_code") && same(f, bill, "cus_name") && same(f, bill, "idcard")
					&& period.compareTo(f.get("periodbegin")) >= 0 && period.compareTo(f.get("periodend")) <= 0) {
				found.put(bill);
			}
		}
		return "OK" + found;
	}

	static synchronized String notice(Map<String, String> f) {
		JSONArray items;
		try {
			items = new JSONArray(String.valueOf(f.get("json")));
		} catch (JSONException e) {
			return "ER[json is not a list of items]";
		}
		if (items.length() == 0) {
			return "ER[no items]";
		}
		Set<String> keys = new HashSet<String>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String key = key(item);
			if (!md5(key + System.getProperty("sign.key", "YOUR_SIGN_KEY")).equals(item.optString("md5"))) {
				return "ER[bad md5 for " + key + "]";
			}
			if (!unpaid(key)) {
				return "ER[no unpaid bill " + key + "]";
			}
			keys.add(key);
		}
		paid.addAll(keys);
		return "OK";
	}

	private static boolean unpaid(String key) {
		for (int i = 0; i < bills.length(); i++) {
			if (key(bills.getJSONObject(i)).equals(key)) {
				return !paid.contains(key);
			}
		}
		return false;
	}

	/* a bill is named by its monthfeeid and itemtype */
	private static String key(JSONObject o) {
		return o.optString("monthfeeid") + o.optString("itemtype");
	}

	private static boolean blank(String s) {
		return s == null || s.isEmpty();
	}

	private static boolean same(Map<String, String> f, JSONObject bill, String field) {
		return blank(f.get(field)) || f.get(field).equals(bill.getString(field));
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		for (String pair : HttpRequestClient.read(ex.getRequestBody()).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				f.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return f;
	}

	private static void answer(HttpExchange ex, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static String md5(String s) {
		try {
			return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
