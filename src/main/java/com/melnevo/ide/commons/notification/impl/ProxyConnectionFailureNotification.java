/*
 * Notification that connecting through a proxy failed. It keeps only a non-null message, and
 * accept routes it to reportProxyConnectionFailure.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * Connecting through a proxy failed.
 */
public class ProxyConnectionFailureNotification implements INotification {

	private final String message;

	public ProxyConnectionFailureNotification(String message) {
		this.message = Objects.requireNonNull(message);
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Arguments are reordered for the visitor method, with visibility before severity.
		visitor.reportProxyConnectionFailure(visibility, severity, this);
	}
}
