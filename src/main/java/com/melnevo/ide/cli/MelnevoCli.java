/*
 * Runs the melnevo command: picocli fills the option and path fields, then call() maps each PATH
 * to a remote resource and prints that resource's findings. The mapping comes from the
 * .melnevo.toml service, with the values given on the command line replacing server URL, project
 * and branch. Every problem is reported through one notification service, plain or JSON, which is
 * chosen at the start of call() and then shared by map, printFindings and reportError. A path that
 * fails is skipped and the next one is still processed. The exit code is 1 if any error was
 * reported and 0 otherwise.
 */
package com.melnevo.ide.cli;

import com.melnevo.ide.cli.mappings.services.OverridingResourceMappingService;
import com.melnevo.ide.cli.mappings.services.ResourceMappingOverrides;
import com.melnevo.ide.cli.notification.services.IStatefulNotificationService;
import com.melnevo.ide.cli.notification.services.MelnevoCliJsonNotificationService;
import com.melnevo.ide.cli.notification.services.MelnevoCliNotificationService;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.ApiNotSupportedException;
import com.melnevo.ide.commons.client.exceptions.BranchNotFoundException;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.impl.IAuthorizationProvider;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.mappings.exceptions.MappingExceptionBase;
import com.melnevo.ide.commons.mappings.exceptions.ResourceNotMelnevoEnabledException;
import com.melnevo.ide.commons.mappings.exceptions.TomlConfigInvalidException;
import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.mappings.services.impl.MelnevoTomlResourceMappingService;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.VcsResourceReference;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;
import com.melnevo.ide.commons.notification.impl.ApiNotSupportedNotification;
import com.melnevo.ide.commons.notification.impl.ConnectionFailureNotification;
import com.melnevo.ide.commons.notification.impl.ENotificationVisibility;
import com.melnevo.ide.commons.notification.impl.MelnevoBranchNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.NoMappingFoundNotification;
import com.melnevo.ide.commons.notification.impl.ProjectNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.ResourceNotMelnevoEnabledNotification;
import com.melnevo.ide.commons.notification.impl.ServerUrlNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.TomlConfigInvalidNotification;
import com.melnevo.ide.commons.servers.MelnevoConnectionDetails;
import com.melnevo.ide.commons.servers.ServerCredentials;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;

import picocli.CommandLine;

/**
 * The {@code melnevo} command: prints the findings of the given paths from the Melnevo server they map to.
 */
@CommandLine.Command(name = "melnevo",
		description = "Prints the findings of each PATH from the Melnevo server that its .melnevo.toml maps it to.")
public class MelnevoCli implements Callable<Integer> {

	/**
	 * Used only to trace the entry to and exit from map.
	 */
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Sent as the user agent by both clients that createClient builds.
	 */
	private static final String USER_AGENT = "melnevo-cli";

	@CommandLine.Option(names = "--server-url", description = "Overrides the server URL of the mapping.")
	private @Nullable URI serverUrl;

	@CommandLine.Option(names = "--project", description = "Overrides the project of the mapping.")
	private @Nullable String project;

	@CommandLine.Option(names = "--branch", description = "Overrides the branch of the mapping.")
	private @Nullable String branch;

	/**
	 * Falls back to the MELNEVO_USER environment variable; stays null when neither is given, and
	 * printFindings then reports missing credentials instead of connecting.
	 */
	@CommandLine.Option(names = "--user", defaultValue = "${env:MELNEVO_USER}",
			description = "The user on the Melnevo server (default: $MELNEVO_USER).")
	private @Nullable String user;

	@CommandLine.Option(names = "--access-key", defaultValue = "${env:MELNEVO_ACCESS_KEY}",
			description = "The user's access key (default: $MELNEVO_ACCESS_KEY).")
	private @Nullable String accessKey;

	/**
	 * With usageHelp set, picocli prints the usage and returns before call() runs.
	 */
	@CommandLine.Option(names = {"-h", "--help"}, usageHelp = true, description = "Show this help message and exit.")
	private boolean help;

	@CommandLine.Option(names = "--json", description = "Reports problems as JSON lines.")
	private boolean json;

	/**
	 * The arity of 1..* makes picocli reject a run without paths, so call() never sees an empty
	 * list.
	 */
	@CommandLine.Parameters(paramLabel = "PATH", arity = "1..*", description = "Local files or folders.")
	private List<Path> paths;

	/**
	 * Injected by picocli; gives the CommandLine whose output writer receives the findings and
	 * whose settings the notification services are built from.
	 */
	@CommandLine.Spec
	private CommandLine.Model.CommandSpec spec;

	/**
	 * Assigned at the start of call(); reportError relies on it, so map and printFindings must not
	 * run before call().
	 */
	private IStatefulNotificationService notificationService;

	public static void main(String[] args) {
		// execute returns call()'s result, or picocli's own code for parse errors and usage help,
		// and the process exits with it.
		System.exit(new CommandLine(new MelnevoCli()).execute(args));
	}

	@Override
	public Integer call() {
		CommandLine commandLine = spec.commandLine();
		if (json) {
			notificationService = new MelnevoCliJsonNotificationService(commandLine);
		} else {
			notificationService = new MelnevoCliNotificationService(commandLine);
		}
		// The overrides wrap the toml-based service, so a given --server-url, --project or
		// --branch takes the place of the mapping's value.
		IResourceMappingService mappingService = new OverridingResourceMappingService(
				new MelnevoTomlResourceMappingService(), new ResourceMappingOverrides(serverUrl, project, branch));
		for (Path path : paths) {
			// Makes relative paths and ".." steps absolute before mapping; for example,
			// "src/../pom.xml" run from /work becomes /work/pom.xml.
			RemoteResourceReference remoteResource = map(mappingService, path.toAbsolutePath().normalize());
			// Null means map has already reported the error, so the loop only moves on to the next
			// path.
			if (remoteResource != null) {
				printFindings(remoteResource);
			}
		}
		// Flushes the findings before main calls System.exit.
		commandLine.getOut().flush();
		// An error for any single path makes the whole run return 1, even when other paths printed
		// findings.
		return notificationService.hasErrorsNotified() ? 1 : 0;
	}

	/** Returns the resource on the server that the path maps to, or null after reporting why there is none. */
	private @Nullable RemoteResourceReference map(IResourceMappingService mappingService, Path path) {
		LOGGER.traceEntry(null, path);
		ResourceReference resource;
		// A path that does not exist is not a directory, so it is mapped as a file.
		if (Files.isDirectory(path)) {
			resource = ResourceReference.forFolder(path.toUri());
		} else {
			resource = ResourceReference.forFile(path.toUri());
		}
		try {
			// The VCS reference gets null as its second argument, and traceExit logs the mapped
			// remote resource and returns it.
			return LOGGER.traceExit(mappingService.map(new VcsResourceReference(resource, null)).getRemoteResource());
		} catch (ResourceNotMelnevoEnabledException e) {
			reportError(new ResourceNotMelnevoEnabledNotification(resource));
		} catch (TomlConfigInvalidException e) {
			reportError(new TomlConfigInvalidNotification(e.getTomlFile(), e.getMessage()));
		} catch (MappingExceptionBase e) {
			reportError(new NoMappingFoundNotification(resource));
		}
		// Reached only after one of the catch blocks has reported an error.
		return null;
	}

	/** Prints the findings of the remote resource, one line each, on the server's newest API version. */
	private void printFindings(RemoteResourceReference remoteResource) {
		URI url = remoteResource.getServerUrl();
		// Without both a user and an access key, no request is sent and the server URL is reported
		// as lacking credentials.
		if (user == null || accessKey == null) {
			reportError(new ServerUrlNotFoundNotification(url, null));
			return;
		}
		MelnevoConnectionDetails connectionDetails = new MelnevoConnectionDetails(
				new ServerCredentials(url, user, accessKey));
		String projectId = remoteResource.getMelnevoProject();
		try {
			MelnevoVersion apiVersion;
			// The first client uses the minimum supported version, so the question about supported
			// API versions can be asked of any supported server; it is closed right after.
			try (MelnevoIdeServiceClient client = createClient(connectionDetails,
					MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION)) {
				apiVersion = client.getServerSupportedApiVersions().getMaximum();
			}
			// The second client speaks the newest API version the server reported, taken from the
			// maximum of its range.
			try (MelnevoIdeServiceClient client = createClient(connectionDetails, apiVersion)) {
				// The commit carries the mapping's branch, or null when there is none, and no
				// timestamp.
				IdeCommit head = new IdeCommit(remoteResource.getBranch().orElse(null), null);
				// false asks for case-sensitive path matching, and Integer.MAX_VALUE leaves the
				// number of findings practically uncapped.
				for (IdeFinding finding : client.getFindings(projectId, remoteResource.getCodePath(), false, head,
						Integer.MAX_VALUE).findings) {
					// Prints lines such as "src/A.java:12: Too long [long-method]", in the form
					// path:line: message [type].
					spec.commandLine().getOut().println(finding.getUniformPath() + ":" + finding.getStartLine() + ": "
							+ finding.getMessage() + " [" + finding.getTypeId() + "]");
				}
			}
		} catch (ProjectNotFoundException e) {
			reportError(new ProjectNotFoundNotification(url, projectId));
		} catch (BranchNotFoundException e) {
			reportError(new MelnevoBranchNotFoundNotification(url, projectId, e.getBranch()));
		} catch (ApiNotSupportedException e) {
			reportError(new ApiNotSupportedNotification(e.getMinimumRequiredServerVersion(), e.getMessage()));
		} catch (NetworkExceptionBase e) {
			reportError(new ConnectionFailureNotification(e.getMessage()));
		}
	}

	/**
	 * Both clients authorize with basic credentials from the connection details and send the same
	 * user agent; only the server version differs between them.
	 */
	private static MelnevoIdeServiceClient createClient(MelnevoConnectionDetails connectionDetails,
														MelnevoVersion serverVersion) {
		return new MelnevoIdeServiceClient(connectionDetails, IAuthorizationProvider.BASIC, USER_AGENT,
				serverVersion, false);
	}

	/**
	 * Every report is an ERROR, so every reported problem makes hasErrorsNotified true and the
	 * exit code 1.
	 */
	private void reportError(INotification notification) {
		notificationService.report(notification, ENotificationSeverity.ERROR, ENotificationVisibility.NORMAL);
	}
}
