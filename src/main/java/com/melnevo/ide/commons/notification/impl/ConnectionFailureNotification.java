/*
 * Notification that a connection to a server failed. It carries only a non-null message text, and
 * accept hands it to reportConnectionFailure.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * Connecting to a Melnevo server failed.
 */
public class ConnectionFailureNotification implements INotification {

	private final String message;

	public ConnectionFailureNotification(String message) {
		this.message = Objects.requireNonNull(message);
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Arguments are reordered here: visibility first, then severity, then this notification.
		visitor.reportConnectionFailure(visibility, severity, this);
	}
}
