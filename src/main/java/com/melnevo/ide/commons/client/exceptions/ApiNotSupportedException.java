/*
 * Carries the lowest server version a call needs next to the server URL and message, with no
 * cause, so MelnevoCli can put that version in its ApiNotSupportedNotification.
 */
package com.melnevo.ide.commons.client.exceptions;

import com.melnevo.ide.commons.client.MelnevoVersion;

import java.net.URI;
import java.util.Objects;

/**
 * Thrown when the server is too old for a service call.
 */
public class ApiNotSupportedException extends NetworkExceptionBase {

	private final MelnevoVersion minimumRequiredServerVersion;

	public ApiNotSupportedException(URI serverUrl, MelnevoVersion minimumRequiredServerVersion, String message) {
		super(serverUrl, message, null);
		// A null version fails construction, so the getter never returns null.
		this.minimumRequiredServerVersion = Objects.requireNonNull(minimumRequiredServerVersion);
	}

	public MelnevoVersion getMinimumRequiredServerVersion() {
		return minimumRequiredServerVersion;
	}
}
