/*
 * Adapts the service-client interface to a Melnevo server by picking, for each operation, a
 * service-call strategy from a registry that is built once for the server version given at
 * construction. Every public operation first gets its strategy through getServiceCall, which
 * throws when the server is too old for it, and then hands the arguments to that strategy. A few
 * operations add steps around the call: branch checks through getActiveBranches that turn vague
 * not-found answers into BranchNotFoundException, and a license check before each pre-commit
 * request. One OkHttpClient is shared by all strategies, and close releases its threads and
 * connections.
 */
package com.melnevo.ide.commons.client.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.melnevo.ide.commons.client.IIdeServiceClient;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.MelnevoVersionRange;
import com.melnevo.ide.commons.client.exceptions.ApiNotSupportedException;
import com.melnevo.ide.commons.client.exceptions.BranchNotFoundException;
import com.melnevo.ide.commons.client.exceptions.CheckDescriptionNotFoundException;
import com.melnevo.ide.commons.client.exceptions.LicenseExpiredException;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.exceptions.RationaleRequiredException;
import com.melnevo.ide.commons.client.exceptions.SAPSystemNotFoundException;
import com.melnevo.ide.commons.client.impl.calls.ICalculateProjectMappingsServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IFlagFindingServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IGetActiveBranchesServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IGetCheckDescriptionsServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IGetDefaultBranchServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IGetFindingsServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IGetImpactedTestsServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IGetPreCommitServerLimitsServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IGetProjectsServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IGetRelatedTestsServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IGetResourceTypeServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IGetServerSupportedApiVersionsServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IGetTestwiseCoveragePartitionsServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IHasValidLicenseServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IPreCommitServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IResolveMelnevoIdToSapSystemIdServiceCall;
import com.melnevo.ide.commons.client.impl.calls.IServiceCall;
import com.melnevo.ide.commons.client.impl.calls.ISynchronizeAbapProjectsServiceCall;
import com.melnevo.ide.commons.client.impl.calls.ServiceCallRegistry;
import com.melnevo.ide.commons.findings.IdeCheckDescription;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdeFindingsWithCount;
import com.melnevo.ide.commons.findings.IdePreCommitResult;
import com.melnevo.ide.commons.findings.IdePreCommitServerLimits;
import com.melnevo.ide.commons.mappings.EResourceType;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.servers.MelnevoConnectionDetails;
import com.melnevo.ide.commons.ti.IdeImpactedTestCase;
import com.melnevo.ide.config.path.CodePath;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Implementation of {@link IIdeServiceClient}.
 */
public class MelnevoIdeServiceClient implements IIdeServiceClient {

	/** The oldest server version supported by this client. */
	public static final MelnevoVersion MINIMUM_SUPPORTED_SERVER_VERSION = new MelnevoVersion(6, 7);

	/**
	 * Server versions below this one get stripAcceptHeader set to true in the constructor, and
	 * that flag is passed on to the HTTP client factory.
	 */
	private static final MelnevoVersion
			MINIMUM_SERVER_VERSION_SUPPORTING_ACCEPT_HEADER =
			new MelnevoVersion(2025, 5);

	/**
	 * Used only to read the server URL, which goes into registry setup and into the
	 * ApiNotSupportedException and LicenseExpiredException messages.
	 */
	private final MelnevoConnectionDetails connectionDetails;
	/**
	 * Fixed at construction and never fetched again from the server, so both the registry contents
	 * and the Accept-header decision reflect this value even if the server is later upgraded.
	 */
	private final MelnevoVersion serverVersion;
	/**
	 * When true, ensureValidLicense returns at once, so pre-commit calls skip the extra license
	 * request.
	 */
	private final boolean disableLicenseCheckForTesting;
	/**
	 * Shared by every registered strategy, so closing it affects all operations of this client.
	 */
	private final OkHttpClient httpClient;
	/**
	 * Built once from the server version, so the set of supported operations stays the same for
	 * the lifetime of this client.
	 */
	private final ServiceCallRegistry serviceCalls;

	/**
	 * Production entry point; it resolves host names through the system resolver.
	 */
	public MelnevoIdeServiceClient(MelnevoConnectionDetails connectionDetails,
									 IAuthorizationProvider authorizationProvider, String userAgent, MelnevoVersion serverVersion,
									 boolean disableLicenseCheckForTesting) {
		this(connectionDetails, authorizationProvider, userAgent, serverVersion, disableLicenseCheckForTesting,
				Dns.SYSTEM);
	}

	/**
	 * Lets tests supply their own Dns so host name lookups can be redirected without a real
	 * resolver.
	 */
	@VisibleForTesting
	public MelnevoIdeServiceClient(MelnevoConnectionDetails connectionDetails,
									 IAuthorizationProvider authorizationProvider, String userAgent, MelnevoVersion serverVersion,
									 boolean disableLicenseCheckForTesting, Dns dns) {
		// Null arguments fail here, at construction, and not later on the first network call.
		this.connectionDetails = Objects.requireNonNull(connectionDetails);
		this.serverVersion = Objects.requireNonNull(serverVersion);
		this.disableLicenseCheckForTesting = disableLicenseCheckForTesting;
		// Example: a server version built as new MelnevoVersion(6, 7) compares below the
		// threshold, so the result is true; a server at or above the threshold keeps the Accept
		// header.
		boolean stripAcceptHeader =
				serverVersion.compareTo(MINIMUM_SERVER_VERSION_SUPPORTING_ACCEPT_HEADER) < 0;
		// The httpClient field must be set before createServiceCallRegistry runs, because that
		// method reads the field to build every strategy; reversing the two lines would hand null
		// clients to the suppliers.
		this.httpClient = OkHttpUtils.createClient(connectionDetails, Objects.requireNonNull(authorizationProvider),
				Objects.requireNonNull(userAgent), stripAcceptHeader, dns);
		this.serviceCalls = createServiceCallRegistry(connectionDetails, serverVersion);
	}

	/**
	 * Each interface is registered with the suppliers its own static suppliers method returns, all
	 * sharing httpClient and the server URL; build(serverVersion) fixes which strategies apply.
	 * Adding a new operation needs a registerAll entry here, or getServiceCall throws
	 * IllegalStateException for it.
	 */
	private ServiceCallRegistry createServiceCallRegistry(MelnevoConnectionDetails connectionDetails,
														  MelnevoVersion serverVersion) {
		URI serverUrl = connectionDetails.getServerCredentials().getServerUrl();
		return new ServiceCallRegistry.Builder()
				.registerAll(IGetServerSupportedApiVersionsServiceCall.class,
						IGetServerSupportedApiVersionsServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IGetProjectsServiceCall.class,
						IGetProjectsServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IGetActiveBranchesServiceCall.class,
						IGetActiveBranchesServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IGetDefaultBranchServiceCall.class,
						IGetDefaultBranchServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IResolveMelnevoIdToSapSystemIdServiceCall.class,
						IResolveMelnevoIdToSapSystemIdServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(ISynchronizeAbapProjectsServiceCall.class,
						ISynchronizeAbapProjectsServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IGetFindingsServiceCall.class,
						IGetFindingsServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IGetImpactedTestsServiceCall.class,
						IGetImpactedTestsServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IGetRelatedTestsServiceCall.class,
						IGetRelatedTestsServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IGetTestwiseCoveragePartitionsServiceCall.class,
						IGetTestwiseCoveragePartitionsServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IGetCheckDescriptionsServiceCall.class,
						IGetCheckDescriptionsServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IFlagFindingServiceCall.class,
						IFlagFindingServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(ICalculateProjectMappingsServiceCall.class,
						ICalculateProjectMappingsServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IPreCommitServiceCall.class,
						IPreCommitServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IGetPreCommitServerLimitsServiceCall.class,
						IGetPreCommitServerLimitsServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IHasValidLicenseServiceCall.class,
						IHasValidLicenseServiceCall.suppliers(httpClient, serverUrl))
				.registerAll(IGetResourceTypeServiceCall.class,
						IGetResourceTypeServiceCall.suppliers(httpClient, serverUrl))
				.build(serverVersion);
	}

	/**
	 * Returns the value given to the constructor without any network request.
	 */
	@Override
	public MelnevoVersion getServerVersion() {
		return serverVersion;
	}

	/** Looks up the specified service call in the registry and throws an exception if it was not found. */
	@SuppressWarnings("unchecked")
	private <T extends IServiceCall> T getServiceCall(Class<T> serviceCallInterface) throws ApiNotSupportedException {
		// An empty result can mean two things, and the else branch tells them apart through
		// getMinimumRequiredServerVersion.
		Optional<T> serviceCall = serviceCalls.getServiceCall(serviceCallInterface);
		if (serviceCall.isPresent()) {
			return serviceCall.get();
		} else {
			// When no minimum version is known, the interface was never registered; that is a
			// wiring error in createServiceCallRegistry, reported as IllegalStateException instead
			// of a server-compatibility error.
			MelnevoVersion minimumRequiredServerVersion =
					serviceCalls.getMinimumRequiredServerVersion(serviceCallInterface)
							.orElseThrow(() -> new IllegalStateException(
									"No service-call Strategy was ever registered for " +
											serviceCallInterface.getName()));
			// Reached when a strategy exists but not for this server version; the exception
			// carries the server URL and the lowest version that would work, for example a message
			// of the form "Melnevo server X does not support IGetFindingsServiceCall; requires at
			// least Y".
			throw new ApiNotSupportedException(connectionDetails.getServerCredentials().getServerUrl(),
					minimumRequiredServerVersion, "Melnevo server " + serverVersion
											   + " does not support " + serviceCallInterface.getSimpleName()
											   + "; requires at least "
											   + minimumRequiredServerVersion);
		}
	}

	/* -------------- The actual service call API methods. -------------- */

	@Override
	public MelnevoVersionRange getServerSupportedApiVersions() throws NetworkExceptionBase {
		// Goes through the registry like every other operation, so it too can fail with
		// ApiNotSupportedException.
		return getServiceCall(IGetServerSupportedApiVersionsServiceCall.class).getServerSupportedApiVersions();
	}

	@Override
	public Set<String> getProjects() throws NetworkExceptionBase {
		return getServiceCall(IGetProjectsServiceCall.class).getProjects();
	}

	@Override
	public Set<String> getActiveBranches(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException {
		return getServiceCall(IGetActiveBranchesServiceCall.class).getActiveBranches(publicProjectId);
	}

	@Override
	public String getDefaultBranch(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException {
		return getServiceCall(IGetDefaultBranchServiceCall.class).getDefaultBranch(publicProjectId);
	}

	@Override
	public String resolveMelnevoIdToSapSystemID(String publicProjectId) throws NetworkExceptionBase,
			ProjectNotFoundException {
		return getServiceCall(IResolveMelnevoIdToSapSystemIdServiceCall.class).resolveMelnevoIdToSapSystemID(publicProjectId);
	}

	@Override
	public String synchronizeAbapProjects(String sapSystemId) throws NetworkExceptionBase, SAPSystemNotFoundException {
		return getServiceCall(ISynchronizeAbapProjectsServiceCall.class).synchronizeAbapProjects(sapSystemId);
	}

	@Override
	public boolean isSynchronizingAbapProjects(String sapSystemID, String updateID) throws NetworkExceptionBase {
		// Served by the same strategy as synchronizeAbapProjects; updateID is expected to be the
		// value that method returned.
		return getServiceCall(ISynchronizeAbapProjectsServiceCall.class).isSynchronizingAbapProjects(sapSystemID, updateID);
	}

	@Override
	public IdeFindingsWithCount getFindings(String publicProjectId, CodePath codePath, boolean caseInsensitivePath,
											IdeCommit commit, int maxFindings) throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException {
		// The strategy alone cannot tell an empty result on a valid branch from a branch that does
		// not exist, so the check below handles that case.
		IdeFindingsWithCount ideFindings = getServiceCall(IGetFindingsServiceCall.class).getFindings(publicProjectId,
				codePath, caseInsensitivePath, commit, maxFindings);

		// Without a branch name on the commit no branch check is possible, and empty findings are
		// returned as they are.
		Optional<String> branch = commit.getBranchName();
		// The isEmpty test comes before getActiveBranches, so the extra request is made only when
		// there are no findings; a ProjectNotFoundException from that request reaches the caller.
		if (branch.isPresent() && ideFindings.findings.isEmpty() &&
			!getActiveBranches(publicProjectId).contains(branch.get())) {
			throw new BranchNotFoundException(branch.get());
		}
		return ideFindings;
	}

	@Override
	public ImmutableList<IdeImpactedTestCase> getImpactedTests(String publicProjectId,
															   IdeCommit baseline, IdeCommit end, Set<String> partitions) throws NetworkExceptionBase,
			ProjectNotFoundException, BranchNotFoundException {
		// Fails with IllegalArgumentException before any network request is made.
		Preconditions.checkArgument(!partitions.isEmpty(),
				"partitions must not be empty; first retrieve the available partitions via getTestwiseCoveragePartitions");

		// The server may report a missing branch as a missing project, so the catch checks the
		// branch before deciding which exception to throw.
		try {
			return getServiceCall(IGetImpactedTestsServiceCall.class).getImpactedTests(publicProjectId,
					baseline, end, partitions);
		} catch (ProjectNotFoundException e) {
			// If end has no branch name, checkBranchExists does nothing and the original exception
			// is rethrown.
			checkBranchExists(publicProjectId, end.getBranchName().orElse(null));
			// If the branch exists, then the project itself could not be found.
			// We can rethrow the previous exception to the caller then.
			throw e;
		}
	}

	@Override
	public ImmutableList<IdeImpactedTestCase> getRelatedTests(String publicProjectId,
															  IdeCommit baseline, IdeCommit end, int maxBuilds) throws NetworkExceptionBase,
			ProjectNotFoundException, BranchNotFoundException {
		// Same not-found handling as getImpactedTests, checked against the branch of end.
		try {
			return getServiceCall(IGetRelatedTestsServiceCall.class).getRelatedTests(publicProjectId,
					baseline,
					end, maxBuilds);
		} catch (ProjectNotFoundException e) {
			checkBranchExists(publicProjectId, end.getBranchName().orElse(null));
			// If the branch exists, then the project itself could not be found.
			// We can rethrow the previous exception to the caller then.
			throw e;
		}
	}

	@Override
	public ImmutableSet<String> getTestwiseCoveragePartitions(String publicProjectId, IdeCommit commit) throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException {
		try {
			// The branch checked on failure is the one from commit, since there is no baseline
			// here.
			return getServiceCall(IGetTestwiseCoveragePartitionsServiceCall.class).getTestwiseCoveragePartitions(publicProjectId, commit);
		} catch (ProjectNotFoundException e) {
			checkBranchExists(publicProjectId, commit.getBranchName().orElse(null));
			// If the branch exists, then the project itself could not be found.
			// We can rethrow the previous exception to the caller then.
			throw e;
		}
	}

	/**
	 * A null branch is a no-op, which lets callers pass an absent branch straight through; an
	 * exception thrown by getActiveBranches here replaces the caller's pending exception.
	 */
	private void checkBranchExists(String publicProjectId, @Nullable String branch) throws NetworkExceptionBase,
			ProjectNotFoundException, BranchNotFoundException {
		if (branch != null) {
			if (!getActiveBranches(publicProjectId).contains(branch)) {
				throw new BranchNotFoundException(branch);
			}
		}
	}

	@Override
	public IdeCheckDescription getCheckDescription(String publicProjectId, IdeFinding finding) throws NetworkExceptionBase, ProjectNotFoundException, CheckDescriptionNotFoundException {
		return getServiceCall(IGetCheckDescriptionsServiceCall.class).getCheckDescription(publicProjectId, finding);
	}

	@Override
	public boolean flagFindingAsFalsePositive(String publicProjectId, String user, String findingId,
											  long commitTimestamp, String branch, String rationale) throws NetworkExceptionBase, RationaleRequiredException {
		// Both flag methods share one strategy and differ only in which method of it they call.
		return getServiceCall(IFlagFindingServiceCall.class).flagFindingAsFalsePositive(publicProjectId, user,
				findingId,
				commitTimestamp, branch, rationale);
	}

	@Override
	public boolean flagFindingAsTolerated(String publicProjectId, String user, String findingId, long commitTimestamp,
										  String branch, String rationale) throws NetworkExceptionBase, RationaleRequiredException {
		return getServiceCall(IFlagFindingServiceCall.class).flagFindingAsTolerated(publicProjectId, user,
				findingId,
				commitTimestamp, branch, rationale);
	}

	@Override
	public List<String> calculateProjectMappings(String publicProjectId, List<String> paths,
												 String branchName) throws NetworkExceptionBase, ProjectNotFoundException {
		return getServiceCall(ICalculateProjectMappingsServiceCall.class).calculateProjectMappings(publicProjectId,
				paths, branchName);
	}

	@Override
	public IdePreCommitResult requestPreCommit3Result(
			String publicProjectId, String ilmId, Map<CodePath, @Nullable String> uploadData,
			boolean deleteCachedAnalyses) throws NetworkExceptionBase, ProjectNotFoundException {
		// Runs one license request before each pre-commit call unless the check is disabled, so a
		// failed check stops the upload before it starts.
		ensureValidLicense();

		return getServiceCall(IPreCommitServiceCall.class).requestPreCommit3Result(
				publicProjectId, ilmId, uploadData, deleteCachedAnalyses);
	}

	@Override
	public IdePreCommitResult pollPreCommit3Result(String publicProjectId, String requestUuid,
												   Collection<CodePath> allUploadedPaths)
			throws NetworkExceptionBase, ProjectNotFoundException {
		// Every poll repeats the license request, so a polling loop makes two requests per round.
		ensureValidLicense();

		return getServiceCall(IPreCommitServiceCall.class).pollPreCommit3Result(
				publicProjectId, requestUuid, allUploadedPaths);
	}

	@Override
	public boolean clearPreCommitBranch(String publicProjectId, String ilmId)
			throws NetworkExceptionBase, ProjectNotFoundException {
		// Clearing the branch is also blocked by an invalid license, like the other pre-commit
		// calls.
		ensureValidLicense();

		return getServiceCall(IPreCommitServiceCall.class).clearPreCommitBranch(publicProjectId, ilmId);
	}

	@Override
	public IdePreCommitServerLimits getPreCommitServerLimits() throws NetworkExceptionBase {
		return getServiceCall(IGetPreCommitServerLimitsServiceCall.class).getPreCommitServerLimits();
	}

	@Override
	public boolean hasValidLicense() throws NetworkExceptionBase {
		// Also used by ensureValidLicense, so the pre-commit operations depend on this strategy
		// being present for the server version.
		return getServiceCall(IHasValidLicenseServiceCall.class).hasValidLicense();
	}

	@Override
	public EResourceType getResourceType(String publicProjectId, @Nullable String branch,
										 CodePath codePath) throws NetworkExceptionBase, ProjectNotFoundException,
			BranchNotFoundException {
		// Unlike the test-related methods, the branch is checked up front, which costs one extra
		// request on every call with a non-null branch; null skips the check and is passed on
		// unchanged.
		if (branch != null) {
			if (!getActiveBranches(publicProjectId).contains(branch)) {
				throw new BranchNotFoundException(branch);
			}
		}
		return getServiceCall(IGetResourceTypeServiceCall.class).getResourceType(publicProjectId, branch, codePath);
	}

	/**
	 * The flag is tested first, so hasValidLicense is not called at all when the check is
	 * disabled; a false answer ends in LicenseExpiredException with the server URL.
	 */
	private void ensureValidLicense() throws NetworkExceptionBase {
		if (!disableLicenseCheckForTesting && !hasValidLicense()) {
			throw new LicenseExpiredException(connectionDetails.getServerCredentials().getServerUrl(),
					"Pre-commit findings could not be retrieved due to an invalid license");
		}
	}

	@Override
	public void close() {
		// Shutting down the executor stops new asynchronous calls from running, but it does not
		// wait for calls already in progress.
		httpClient.dispatcher().executorService().shutdown();
		// Closes the idle pooled connections; connections still in use are not covered by this
		// step.
		httpClient.connectionPool().evictAll();
	}
}
