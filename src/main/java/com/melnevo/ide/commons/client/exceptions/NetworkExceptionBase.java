package com.melnevo.ide.commons.client.exceptions;

import java.net.URI;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Base class of the exceptions raised when talking to a Melnevo server fails.
 */
public abstract class NetworkExceptionBase extends Exception {

	private final URI serverUrl;

	protected NetworkExceptionBase(URI serverUrl, String message, @Nullable Throwable cause) {
		super(message, cause);
		this.serverUrl = Objects.requireNonNull(serverUrl);
	}

	public URI getServerUrl() {
		return serverUrl;
	}
}
