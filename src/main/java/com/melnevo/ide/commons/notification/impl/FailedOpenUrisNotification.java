package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

/**
 * URIs could not be opened in the web browser.
 */
public class FailedOpenUrisNotification implements INotification {

	private final List<URI> failedUris;

	public FailedOpenUrisNotification(List<URI> failedUris) {
		this.failedUris = List.copyOf(failedUris);
	}

	/** Returns the URIs that could not be opened, joined with ", ". */
	public String getFailedUrisFormatted() {
		return failedUris.stream().map(URI::toString).collect(Collectors.joining(", "));
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		visitor.reportFailedOpenUris(visibility, severity, this);
	}
}
