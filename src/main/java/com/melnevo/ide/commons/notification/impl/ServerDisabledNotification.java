/*
 * Names the URI of a disabled server and routes itself to the visitor's reportServerDisabled,
 * which decides the wording and how it is shown.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.Objects;

/**
 * A Melnevo server is disabled.
 */
public class ServerDisabledNotification implements INotification {

	private final URI server;

	public ServerDisabledNotification(URI server) {
		this.server = Objects.requireNonNull(server);
	}

	public URI getServer() {
		return server;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Visibility is passed before severity here, the reverse of accept's parameter order.
		visitor.reportServerDisabled(visibility, severity, this);
	}
}
