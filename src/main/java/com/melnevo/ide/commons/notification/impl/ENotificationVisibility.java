package com.melnevo.ide.commons.notification.impl;

/**
 * How prominently a notification is to be shown, in ascending order.
 */
public enum ENotificationVisibility {
	LOW,
	NORMAL,
	HIGH
}
