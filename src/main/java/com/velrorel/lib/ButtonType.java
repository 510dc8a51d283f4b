package com.velrorel.lib;

/**
 * The buttons a MessageDialog shows.
 */
public enum ButtonType {
	ok,
	ok_cancel,
	yes_no
}
