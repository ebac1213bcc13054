package com.melnevo.ide.commons.client.exceptions;

/**
 * Thrown when the server does not know a SAP system.
 */
public class SAPSystemNotFoundException extends Exception {

	public SAPSystemNotFoundException(String sapSystemId) {
		super("SAP system not found: " + sapSystemId);
	}
}
