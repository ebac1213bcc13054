/*
 * Notification that the server could not flag a finding. It names the server URL and the finding
 * id, both required, and accept routes it to reportFindingFlaggingFailed.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.Objects;

/**
 * The server could not flag a finding.
 */
public class FindingFlaggingFailedNotification implements INotification {

	private final URI serverUrl;

	private final String findingId;

	/**
	 * Null for either argument throws NullPointerException at once instead of later in a visitor.
	 */
	public FindingFlaggingFailedNotification(URI serverUrl, String findingId) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.findingId = Objects.requireNonNull(findingId);
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getFindingId() {
		return findingId;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Forwards with visibility and severity swapped to suit the visitor method.
		visitor.reportFindingFlaggingFailed(visibility, severity, this);
	}
}
