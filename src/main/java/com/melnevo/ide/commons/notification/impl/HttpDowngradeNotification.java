/*
 * Notification that a redirect would have moved credentials from a secure URL to an insecure one.
 * It keeps both URLs so a visitor can show the two, and accept routes it to reportHttpDowngrade.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.Objects;

/**
 * A redirect would have sent credentials over an unencrypted connection.
 */
public class HttpDowngradeNotification implements INotification {

	/**
	 * The URL the client was configured with before the redirect.
	 */
	private final URI secureServerUrl;

	/**
	 * The unencrypted URL that the redirect pointed to.
	 */
	private final URI insecureServerUrl;

	public HttpDowngradeNotification(URI secureServerUrl, URI insecureServerUrl) {
		this.secureServerUrl = Objects.requireNonNull(secureServerUrl);
		this.insecureServerUrl = Objects.requireNonNull(insecureServerUrl);
	}

	public URI getSecureServerUrl() {
		return secureServerUrl;
	}

	public URI getInsecureServerUrl() {
		return insecureServerUrl;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Severity and visibility are passed in the visitor's order, with visibility first.
		visitor.reportHttpDowngrade(visibility, severity, this);
	}
}
