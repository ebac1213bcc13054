/*
 * Turns each kind of notification raised by the shared notification base class into one formatted
 * line of text on a command-line writer, coloured with the picocli colour scheme. Every report
 * method builds a pattern and arguments from its notification and hands them to the private print
 * method, which is the only place that writes output and the only place that updates the error
 * flag. Callers can ask through hasErrorsNotified whether any ERROR-severity notification was
 * printed during the instance's lifetime. Credential helper failure text is also exposed as a
 * static helper so other code can reuse the same wording.
 */
package com.melnevo.ide.cli.notification.services;

import com.google.common.annotations.VisibleForTesting;
import com.melnevo.ide.cli.util.picocli.PicocliOutput;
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
import com.melnevo.ide.commons.notification.impl.UnexpectedResourceTypeNotification;
import com.melnevo.ide.commons.notification.impl.UnsupportedTypeNotification;
import com.melnevo.ide.commons.notification.services.impl.AmnesiacNotificationMemory;
import com.melnevo.ide.commons.notification.services.impl.NotificationServiceBase;
import com.melnevo.ide.commons.notification.services.impl.SapIntegrationNotificationsUnsupported;

import java.io.PrintWriter;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Objects;

import picocli.CommandLine;

/**
 * Implements the {@link INotificationService} as a commandline output.
 */
public class MelnevoCliNotificationService extends NotificationServiceBase
        implements IStatefulNotificationService, SapIntegrationNotificationsUnsupported {

	/**
	 * Every message goes to this writer; in the command-line constructor it is the error stream,
	 * so reports stay separate from normal command output.
	 */
	private final PrintWriter out;

	/**
	 * Passed on to every print call so all reports share the command line's colour settings.
	 */
	private final CommandLine.Help.ColorScheme colorScheme;

	/** Whether any errors notifications have been reported. */
	private boolean errorsNotified = false;

	/**
	 * Creates a new instance writing to the error stream of the given commandline.
	 */
	public MelnevoCliNotificationService(CommandLine commandLine) {
		// Uses the command line's error writer and colour scheme, so output follows whatever
		// streams and colours the picocli command was set up with.
		this(commandLine.getErr(), commandLine.getColorScheme());
	}

	/**
	 * Only for testing.
	 */
	@VisibleForTesting
	public MelnevoCliNotificationService(PrintWriter out, CommandLine.Help.ColorScheme colorScheme) {
		// Gives the base class a factory for its notification memory, built from the
		// AmnesiacNotificationMemory constructor.
		super(AmnesiacNotificationMemory::new);
		// Both dependencies are checked here so a null fails at construction rather than at the
		// first report.
		this.out = Objects.requireNonNull(out);
		this.colorScheme = Objects.requireNonNull(colorScheme);
	}

	@Override
	public boolean hasErrorsNotified() {
		// Nothing ever resets the flag, so once an ERROR report has been printed this stays true
		// for the rest of the instance's life.
		return errorsNotified;
	}

	@Override
	public void reportNoMelnevoServerConfigured(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			NoMelnevoServerConfiguredNotification notification
	) {
		// The mapping root appears in place of {0}; no other detail of the notification is
		// printed.
		print(severity, "No Melnevo server configured for {0}",
				notification.getMappingRoot());
	}

	@Override
	public void reportNoMelnevoProjectConfigured(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			NoMelnevoProjectConfiguredNotification notification
	) {
		print(severity, "No Melnevo project configured for {0}",
				notification.getResource());
	}

	@Override
	public void reportPreCommitProblem(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			PreCommitProblemNotification notification
	) {
		// The notification's own message is passed as an argument, so its quotes and braces print as
		// they are.
		print(severity, "{0}", notification.getMessage());
	}

	@Override
	public void reportServerUrlNotFound(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			ServerUrlNotFoundNotification notification
	) {
		// An absent alternative becomes null so that one check below decides whether a hint is
		// added.
		URI alternativeServerUrl = notification.getAlternativeServerUrl().orElse(null);
		String hint = "";
		if (alternativeServerUrl != null) {
			hint = MessageFormat.format("Did you mean <{0}>? ", alternativeServerUrl);
		}
		print(severity,
				"No credentials known for Melnevo Server <{0}>. {1}You can configure server credentials using command-line options or environment variables. More information can be found at <{2}>.",
				notification.getServerUrl(), hint, SERVER_CREDENTIALS_DOCS_URL);
	}

	@Override
	public void reportServerDisabled(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			ServerDisabledNotification notification
	) {
		print(severity,
				"The Melnevo Server <{0}> is disabled.",
				notification.getServer());
	}

	@Override
	public void reportConnectionFailure(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			ConnectionFailureNotification notification
	) {
		// Only the notification's message text is shown, so the wording of the cause comes
		// entirely from the notification.
		print(severity, "Failed to connect with Melnevo server: {0}.", notification.getMessage());
	}

	@Override
	public void reportHttpDowngrade(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			HttpDowngradeNotification notification
	) {
		// Both URLs are named so the user can see which redirect target was refused.
		print(severity,
				"Cannot connect to Melnevo server <{0}>, as a redirect to <{1}> would send credentials over an unencrypted connection.",
				notification.getSecureServerUrl(), notification.getInsecureServerUrl());
	}

	@Override
	public void reportCredentialHelperFailure(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			CredentialHelperFailureNotification notification
	) {
		// The fully formatted text from the static helper is passed as an argument under a plain
		// "{0}" pattern instead of being used as the pattern itself.
		print(severity, "{0}", formatCredentialHelperFailure(notification));
	}

	/**
	 * Returns a human-readable description of the credential helper issue described by the given notification.
	 */
	public static String formatCredentialHelperFailure(CredentialHelperFailureNotification notification) {
		URI serverUrl = notification.getServerUrl();
		String program = notification.getProgram();
		// The switch expression has no default, so every failure constant must have a case; adding
		// a new constant breaks compilation here until a message is written for it.
		String failure = switch (notification.getFailure()) {
			case COMMAND_NOT_EXECUTED -> MessageFormat.format(
					"Cannot authenticate with Melnevo server <{0}>, as the credential helper {1} could not be found or executed.",
					serverUrl, program);
			// The {2,number,#} format prints the exit code without grouping separators, so 1234
			// shows as "1234" rather than "1,234".
			case COMMAND_FAILED -> MessageFormat.format(
					"Cannot authenticate with Melnevo server <{0}>, as the credential helper {1} exited with code {2,number,#}.",
					serverUrl, program, notification.getExitCode());
			case COMMAND_TIMED_OUT -> MessageFormat.format(
					"Cannot authenticate with Melnevo server <{0}>, as the credential helper {1} did not finish in time.",
					serverUrl, program);
			case COMMAND_INTERRUPTED -> MessageFormat.format(
					"Cannot authenticate with Melnevo server <{0}>, as the credential helper {1} was aborted.",
					serverUrl, program);
			case OUTPUT_UNREADABLE -> MessageFormat.format(
					"Cannot authenticate with Melnevo server <{0}>, as the output of the credential helper {1} could not be read.",
					serverUrl, program);
			case OUTPUT_MALFORMED -> MessageFormat.format(
					"Cannot authenticate with Melnevo server <{0}>, as the credential helper {1} printed something other than a bearer token.",
					serverUrl, program);
		};
		// Every failure sentence gets the same documentation pointer appended, so the individual
		// cases only describe the cause.
		return MessageFormat.format("{0} More information can be found at <{1}>.", failure,
				CREDENTIAL_HELPER_DOCS_URL);
	}

	@Override
	public void reportRationaleRequired(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			RationaleRequiredNotification notification
	) {
		print(severity,
				"The Melnevo server <{0}> requires a rationale to flag findings. Please retry and provide a rationale.",
				notification.getServerUrl());
	}

	@Override
	public void reportFindingFlaggingFailed(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			FindingFlaggingFailedNotification notification
	) {
		print(severity,
				"The Melnevo server <{0}> could not flag finding {1}. Check Melnevo service logs.",
				notification.getServerUrl(), notification.getFindingId());
	}

	@Override
	public void reportApiNotSupported(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			ApiNotSupportedNotification notification
	) {
		// Shows the lowest server version the call needs next to the notification's own message.
		print(severity, "Service call requires Melnevo server version {0} or higher: {1}",
				notification.getLowestSupportedServerVersion(), notification.getMessage());
	}

	@Override
	public void reportProjectNotFound(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			ProjectNotFoundNotification notification
	) {
		// The placeholders are numbered out of order on purpose: {1} takes the project ID (the
		// second argument) and {0} takes the server URL, so the project is named first in the
		// sentence.
		print(severity, "Project ''{1}'' not found on Melnevo server <{0}>.", notification.getServerUrl(),
				notification.getProjectId());
	}

	@Override
	public void reportMelnevoBranchNotFound(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			MelnevoBranchNotFoundNotification notification
	) {
		// Doubled single quotes in the patterns below are MessageFormat's escape for a literal
		// quote, so the branch name is printed inside single quotes.
		String branch = notification.getBranch();
		// Pre-commit branches get their own message, which names the underlying branch from
		// PreCommitUtils rather than the raw pre-commit branch name the user never typed.
		if (PreCommitUtils.isPreCommitBranch(branch)) {
			print(severity,
					"No pre-commit branch for ''{1}'' exists in the project ''{2}'' on the Melnevo server <{0}>. Run pre-commit for this branch first.",
					notification.getServerUrl(), PreCommitUtils.getUnderlyingBranchName(branch),
					notification.getProjectId());
		} else {
			print(severity,
					"The branch ''{1}'' of the project ''{2}'' is not known to the Melnevo server <{0}>. Please publish your branch for Melnevo or check out a branch known to the Melnevo server.",
					notification.getServerUrl(), branch, notification.getProjectId());
		}
	}

	@Override
	public void reportResourceNotMelnevoEnabled(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			ResourceNotMelnevoEnabledNotification notification
	) {
		// The resource is shown through its display string, while the mapping and TOML reports
		// below print a path.
		print(severity,
				"No .melnevo.toml configuration file found in the path hierarchy of ''{0}''.",
				notification.getResource().toDisplayString());
	}

	@Override
	public void reportNoMappingFound(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			NoMappingFoundNotification notification
	) {
		print(severity,
				"Could not map the local path ''{0}'' to a resource on the Melnevo server.",
				notification.getResource().toPath());
	}

	@Override
	public void reportTomlConfigInvalid(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			TomlConfigInvalidNotification notification
	) {
		print(severity, "The .melnevo.toml configuration in file ''{0}'' is invalid: {1}",
				notification.getTomlFileReference().toPath(), notification.getMessage());
	}

	@Override
	public void reportFailedOpenUris(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			FailedOpenUrisNotification notification
	) {
		// The formatted URI list is passed as an argument, so its quotes and braces print as
		// they are.
		print(severity,
				"Failed to open the following URIs in your web browser: {0}", notification.getFailedUrisFormatted());
	}

	@Override
	public void reportCheckDescriptionNotFound(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			CheckDescriptionNotFoundNotification notification
	) {
		// The check ID is wrapped in single quotes through the doubled-quote escape.
		print(severity, "No check description found for type ID ''{0}''", notification.getCheckId());
	}

	@Override
	public void reportSslCertificateProblem(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			SslCertificateProblemNotification notification
	) {
		print(severity, "SSL Certificate problem: ''{0}''", notification.getMessage());
	}

	@Override
	public void reportResourceNotUnderVersionControl(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			ResourceNotUnderVersionControlNotification notification
	) {
		print(severity, "Resource is not under version control: {0}", notification.getResource().toDisplayString());
	}

	@Override
	public void reportUnexpectedResourceType(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			UnexpectedResourceTypeNotification notification
	) {
		// Four arguments fill the placeholders in order: the local display string, the remote code
		// path, the project and the server URL.
		print(severity,
				"The local directory {0} got mapped to resource {1} in project {2} on the Melnevo server <{3}>, but does not correspond to a directory there.",
				notification.getResource().toDisplayString(), notification.getRemoteReference().getCodePath(),
				notification.getRemoteReference().getMelnevoProject(),
				notification.getRemoteReference().getServerUrl());
	}

	@Override
	public void reportResourceHasUnsupportedType(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			UnsupportedTypeNotification notification
	) {
		// Reports the file's display string so the user can find which file has the unsupported
		// type.
		print(severity, "File has an unknown file type, which is not supported: ''{0}''",
				notification.getResource().toDisplayString());
	}

	@Override
	public void reportProxyConnectionFailure(
			ENotificationVisibility visibility, ENotificationSeverity severity,
			ProxyConnectionFailureNotification notification
	) {
		print(severity, "Proxy Connection Failure: ''{0}''",
				notification.getMessage());
	}

	/**
	 * Central output point shared by every report method; patterns and arguments are passed
	 * unchanged to PicocliOutput.error along with the writer and colour scheme.
	 */
	private void print(ENotificationSeverity severity, String pattern, Object... arguments) {
		// The message is printed for every severity; severity only affects the flag update on the
		// next line.
		PicocliOutput.error(out, colorScheme, pattern, arguments);
		// The compound OR only ever raises the flag: an ERROR sets it and any later WARNING or
		// INFO leaves it true, so the order of reports does not matter.
		errorsNotified |= severity == ENotificationSeverity.ERROR;
	}

}
