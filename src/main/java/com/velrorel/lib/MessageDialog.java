/*
 * Shows an AlertDialog whose title follows the message type and whose buttons follow the button
 * type. The constructor creates one builder and sets the title and icon. Each show method then
 * sets the message, adds the buttons and calls show, so the same builder and its settings are
 * reused across calls on one instance.
 */
package com.velrorel.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velrorel.bluetoothpatcher.R;

public final class MessageDialog {
	private MessageType messageType; 
	private ButtonType buttonType;

	private AlertDialog.Builder dialogBuilder;
	
	// constructor ///////////////////////////////////////////////////////////////
	
	public MessageDialog(Context context, ButtonType buttons, MessageType message) {
		this.messageType = message;
		this.buttonType = buttons;
		
		dialogBuilder = new AlertDialog.Builder(context);
		
		// A type that the switch does not name keeps this empty-string title.
		int titleId = R.string.empty;
		
		switch (messageType) {
		// info and success share the Notice title.
		case info:
		case success:
			titleId = R.string.Notice;
			break;
		case warning:
			titleId = R.string.Warning;
			break;
		case error:
			titleId = R.string.Error;
			break;
		}
		
		dialogBuilder.setTitle(titleId);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
	}
	
	private void setButtons(DialogInterface.OnClickListener listener) {
		// ok_cancel and ok can be dismissed with the back key, while yes_no cannot, which forces a
		// choice. A null listener still shows the buttons, and they just close the dialog.
		switch (buttonType) {
		case ok_cancel:
			dialogBuilder.setCancelable(true);
			dialogBuilder.setPositiveButton(android.R.string.ok, listener);
			dialogBuilder.setNegativeButton(android.R.string.cancel, listener);
			break;
		case ok:
			dialogBuilder.setCancelable(true);
			dialogBuilder.setPositiveButton(android.R.string.ok, listener);
			break;
		case yes_no:
			dialogBuilder.setCancelable(false);
			dialogBuilder.setPositiveButton(android.R.string.yes, listener);
			dialogBuilder.setNegativeButton(android.R.string.no, listener);
			break;
		}
	}
	
	/**
	 * Display message with embedded info loaded from string resources file.
	 */
	public void showResource(int msgResourceId) {
		dialogBuilder.setMessage(msgResourceId);
		setButtons(null);
        dialogBuilder.show();
	}
	
	/**
	 * Display message with embedded info.
	 */
	public void showText(String msgText) {
		dialogBuilder.setMessage(msgText);
		setButtons(null);
        dialogBuilder.show();
	}
	
	/**
	 * Display message with embedded info and allow user response.
	 */
	public void showTextWithButtons(String msgText, DialogInterface.OnClickListener listener) {
		dialogBuilder.setMessage(msgText);
		setButtons(listener);
        dialogBuilder.show();
	}
}
