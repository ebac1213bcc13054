package com.melnevo.ide.commons.client.exceptions;

/**
 * Thrown when the server has no description for a check.
 */
public class CheckDescriptionNotFoundException extends Exception {

	public CheckDescriptionNotFoundException(String typeId) {
		super("No check description found for " + typeId);
	}
}
