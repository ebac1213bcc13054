package com.melnevo.ide.commons.notification;

/**
 * How severe a notification is, in ascending order.
 */
public enum ENotificationSeverity {
	INFO,
	WARNING,
	ERROR
}
