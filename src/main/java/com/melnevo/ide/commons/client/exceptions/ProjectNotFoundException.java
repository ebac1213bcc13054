package com.melnevo.ide.commons.client.exceptions;

/**
 * Thrown when the server does not know a project.
 */
public class ProjectNotFoundException extends Exception {

	public ProjectNotFoundException(String projectId) {
		super("Project not found: " + projectId);
	}
}
