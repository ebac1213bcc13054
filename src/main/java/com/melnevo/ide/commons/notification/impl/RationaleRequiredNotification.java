/*
 * Notification that a server requires a rationale for flagging findings. It holds only the server
 * URL, which is required, and accept routes it to reportRationaleRequired.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.Objects;

/**
 * The server requires a rationale to flag findings.
 */
public class RationaleRequiredNotification implements INotification {

	private final URI serverUrl;

	public RationaleRequiredNotification(URI serverUrl) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Double dispatch, passing visibility and severity swapped from accept's order.
		visitor.reportRationaleRequired(visibility, severity, this);
	}
}
