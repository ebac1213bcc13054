package com.melnevo.ide.commons.client.exceptions;

import java.net.URI;

/**
 * Thrown when the server's license does not allow a call.
 */
public class LicenseExpiredException extends NetworkExceptionBase {

	public LicenseExpiredException(URI serverUrl, String message) {
		super(serverUrl, message, null);
	}
}
