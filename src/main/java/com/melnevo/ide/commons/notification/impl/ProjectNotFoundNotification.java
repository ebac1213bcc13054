/*
 * Notification that a server does not know a project. It holds the server URL and the project id,
 * both required, and accept dispatches to reportProjectNotFound.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.Objects;

/**
 * The server does not know a project.
 */
public class ProjectNotFoundNotification implements INotification {

	private final URI serverUrl;

	private final String projectId;

	/**
	 * Both values are checked for null, so the getters never return null.
	 */
	public ProjectNotFoundNotification(URI serverUrl, String projectId) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.projectId = Objects.requireNonNull(projectId);
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getProjectId() {
		return projectId;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Hands this notification to the visitor with visibility first and severity second.
		visitor.reportProjectNotFound(visibility, severity, this);
	}
}
