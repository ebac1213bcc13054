package com.melnevo.ide.commons.client.exceptions;

/**
 * Thrown when the server does not know a branch of a project.
 */
public class BranchNotFoundException extends Exception {

	private final String branch;

	public BranchNotFoundException(String branch) {
		super("Branch not found: " + branch);
		this.branch = branch;
	}

	public String getBranch() {
		return branch;
	}
}
