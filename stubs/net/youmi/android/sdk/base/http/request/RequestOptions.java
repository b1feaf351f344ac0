/*
 * Plain stand-in of the ad SDK's request options, written from the project's callers (the offers
 * config request sets a tag, an extra and a code). It only holds them.
 */
package net.youmi.android.sdk.base.http.request;

public class RequestOptions {

	private String tag;
	private Object extra;
	private int code;

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
