/*
 * Wraps android.util.Log with a tag prefixed "z2@", for example "z2@DevInfo". It also prefixes the
 * message with the caller's name when one is given. Errors always go to Log.e, while trace and
 * warn output goes to Log.d only while withTrace is true.
 */
package com.velrorel.lib;

import android.util.Log;

public final class TaggedLog {
	private String tag;

	private final static boolean withTrace = false;

	public TaggedLog(final String tag) {
		this.tag = "z2@" + tag;
	}

	private final static byte[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public final void trace(final String message) {
		if (withTrace)
			Log.d(tag, message);
	}

	public final void error(String calledFrom, final String message) {
		String msg = message;
		if (calledFrom != null && calledFrom.length() != 0)
			msg = calledFrom + "(): " + message;
		Log.e(tag, msg);
	}

	public final void warn(final String calledFrom, final String message) {
		String msg = message;
		if (calledFrom != null && calledFrom.length() != 0)
			msg = calledFrom + "(): " + message;
		if (withTrace)
			Log.d(tag, msg);
	}
}
