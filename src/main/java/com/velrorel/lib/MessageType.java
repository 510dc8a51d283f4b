package com.velrorel.lib;

/**
 * The kind of a MessageDialog's message; it chooses the dialog's title.
 */
public enum MessageType {
	info,
	success,
	warning,
	error
}
