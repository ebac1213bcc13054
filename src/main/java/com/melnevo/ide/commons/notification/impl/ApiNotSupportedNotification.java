/*
 * Notification that the server is too old for a call. It carries the lowest server version that
 * supports the call and a message, and accept routes it to reportApiNotSupported.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * The server is too old for a service call.
 */
public class ApiNotSupportedNotification implements INotification {

	private final MelnevoVersion lowestSupportedServerVersion;

	private final String message;

	/**
	 * Both arguments are required, so visitors may read either getter without a null check.
	 */
	public ApiNotSupportedNotification(MelnevoVersion lowestSupportedServerVersion, String message) {
		this.lowestSupportedServerVersion = Objects.requireNonNull(lowestSupportedServerVersion);
		this.message = Objects.requireNonNull(message);
	}

	public MelnevoVersion getLowestSupportedServerVersion() {
		return lowestSupportedServerVersion;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Double dispatch: this line chooses the visitor method for this kind. Severity and
		// visibility arrive in accept's order and are passed swapped to match the visitor's
		// signature.
		visitor.reportApiNotSupported(visibility, severity, this);
	}
}
