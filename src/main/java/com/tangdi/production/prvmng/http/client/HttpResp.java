/*
 * Holds one HTTP reply's text, set once at construction.
 */
package com.tangdi.production.prvmng.http.client;

public class HttpResp {

	private final String content;

	public HttpResp(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
