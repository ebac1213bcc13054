/*
 * Notification of a problem during pre-commit analysis. It carries a type string and a message,
 * both required, and accept dispatches to reportPreCommitProblem.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * A pre-commit analysis ran into a problem of the given type.
 */
public class PreCommitProblemNotification implements INotification {

	/**
	 * Free-form text that names the kind of problem. This class does not restrict its values.
	 */
	private final String type;

	private final String message;

	public PreCommitProblemNotification(String type, String message) {
		this.type = Objects.requireNonNull(type);
		this.message = Objects.requireNonNull(message);
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Swaps severity and visibility into the visitor's parameter order.
		visitor.reportPreCommitProblem(visibility, severity, this);
	}
}
