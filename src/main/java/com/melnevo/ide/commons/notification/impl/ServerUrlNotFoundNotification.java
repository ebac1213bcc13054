/*
 * Pairs a server URL that has no known credentials with an optional alternative URL that does, and
 * dispatches itself to the visitor's reportServerUrlNotFound.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * No credentials are known for a server URL, possibly with an alternative URL that has some.
 */
public class ServerUrlNotFoundNotification implements INotification {

	private final URI serverUrl;

	/**
	 * May be null; it is stored as given and is only exposed through getAlternativeServerUrl as an
	 * Optional.
	 */
	private final @Nullable URI alternativeServerUrl;

	public ServerUrlNotFoundNotification(URI serverUrl, @Nullable URI alternativeServerUrl) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.alternativeServerUrl = alternativeServerUrl;
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public Optional<URI> getAlternativeServerUrl() {
		// Empty when the constructor got null; the CLI tests expect the "Did you mean" hint only
		// when this is present.
		return Optional.ofNullable(alternativeServerUrl);
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		visitor.reportServerUrlNotFound(visibility, severity, this);
	}
}
