/*
 * Turns each problem report from the shared notification interface into one line of JSON on an
 * error writer, for a program that reads that output. Every report method picks an ErrorType, an
 * optional subtype and a MessageFormat pattern with its arguments, then passes them to notify.
 * notify builds a NotificationSerializationObject from them, serializes it with JsonUtils, folds
 * the result onto one line, prints it and sets the notified flag. hasErrorsNotified exposes that
 * flag, so callers read it only after the work that could report has run.
 */
package com.melnevo.ide.cli.notification.services;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.melnevo.ide.commons.findings.PreCommitUtils;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.impl.ApiNotSupportedNotification;
import com.melnevo.ide.commons.notification.impl.CheckDescriptionNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.ConnectionFailureNotification;
import com.melnevo.ide.commons.notification.impl.CredentialHelperFailureNotification;
import com.melnevo.ide.commons.notification.impl.ENotificationVisibility;
import com.melnevo.ide.commons.notification.impl.FailedOpenUrisNotification;
import com.melnevo.ide.commons.notification.impl.FindingFlaggingFailedNotification;
import com.melnevo.ide.commons.notification.impl.HttpDowngradeNotification;
import com.melnevo.ide.commons.notification.impl.NoMappingFoundNotification;
import com.melnevo.ide.commons.notification.impl.NoMelnevoProjectConfiguredNotification;
import com.melnevo.ide.commons.notification.impl.NoMelnevoServerConfiguredNotification;
import com.melnevo.ide.commons.notification.impl.PreCommitProblemNotification;
import com.melnevo.ide.commons.notification.impl.ProjectNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.ProxyConnectionFailureNotification;
import com.melnevo.ide.commons.notification.impl.RationaleRequiredNotification;
import com.melnevo.ide.commons.notification.impl.ResourceNotMelnevoEnabledNotification;
import com.melnevo.ide.commons.notification.impl.ResourceNotUnderVersionControlNotification;
import com.melnevo.ide.commons.notification.impl.ServerDisabledNotification;
import com.melnevo.ide.commons.notification.impl.ServerUrlNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.SslCertificateProblemNotification;
import com.melnevo.ide.commons.notification.impl.MelnevoBranchNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.TomlConfigInvalidNotification;
import com.melnevo.ide.commons.notification.impl.UnsupportedTypeNotification;
import com.melnevo.ide.commons.notification.services.impl.AmnesiacNotificationMemory;
import com.melnevo.ide.commons.notification.services.impl.NotificationServiceBase;
import com.melnevo.ide.commons.notification.services.impl.SapIntegrationNotificationsUnsupported;
import com.melnevo.ide.commons.notification.services.impl.VerifyIdeConfigurationNotificationsUnsupported;
import com.melnevo.ide.commons.util.JsonUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Objects;

import picocli.CommandLine;

/**
 * Notification service that prints each notification as a single line of JSON.
 */
public class MelnevoCliJsonNotificationService extends NotificationServiceBase implements
		IStatefulNotificationService, VerifyIdeConfigurationNotificationsUnsupported,
		SapIntegrationNotificationsUnsupported {

	/**
	 * Sink for every notification line, fixed at construction and never null; with the picocli
	 * constructor it is the command line's error writer, so JSON notices stay out of the standard
	 * output stream.
	 */
	private final PrintWriter out;
	/**
	 * Set to true by the first report and never cleared here. It does not depend on severity or
	 * visibility, so an info-level report makes hasErrorsNotified return true as well.
	 */
	private boolean notified;

	/**
	 * Each constant's name is written verbatim as the JSON "type" field. Some report kinds share
	 * one type: INVALID_CONFIGURATION_FILE covers a missing server, a missing project and an
	 * invalid TOML file. A reader must then tell those cases apart by the message text.
	 */
	enum ErrorType {
		PRE_COMMIT_ERROR,
		NO_CREDENTIALS_FOUND_FOR_SERVER,
		CONNECTION_TO_MELNEVO_SERVER_FAILED,
		HTTP_DOWNGRADE_REFUSED,
		CREDENTIAL_HELPER_FAILED,
		RATIONALE_REQUIRED,
		FINDING_FLAGGING_FAILED,
		MELNEVO_SERVER_COMPATIBILITY,
		PROJECT_UNKNOWN_ON_SERVER,
		BRANCH_UNKNOWN_ON_SERVER,
		NO_CONFIGURATION_FILE,
		FILE_UNKNOWN_ON_SERVER,
		INVALID_CONFIGURATION_FILE,
		COULD_NOT_OPEN_IN_BROWSER,
		CHECK_DESCRIPTION_NOT_FOUND,
		SAP_MELNEVO_SYNC_TIMEOUT,
		SSL_CERTIFICATE_WARNING,
		UNSUPPORTED_FILE_TYPE,
		NO_VCS,
		PROXY_CONNECTION_FAILURE
	}

	/**
	 * Uses picocli's error writer for output, which gives the same setup as the PrintWriter
	 * constructor below.
	 */
	public MelnevoCliJsonNotificationService(CommandLine commandLine) {
		this(commandLine.getErr());
	}

	@VisibleForTesting
	public MelnevoCliJsonNotificationService(PrintWriter err) {
		// Hands the base class a factory for its notification memory instead of a shared instance.
		super(AmnesiacNotificationMemory::new);
		// A null writer fails here, at construction, instead of on the first report.
		this.out = Objects.requireNonNull(err);
	}

	@Override
	public boolean hasErrorsNotified() {
		return this.notified;
	}

	@Override
	public void reportNoMelnevoServerConfigured(ENotificationVisibility visibility, ENotificationSeverity severity, NoMelnevoServerConfiguredNotification notification) {
		notify(visibility, severity, ErrorType.INVALID_CONFIGURATION_FILE, "",
				"No Melnevo server configured for {0}", notification.getMappingRoot().toDisplayString());
	}

	@Override
	public void reportNoMelnevoProjectConfigured(ENotificationVisibility visibility, ENotificationSeverity severity, NoMelnevoProjectConfiguredNotification notification) {
		notify(visibility, severity, ErrorType.INVALID_CONFIGURATION_FILE, "",
				"No Melnevo project configured for {0}", notification.getResource().toDisplayString());
	}

	@Override
	public void reportPreCommitProblem(ENotificationVisibility visibility, ENotificationSeverity severity, PreCommitProblemNotification notification) {
		// The only report that fills the subtype, taking it from the notification's own type. The
		// message goes through a bare "{0}" pattern, so braces or apostrophes in it are not read
		// as MessageFormat syntax.
		notify(visibility, severity, ErrorType.PRE_COMMIT_ERROR, notification.getType(), "{0}", notification.getMessage());
	}

	@Override
	public void reportServerUrlNotFound(ENotificationVisibility visibility, ENotificationSeverity severity, ServerUrlNotFoundNotification notification) {
		// The Optional is turned into a nullable value so that one branch can choose between the
		// plain message and the one with a "Did you mean" hint.
		URI alternativeServerUrl = notification.getAlternativeServerUrl().orElse(null);
		if (alternativeServerUrl == null) {
			notify(visibility, severity, ErrorType.NO_CREDENTIALS_FOUND_FOR_SERVER,
					"", "No credentials known for Melnevo Server <{0}>.",
					notification.getServerUrl());
		} else {
			notify(visibility, severity, ErrorType.NO_CREDENTIALS_FOUND_FOR_SERVER,
					"",
					"No credentials known for Melnevo Server <{0}>. Did you mean <{1}>?",
					notification.getServerUrl(), alternativeServerUrl);
		}
	}

	@Override
	public void reportServerDisabled(ENotificationVisibility visibility, ENotificationSeverity severity, ServerDisabledNotification notification) {
		// Reuses NO_CREDENTIALS_FOUND_FOR_SERVER, so a disabled server and unknown credentials
		// give the same JSON type.
		notify(visibility, severity, ErrorType.NO_CREDENTIALS_FOUND_FOR_SERVER,
				"",
				"The Melnevo Server <{0}> is disabled.", notification.getServer());
	}

	@Override
	public void reportConnectionFailure(ENotificationVisibility visibility, ENotificationSeverity severity, ConnectionFailureNotification notification) {
		notify(visibility, severity,
				ErrorType.CONNECTION_TO_MELNEVO_SERVER_FAILED,
				"", "Failed to connect with Melnevo server: {0}.", notification.getMessage());
	}

	@Override
	public void reportHttpDowngrade(ENotificationVisibility visibility, ENotificationSeverity severity, HttpDowngradeNotification notification) {
		notify(visibility, severity, ErrorType.HTTP_DOWNGRADE_REFUSED,
				"",
				"Cannot connect to Melnevo server <{0}>, as a redirect to <{1}> would send credentials over an " +
						"unencrypted connection.",
				notification.getSecureServerUrl(), notification.getInsecureServerUrl());
	}

	@Override
	public void reportCredentialHelperFailure(ENotificationVisibility visibility, ENotificationSeverity severity, CredentialHelperFailureNotification notification) {
		// The text is built by the plain CLI service's formatter, so both output modes word this
		// failure the same way. The "{0}" pattern passes that text through unchanged.
		notify(visibility, severity, ErrorType.CREDENTIAL_HELPER_FAILED,
				"", "{0}", MelnevoCliNotificationService.formatCredentialHelperFailure(notification));
	}

	@Override
	public void reportRationaleRequired(ENotificationVisibility visibility, ENotificationSeverity severity, RationaleRequiredNotification notification) {
		notify(visibility, severity, ErrorType.RATIONALE_REQUIRED,
				"",
				"Melnevo server {0} requires a rationale to flag findings. Please retry and provide a rationale.",
				notification.getServerUrl());
	}

	@Override
	public void reportFindingFlaggingFailed(ENotificationVisibility visibility, ENotificationSeverity severity, FindingFlaggingFailedNotification notification) {
		notify(visibility, severity, ErrorType.FINDING_FLAGGING_FAILED,
				"", "Melnevo server {0} could not flag finding {1}. Check Melnevo service logs.",
				notification.getServerUrl(), notification.getFindingId());
	}

	@Override
	public void reportApiNotSupported(ENotificationVisibility visibility, ENotificationSeverity severity, ApiNotSupportedNotification notification) {
		notify(visibility, severity,
				ErrorType.MELNEVO_SERVER_COMPATIBILITY, "",
				"Service call requires Melnevo server version {0} or higher: {1}",
				notification.getLowestSupportedServerVersion(), notification.getMessage());
	}

	@Override
	public void reportProjectNotFound(ENotificationVisibility visibility, ENotificationSeverity severity, ProjectNotFoundNotification notification) {
		// Placeholders are numbered, not positional. The server URL is passed first but shown
		// second: with server "srv" and project "p" the message reads "Project 'p' not found on
		// Melnevo server <srv>.". The doubled quote is how MessageFormat writes a literal
		// apostrophe; a single one would start a quoted section and hide the placeholder.
		notify(visibility, severity, ErrorType.PROJECT_UNKNOWN_ON_SERVER,
				"", "Project ''{1}'' not found on Melnevo server <{0}>.",
				notification.getServerUrl(), notification.getProjectId());
	}

	@Override
	public void reportMelnevoBranchNotFound(ENotificationVisibility visibility, ENotificationSeverity severity, MelnevoBranchNotFoundNotification notification) {
		String branch = notification.getBranch();
		// For a pre-commit branch, the message names the branch it was derived from. It tells the
		// user to run pre-commit, not to publish the branch.
		if (PreCommitUtils.isPreCommitBranch(branch)) {
			notify(visibility, severity,
					ErrorType.BRANCH_UNKNOWN_ON_SERVER,
					"",
					"No pre-commit branch for ''{1}'' exists in the project ''{2}'' on the Melnevo server <{0}>. " +
							"Run pre-commit for this branch first.",
					notification.getServerUrl(), PreCommitUtils.getUnderlyingBranchName(branch),
					notification.getProjectId());
		} else {
			notify(visibility, severity,
					ErrorType.BRANCH_UNKNOWN_ON_SERVER,
					"",
					"The branch ''{1}'' of the project ''{2}'' is not known to the Melnevo server <{0}>. Please " +
							"publish your branch for Melnevo or check out a branch known to the Melnevo server.",
					notification.getServerUrl(), branch,
					notification.getProjectId());
		}
	}

	@Override
	public void reportResourceNotMelnevoEnabled(ENotificationVisibility visibility, ENotificationSeverity severity, ResourceNotMelnevoEnabledNotification notification) {
		notify(visibility, severity,
				ErrorType.NO_CONFIGURATION_FILE, "",
				"No .melnevo.toml configuration file found in the path hierarchy of ''{0}''.",
				notification.getResource().toDisplayString());
	}

	@Override
	public void reportNoMappingFound(ENotificationVisibility visibility, ENotificationSeverity severity, NoMappingFoundNotification notification) {
		// Unlike most other resource reports, this one shows the raw path from toPath() instead of
		// toDisplayString().
		notify(visibility, severity, ErrorType.FILE_UNKNOWN_ON_SERVER,
				"",
				"Could not map the local path ''{0}'' to a resource on the Melnevo server.",
				notification.getResource().toPath());
	}

	@Override
	public void reportTomlConfigInvalid(ENotificationVisibility visibility, ENotificationSeverity severity, TomlConfigInvalidNotification notification) {
		notify(visibility, severity,
				ErrorType.INVALID_CONFIGURATION_FILE, "",
				"The .melnevo.toml configuration in file ''{0}'' is invalid: {1}",
				notification.getTomlFileReference().toPath(),
				notification.getMessage());
	}

	@Override
	public void reportFailedOpenUris(ENotificationVisibility visibility, ENotificationSeverity severity, FailedOpenUrisNotification notification) {
		notify(visibility, severity, ErrorType.COULD_NOT_OPEN_IN_BROWSER, "",
				"Failed to open the following URIs in your web browser: {0}", notification.getFailedUrisFormatted());
	}

	@Override
	public void reportCheckDescriptionNotFound(ENotificationVisibility visibility, ENotificationSeverity severity, CheckDescriptionNotFoundNotification notification) {
		notify(visibility, severity,
				ErrorType.CHECK_DESCRIPTION_NOT_FOUND, "",
				"No check description found for type ID ''{0}''",
				notification.getCheckId());
	}

	@Override
	public void reportSslCertificateProblem(ENotificationVisibility visibility, ENotificationSeverity severity, SslCertificateProblemNotification sslCertificateErrorNotification) {
		notify(visibility, severity, ErrorType.SSL_CERTIFICATE_WARNING, "",
				"SSL Certificate problem: ''{0}''", sslCertificateErrorNotification.getMessage());
	}

	@Override
	public void reportResourceNotUnderVersionControl(ENotificationVisibility visibility, ENotificationSeverity severity, ResourceNotUnderVersionControlNotification notification) {
		notify(visibility, severity, ErrorType.NO_VCS, "", "Resource is not under version control: {0}", notification.getResource().toDisplayString());
	}

	@Override
	public void reportResourceHasUnsupportedType(ENotificationVisibility visibility, ENotificationSeverity severity, UnsupportedTypeNotification notification) {
		// The leading ''{0}'' gives a quoted resource name. An undoubled apostrophe would make
		// MessageFormat print "{0}" literally.
		notify(visibility, severity, ErrorType.UNSUPPORTED_FILE_TYPE, "", "''{0}'' has an unknown file type, which is not supported", notification.getResource().toDisplayString());
	}

	@Override
	public void reportProxyConnectionFailure(ENotificationVisibility visibility, ENotificationSeverity severity,
											 ProxyConnectionFailureNotification notification) {
		notify(visibility, severity, ErrorType.PROXY_CONNECTION_FAILURE, "",
				"Proxy Connection Failure: ''{0}''", notification.getMessage());
	}

	/**
	 * Central sink for all report methods. It prints first and sets the flag second, so if
	 * building the line throws, the flag stays as it was.
	 */
	private void notify(ENotificationVisibility visibility, ENotificationSeverity severity, ErrorType errorType,
						String errorSubtype, String pattern, Object... arguments) {
		out.println(buildNotificationForVsCode(visibility, severity, errorType, errorSubtype, pattern, arguments));
		notified = true;
	}

	private record NotificationSerializationObject(@JsonProperty("type") String type,
												   @JsonProperty("subtype") String subtype,
												   @JsonProperty("message") String message,
												   @JsonProperty("visibility") String visibility,
												   @JsonProperty("severity") String severity) {
	}

	/**
	 * Formats the message with MessageFormat, wraps it with the enum names and serialized subtype,
	 * and serializes the object. It then turns each line feed into a space and drops each carriage
	 * return. A CRLF first becomes "\r " and then a single space. Each notification therefore
	 * fills exactly one printed line, whatever line breaks JsonUtils emits.
	 */
	private static CharSequence buildNotificationForVsCode(ENotificationVisibility visibility,
														   ENotificationSeverity severity,
														   ErrorType errorType, String errorSubtype,
														   String pattern, Object[] arguments) {
		try {
			return JsonUtils.serialize(
					new NotificationSerializationObject(
							errorType.name(),
							errorSubtype,
							MessageFormat.format(pattern, arguments),
							visibility.name(),
							severity.name())).replace("\n", " ").replace("\r", "");
		} catch (IOException e) {
			// Does not happen
			throw new AssertionError(e);
		}
	}

}
