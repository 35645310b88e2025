/*
 * Stand-in for zxing's decode result (com.google.zxing.Result), written from the app's calls: the text
 * of a code read by the scanner stand-in.
 */
package com.google.zxing;

public final class Result {

	private final String text;

	public Result(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
