/*
 * Shows a colored status log in an activity's TextView. Callers fill three numbered pending lines
 * and append timestamped info or error entries, then call render, which rebuilds the whole text
 * with pending lines on top, a separator, and entries newest first. Colors come from whether a
 * line contains the error or warning prefix. Those prefixes are static and loaded from string
 * resources by the first constructor call, so all instances share them.
 */
package com.velrorel.lib;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.velrorel.bluetoothpatcher.R;

import java.util.ArrayList;
import java.util.List;

public final class LogView {
	private final Activity activity;
	private final int viewId;
	/**
	 * Three fixed slots; null or empty slots are skipped by render.
	 */
	private final String[] pendingLines;
	
	private static String errorPrefix = null;
	private static String warningPrefix = null;

	/**
	 * Opaque dark green, used for lines that carry neither prefix.
	 */
	private final static int infoColor = Color.argb(255, 51, 102, 0);
	
	private List<String> entries = new ArrayList<String>();
	
	public LogView(Activity activity, int textViewId, int lineCount) {
		this.activity = activity;
		viewId = R.id.context_info;
		
		if (errorPrefix == null) {
			// Only the first construction reads the resources. Both prefixes end in "! ", which is
			// what render's contains checks look for.
			errorPrefix = activity.getString(R.string.Error) + "! ";
			warningPrefix = activity.getString(R.string.Warning) + "! ";
		}
		
		pendingLines = new String[3];
	}
	
	private static String timestamp() {
		Time time = new Time();
		time.setToNow();
		// Time uses 24-hour fields, so the result looks like "09:05:03 " with a trailing space.
		return String.format("%02d:%02d:%02d ",
		        time.hour, time.minute, time.second);
	}
	
	/**
	 * Reconstruct the log from scratch. Begin by adding pending lines on top,
	 * followed by the log elements from the bottom, with most recent being on
	 * top.
	 * 
	 * @return this for call chaining.
	 */
	public LogView render() {
		boolean pendingAdded = false;

		TextView text = (TextView) activity.findViewById(viewId);
		// Each render starts from an empty view, so calling it again never duplicates lines.
		text.setText("");

		for (String pending : pendingLines) {
			if (pending == null || pending.isEmpty())
				continue;
			
			ForegroundColorSpan foregroundSpan;
			
            // The error check comes first, so a line containing both prefixes shows in red.
            if (pending.contains(errorPrefix))
            	foregroundSpan = new ForegroundColorSpan(Color.RED);
            else if (pending.contains(warningPrefix))
            	foregroundSpan = new ForegroundColorSpan(Color.MAGENTA);
            else
            	foregroundSpan = new ForegroundColorSpan(infoColor);
            
            SpannableString spantext = new SpannableString(pending + "\n");
            spantext.setSpan(foregroundSpan, 0, spantext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(spantext);
            
			pendingAdded = true;
		}
		
		// The separator appears only when at least one pending line and at least one entry are
		// shown.
		if (pendingAdded && entries.size() > 0)
			text.append("_______________________________\n");

		// Entries are stored oldest first, so walking backward shows the most recent entry at the
		// top.
		for (int idx = entries.size() - 1; idx >= 0; --idx) {
			String entry = entries.get(idx);

			ForegroundColorSpan foregroundSpan;

            if (entry.contains(errorPrefix))
            	foregroundSpan = new ForegroundColorSpan(Color.RED);
            else if (entry.contains(warningPrefix))
            	foregroundSpan = new ForegroundColorSpan(Color.MAGENTA);
            else
            	foregroundSpan = new ForegroundColorSpan(infoColor);
            
            SpannableString spantext = new SpannableString(entry + "\n");
            spantext.setSpan(foregroundSpan, 0, spantext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(spantext);
		}
		
		return this;
	}
	
	/**
	 * Null or empty text adds nothing. Otherwise the entry is timestamp, then the error prefix,
	 * then the text and a newline, and that prefix later makes render color it red.
	 */
	public LogView addError(String error) {
		String type = errorPrefix;
		
		if (error != null && !error.isEmpty()) {
			String timestamp = timestamp();
			
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(timestamp).append(type).append(error).append('\n');
			entries.add(stringBuilder.toString());			
		}
		
		return this;
	}
	
	public void setError(int lineNumber, String line) {
		// An out-of-range index is ignored. Null or empty text leaves the slot unchanged, so these
		// setters cannot clear a line.
		if (lineNumber < 0 || lineNumber >= pendingLines.length)
			return;
		
		if (line != null && !line.isEmpty())
			pendingLines[lineNumber] = errorPrefix + line;
	}

	public void setWarning(int lineNumber, String line) {
		if (lineNumber < 0 || lineNumber >= pendingLines.length)
			return;
		
		if (line != null && !line.isEmpty())
			pendingLines[lineNumber] = warningPrefix + line;
	}
	
	public void setLine(int lineNumber, String line) {
		if (lineNumber < 0 || lineNumber >= pendingLines.length)
			return;
		
		if (line != null && !line.isEmpty())
			pendingLines[lineNumber] = line;
	}

	public LogView addInfo(String info) {
		if (info != null && !info.isEmpty()) {
			String timestamp = timestamp();
			entries.add(timestamp + info);
		}
		
		return this;
	}

	public String getText() {
		TextView text = (TextView) activity.findViewById(viewId);
		// toString drops the color spans and returns plain text.
		CharSequence spans = text.getText();
		return spans.toString();
	}
	
}
