/*
 * Notification that a check has no description on the server. It holds only the check id, which
 * must be non-null, and accept routes it to reportCheckDescriptionNotFound.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * The server has no description of a check.
 */
public class CheckDescriptionNotFoundNotification implements INotification {

	private final String checkId;

	public CheckDescriptionNotFoundNotification(String checkId) {
		this.checkId = Objects.requireNonNull(checkId);
	}

	public String getCheckId() {
		return checkId;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Swaps severity and visibility into the order that the visitor method takes.
		visitor.reportCheckDescriptionNotFound(visibility, severity, this);
	}
}
