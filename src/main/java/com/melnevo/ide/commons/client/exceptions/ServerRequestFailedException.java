package com.melnevo.ide.commons.client.exceptions;

import java.net.URI;
import java.util.OptionalInt;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Thrown when a request cannot be sent or its answer not read, or the server answers with an unexpected HTTP
 * status.
 */
public class ServerRequestFailedException extends NetworkExceptionBase {

	private final @Nullable Integer statusCode;

	/** For a request that failed before the server answered. */
	public ServerRequestFailedException(URI serverUrl, String message, Throwable cause) {
		super(serverUrl, message, cause);
		this.statusCode = null;
	}

	/** For an answer with an unexpected HTTP status. */
	public ServerRequestFailedException(URI serverUrl, String message, int statusCode) {
		super(serverUrl, message, null);
		this.statusCode = statusCode;
	}

	/** The HTTP status of the answer, if the server answered. */
	public OptionalInt getStatusCode() {
		return statusCode == null ? OptionalInt.empty() : OptionalInt.of(statusCode);
	}
}
