/*
 * Renders captured notifications as one Markdown text block for an MCP response.
 * `getNotificationsContent` sorts the captured entries, then hands each to its notification's
 * `accept` method together with one shared formatter. The notification calls back its matching
 * report method, which appends a single bullet line to the same StringBuilder. That builder is the
 * only shared state, so the bullet order equals the sort order. An empty list yields no content at
 * all instead of a bare heading.
 */
package com.melnevo.ide.cli.notification.mcp;

import com.melnevo.ide.cli.notification.services.ICapturingNotificationService;
import com.melnevo.ide.cli.notification.services.MelnevoCliNotificationService;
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
import com.melnevo.ide.commons.notification.impl.INotificationVisitor;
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
import com.melnevo.ide.commons.notification.services.impl.SapIntegrationNotificationsUnsupported;

import io.modelcontextprotocol.spec.McpSchema;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * Builds the "Notifications" content that shows all notifications.
 */
public class NotificationContents {

	/**
	 * Returns the "Notifications" content showing all notifications, or empty if there are none.
	 */
	public static Optional<McpSchema.TextContent> getNotificationsContent(
			List<ICapturingNotificationService.CapturedNotification> capturedNotifications
	) {
		if (capturedNotifications.isEmpty()) {
			return Optional.empty();
		}

		StringBuilder content = new StringBuilder();
		// The heading is followed by a blank line so the bullets appended below form a Markdown
		// list.
		content.append("## Notifications\n\n");

		NotificationFormatter formatter = new NotificationFormatter(content);
		// Sorts by visibility, then by severity, each in natural order; `reversed()` flips the
		// whole chain. The largest visibility therefore comes first, and within one visibility the
		// largest severity comes first. Example with `V0<V1` and `S0<S1`: entries `(V0,S1)`,
		// `(V1,S0)`, `(V1,S1)` are output as `(V1,S1)`, `(V1,S0)`, `(V0,S1)`.
		capturedNotifications.stream().sorted(
						Comparator.comparing(ICapturingNotificationService.CapturedNotification::visibility)
								.thenComparing(ICapturingNotificationService.CapturedNotification::severity)
								.reversed()
				)
				.forEach(capturedNotification -> capturedNotification.notification()
						.accept(formatter, capturedNotification.severity(), capturedNotification.visibility()));

		// The whole Markdown string becomes a single text content item.
		return Optional.of(McpSchema.TextContent.builder(content.toString()).build());
	}


	/**
	 * Formats notifications
	 */
	private static record NotificationFormatter(StringBuilder output) implements INotificationVisitor,
			SapIntegrationNotificationsUnsupported {


		/**
		 * Writes one Markdown bullet: the severity's string form in bold brackets, then the
		 * pattern filled in by MessageFormat, then a newline. In a pattern, a single quote starts
		 * literal text, so a doubled quote prints one quote. For example, `"Project ''{1}'' not
		 * found on Melnevo server <{0}>."` with arguments `url` and `p1` gives `"Project 'p1' not
		 * found on Melnevo server <url>."`. MessageFormat also formats numeric arguments in a
		 * locale-dependent way.
		 */
		private void appendNotification(
				ENotificationSeverity severity, String pattern, Object... arguments
		) {
			output.append("- **[").append(severity).append("]** ").append(MessageFormat.format(pattern, arguments))
					.append("\n");
		}


		@Override
		public void reportNoMelnevoServerConfigured(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				NoMelnevoServerConfiguredNotification notification
		) {
			// The mapping root is reported here, whereas the project case below reports the
			// resource itself.
			appendNotification(severity, "No Melnevo server configured for {0}", notification.getMappingRoot());
		}

		@Override
		public void reportNoMelnevoProjectConfigured(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				NoMelnevoProjectConfiguredNotification notification
		) {
			appendNotification(severity, "No Melnevo project configured for {0}", notification.getResource());
		}

		@Override
		public void reportPreCommitProblem(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				PreCommitProblemNotification notification
		) {
			// The message is passed as an argument to a fixed "{0}" pattern, so any quotes or
			// braces it contains are printed as they are instead of being parsed as pattern
			// syntax.
			appendNotification(severity, "{0}", notification.getMessage());
		}

		@Override
		public void reportServerUrlNotFound(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				ServerUrlNotFoundNotification notification
		) {
			// The optional alternative URL is unwrapped to null to choose between the two
			// messages. When it is present, the longer text points to a likely mismatch between
			// the configured server URL and the stored credentials.
			URI alternativeServerUrl = notification.getAlternativeServerUrl().orElse(null);
			if (alternativeServerUrl == null) {
				appendNotification(severity, "No credentials known for Melnevo server <{0}>.",
						notification.getServerUrl());
			} else {
				appendNotification(
						severity,
						"No credentials known for Melnevo server <{0}>. However, there are credentials known for server <{1}>. A configuration mismatch perhaps between `.melnevo.toml` and configured credentials.",
						notification.getServerUrl(), alternativeServerUrl
				);
			}
		}

		@Override
		public void reportServerDisabled(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				ServerDisabledNotification notification
		) {
			appendNotification(severity, "The Melnevo server <{0}> is disabled.", notification.getServer());
		}

		@Override
		public void reportConnectionFailure(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				ConnectionFailureNotification notification
		) {
			appendNotification(severity, "Failed to connect with Melnevo server: {0}.", notification.getMessage());
		}

		@Override
		public void reportHttpDowngrade(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				HttpDowngradeNotification notification
		) {
			// The secure URL fills {0} as the server the client tried to reach, and the insecure
			// redirect target fills {1}.
			appendNotification(
					severity,
					"Cannot connect to Melnevo server <{0}>, as a redirect to <{1}> would send credentials over an unencrypted connection.",
					notification.getSecureServerUrl(), notification.getInsecureServerUrl()
			);
		}

		@Override
		public void reportCredentialHelperFailure(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				CredentialHelperFailureNotification notification
		) {
			// The wording comes from the CLI notification service's shared formatter, so this
			// output matches that service's text for the same failure. Passing it as an argument
			// keeps its characters from being parsed as a pattern.
			appendNotification(severity, "{0}", MelnevoCliNotificationService.formatCredentialHelperFailure(notification));
		}

		@Override
		public void reportRationaleRequired(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				RationaleRequiredNotification notification
		) {
			appendNotification(severity,
					"Melnevo server {0} requires a rationale to flag findings. Please retry and provide a rationale.",
					notification.getServerUrl());
		}

		@Override
		public void reportFindingFlaggingFailed(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				FindingFlaggingFailedNotification notification
		) {
			// Server URL fills {0} and finding ID fills {1}.
			appendNotification(severity,
					"Melnevo server {0} could not flag finding {1}. Check Melnevo service logs.",
					notification.getServerUrl(), notification.getFindingId());
		}

		@Override
		public void reportApiNotSupported(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				ApiNotSupportedNotification notification
		) {
			// Arguments are the lowest supported server version, then the detail message.
			appendNotification(severity, "Service call requires Melnevo server version {0} or higher: {1}",
					notification.getLowestSupportedServerVersion(), notification.getMessage());
		}

		@Override
		public void reportProjectNotFound(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				ProjectNotFoundNotification notification
		) {
			// Placeholders refer to argument positions, not text positions. {1} is the project ID
			// and {0} is the server URL, so the project appears first in the sentence even though
			// it is the second argument.
			appendNotification(severity, "Project ''{1}'' not found on Melnevo server <{0}>.",
					notification.getServerUrl(), notification.getProjectId());

		}

		@Override
		public void reportMelnevoBranchNotFound(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				MelnevoBranchNotFoundNotification notification
		) {
			String branch = notification.getBranch();
			// Pre-commit branches get their own hint. It shows the underlying branch name from
			// PreCommitUtils instead of the raw pre-commit branch name, and asks for the
			// pre-commit tool to be run first. Other branches get advice to publish the branch or
			// switch to a known one. Both patterns use {1} for the branch and {2} for the project.
			if (PreCommitUtils.isPreCommitBranch(branch)) {
				appendNotification(severity,
						"No pre-commit branch for ''{1}'' exists in the project ''{2}'' on the Melnevo server <{0}>. Call the `pre-commit` tool first.",
						notification.getServerUrl(), PreCommitUtils.getUnderlyingBranchName(branch),
						notification.getProjectId());
			} else {
				appendNotification(severity,
						"The branch ''{1}'' of the project ''{2}'' is not known to the Melnevo server <{0}>. Please publish your branch for Melnevo or check out a branch known to the Melnevo server.",
						notification.getServerUrl(), branch, notification.getProjectId());
			}
		}

		@Override
		public void reportResourceNotMelnevoEnabled(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				ResourceNotMelnevoEnabledNotification notification
		) {
			// The resource is shown through `toDisplayString`, while the no-mapping and TOML cases
			// below print `toPath`.
			appendNotification(severity,
					"No .melnevo.toml configuration file found in the path hierarchy of ''{0}''.",
					notification.getResource().toDisplayString());
		}

		@Override
		public void reportNoMappingFound(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				NoMappingFoundNotification notification
		) {
			// The local path is quoted via ''{0}'' so its boundaries stay visible in the text.
			appendNotification(severity, "Could not map the local path ''{0}'' to a resource on the Melnevo server.",
					notification.getResource().toPath());
		}

		@Override
		public void reportTomlConfigInvalid(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				TomlConfigInvalidNotification notification
		) {
			// The TOML file path is quoted, but the parser message in {1} is left unquoted because
			// it is free text.
			appendNotification(severity, "The .melnevo.toml configuration in file ''{0}'' is invalid: {1}",
					notification.getTomlFileReference().toPath(), notification.getMessage());
		}

		@Override
		public void reportFailedOpenUris(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				FailedOpenUrisNotification notification
		) {
			// The notification supplies the list of URIs already formatted, passed as a single
			// argument.
			appendNotification(severity,
					"Failed to open the following URIs in your web browser: {0}", notification.getFailedUrisFormatted());
		}

		@Override
		public void reportCheckDescriptionNotFound(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				CheckDescriptionNotFoundNotification notification
		) {
			// The check ID is wrapped in single quotes by the doubled-quote escapes.
			appendNotification(severity, "No check description found for type ID ''{0}''",
					notification.getCheckId());
		}

		@Override
		public void reportSslCertificateProblem(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				SslCertificateProblemNotification notification
		) {
			// The message is an argument, so quotes inside it are kept, and the pattern adds a
			// pair around it.
			appendNotification(severity, "SSL Certificate problem: ''{0}''", notification.getMessage());
		}

		@Override
		public void reportResourceNotUnderVersionControl(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				ResourceNotUnderVersionControlNotification notification
		) {
			appendNotification(severity, "Resource is not under version control: {0}",
					notification.getResource().toDisplayString());
		}

		@Override
		public void reportUnexpectedResourceType(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				UnexpectedResourceTypeNotification notification
		) {
			// There are four arguments: the local resource's display string, then the remote
			// reference's code path, project and server URL, filling {0} to {3} in that order.
			appendNotification(severity,
					"The local directory {0} got mapped to resource {1} in project {2} on the Melnevo server <{3}>, but does not correspond to a directory there.",
					notification.getResource().toDisplayString(), notification.getRemoteReference().getCodePath(), notification.getRemoteReference().getMelnevoProject(), notification.getRemoteReference().getServerUrl()
			);
		}

		@Override
		public void reportResourceHasUnsupportedType(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				UnsupportedTypeNotification notification
		) {
			// The resource's display string is quoted in the message.
			appendNotification(severity, "File has an unknown file type, which is not supported: ''{0}''",
					notification.getResource().toDisplayString());
		}

		@Override
		public void reportProxyConnectionFailure(
				ENotificationVisibility visibility, ENotificationSeverity severity,
				ProxyConnectionFailureNotification notification
		) {
			// The message is quoted through ''{0}'', in the same way as the SSL case.
			appendNotification(severity, "Proxy Connection Failure: ''{0}''", notification.getMessage());
		}
	}
}
