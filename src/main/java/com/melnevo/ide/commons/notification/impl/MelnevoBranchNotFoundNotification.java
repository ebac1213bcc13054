/*
 * Notification that a server does not know a branch of a project. It holds the server URL, project
 * id and branch, all required, and accept routes it to reportMelnevoBranchNotFound.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.Objects;

/**
 * The server does not know a branch of a project.
 */
public class MelnevoBranchNotFoundNotification implements INotification {

	private final URI serverUrl;

	private final String projectId;

	private final String branch;

	/**
	 * All three values are checked for null here, so the getters never return null.
	 */
	public MelnevoBranchNotFoundNotification(URI serverUrl, String projectId, String branch) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.projectId = Objects.requireNonNull(projectId);
		this.branch = Objects.requireNonNull(branch);
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getBranch() {
		return branch;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Double dispatch with the visibility and severity arguments reordered for the visitor.
		visitor.reportMelnevoBranchNotFound(visibility, severity, this);
	}
}
