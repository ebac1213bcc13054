/*
 * Carries a message about an untrusted server certificate and passes itself to the visitor's
 * reportSslCertificateProblem.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * A server's SSL certificate is not trusted.
 */
public class SslCertificateProblemNotification implements INotification {

	private final String message;

	public SslCertificateProblemNotification(String message) {
		// The message must not be null, so a visitor can show it without a null check of its own.
		this.message = Objects.requireNonNull(message);
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		visitor.reportSslCertificateProblem(visibility, severity, this);
	}
}
