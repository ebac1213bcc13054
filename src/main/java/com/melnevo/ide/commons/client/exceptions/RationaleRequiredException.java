package com.melnevo.ide.commons.client.exceptions;

/**
 * Thrown when the server requires a rationale to flag a finding.
 */
public class RationaleRequiredException extends Exception {

	public RationaleRequiredException(String findingId) {
		super("A rationale is required to flag finding " + findingId);
	}
}
