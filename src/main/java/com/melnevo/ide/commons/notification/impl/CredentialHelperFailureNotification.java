/*
 * Notification that a credential helper program failed for a server. It records the server URL,
 * the program, the kind of failure and an exit code, and accept hands it to
 * reportCredentialHelperFailure.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.net.URI;
import java.util.Objects;

/**
 * The credential helper program that gives the credentials for a server failed.
 */
public class CredentialHelperFailureNotification implements INotification {

	/** How the credential helper failed. */
	public enum EFailure {
		/**
		 * The program could not be started, as opposed to COMMAND_FAILED, where it ran and the
		 * exit code records its result.
		 */
		COMMAND_NOT_EXECUTED,
		COMMAND_FAILED,
		COMMAND_TIMED_OUT,
		COMMAND_INTERRUPTED,
		/**
		 * The two OUTPUT_ kinds cover a command whose output could not be read, or was read but
		 * had the wrong form.
		 */
		OUTPUT_UNREADABLE,
		OUTPUT_MALFORMED
	}

	private final URI serverUrl;

	private final String program;

	private final EFailure failure;

	/**
	 * Stored for every failure kind. For kinds other than COMMAND_FAILED it holds whatever value
	 * the caller passed and should not be shown.
	 */
	private final int exitCode;

	/** The exit code matters only for {@link EFailure#COMMAND_FAILED}. */
	public CredentialHelperFailureNotification(URI serverUrl, String program, EFailure failure, int exitCode) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.program = Objects.requireNonNull(program);
		this.failure = Objects.requireNonNull(failure);
		this.exitCode = exitCode;
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getProgram() {
		return program;
	}

	public EFailure getFailure() {
		return failure;
	}

	public int getExitCode() {
		return exitCode;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Visibility goes before severity here, the reverse of the order in which accept receives
		// them.
		visitor.reportCredentialHelperFailure(visibility, severity, this);
	}
}
