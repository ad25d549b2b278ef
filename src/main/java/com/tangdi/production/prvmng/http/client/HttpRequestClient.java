/*
 * Sends a form POST over HttpURLConnection and wraps the UTF-8 reply text in an HttpResp; read,
 * which drains any stream into one string, is also used on its own.
 */
package com.tangdi.production.prvmng.http.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

public class HttpRequestClient {

	/*
	 * 函数说明：以application/x-www-form-urlencoded方式POST参数（key=value，以&连接，值由调用方编码），返回应答内容（UTF-8）
	 * 请求失败时抛出异常
	 * */
	public HttpResp sendPost(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Joins pairs as key=value with & between them, in the map's iteration order and with
			// no encoding here; e.g. {a=1, b=2} gives a=1&b=2.
			body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
		// getInputStream throws IOException on an error status, so only a successful reply is
		// returned.
		return new HttpResp(read(conn.getInputStream()));
	}

	/*
	 * 函数说明：读取输入流全部内容（UTF-8）
	 * */
	public static String read(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			// Lines are rejoined with \n, so \r\n becomes \n and a final line break is dropped.
			return reader.lines().collect(Collectors.joining("\n"));
		} finally {
			reader.close();
		}
	}
}
