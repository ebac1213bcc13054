package com.melnevo.ide.commons.client;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.melnevo.ide.commons.client.exceptions.BranchNotFoundException;
import com.melnevo.ide.commons.client.exceptions.CheckDescriptionNotFoundException;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.exceptions.RationaleRequiredException;
import com.melnevo.ide.commons.client.exceptions.SAPSystemNotFoundException;
import com.melnevo.ide.commons.findings.IdeCheckDescription;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdeFindingsWithCount;
import com.melnevo.ide.commons.findings.IdePreCommitResult;
import com.melnevo.ide.commons.findings.IdePreCommitServerLimits;
import com.melnevo.ide.commons.mappings.EResourceType;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.ti.IdeImpactedTestCase;
import com.melnevo.ide.config.path.CodePath;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Encapsulates all service calls of the IDE.
 */
public interface IIdeServiceClient extends AutoCloseable {

	/** Closes the connection pool. */
	@Override
	void close();

	/** Returns the version of the server. */
	MelnevoVersion getServerVersion();

	/** Returns the range of API versions that the server is able to handle. */
	MelnevoVersionRange getServerSupportedApiVersions() throws NetworkExceptionBase;

	/**
	 * Returns the project IDs known to the server. A set, so no ID appears twice.
	 */
	Set<String> getProjects() throws NetworkExceptionBase;

	/** @return all active branches for {@code publicProjectId} */
	Set<String> getActiveBranches(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException;

	String getDefaultBranch(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException;

	String resolveMelnevoIdToSapSystemID(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException;

	String synchronizeAbapProjects(String sapSystemId) throws NetworkExceptionBase, SAPSystemNotFoundException;

	boolean isSynchronizingAbapProjects(String sapSystemID, String updateID) throws NetworkExceptionBase;

	/**
	 * @param caseInsensitivePath whether {@code path} is case insensitive (e.g. git/TFS) or not (e.g. SVN/P4)
	 * @throws BranchNotFoundException   if no findings for this path are found and the branch does not exist
	 * @throws ProjectNotFoundException  if no findings for this path are found and the project does not exist
	 * @throws NetworkExceptionBase          general network error
	 */
	IdeFindingsWithCount getFindings(String publicProjectId, CodePath codePath, boolean caseInsensitivePath,
									 IdeCommit commit, int maxFindings) throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException;

	/**
	 * @throws IllegalArgumentException  if {@code partitions} set is empty
	 * @throws BranchNotFoundException   if the branch does not exist
	 * @throws ProjectNotFoundException  if the project does not exist
	 * @throws NetworkExceptionBase          general network error
	 */
	ImmutableList<IdeImpactedTestCase> getImpactedTests(
			String publicProjectId, IdeCommit baseline,
			IdeCommit end, Set<String> partitions) throws NetworkExceptionBase, ProjectNotFoundException,
			BranchNotFoundException;

	/**
	 * @throws BranchNotFoundException   if the branch does not exist
	 * @throws ProjectNotFoundException  if the project does not exist
	 * @throws NetworkExceptionBase          general network error
	 */
	ImmutableList<IdeImpactedTestCase> getRelatedTests(String publicProjectId,
													   IdeCommit baseline, IdeCommit end, int maxBuilds) throws NetworkExceptionBase,
			ProjectNotFoundException, BranchNotFoundException;

	/**
	 * @throws BranchNotFoundException   if the branch does not exist
	 * @throws ProjectNotFoundException  if the project does not exist
	 * @throws NetworkExceptionBase          general network error
	 */
	ImmutableSet<String> getTestwiseCoveragePartitions(String publicProjectId, IdeCommit commit)
			throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException;

	/** @throws CheckDescriptionNotFoundException if the server returned a 404 error on the query */
	IdeCheckDescription getCheckDescription(String publicProjectId,
			IdeFinding finding) throws NetworkExceptionBase, ProjectNotFoundException,
			CheckDescriptionNotFoundException;

	/** Flags a finding as false positive */
	boolean flagFindingAsFalsePositive(String publicProjectId, String user, String findingId, long commitTimestamp,
			String branch, String rationale) throws RationaleRequiredException, NetworkExceptionBase;

	/** Flags a finding as tolerated */
	boolean flagFindingAsTolerated(String publicProjectId, String user, String findingId, long commitTimestamp,
			String branch, String rationale) throws RationaleRequiredException, NetworkExceptionBase;

	/**
	 * Calculates how files in the local workspace are mapped to the configured mappings in the given project on the
	 * Melnevo server. The given file paths should be relative to the workspace.
	 */
	List<String> calculateProjectMappings(String publicProjectId, List<String> filePathsRelativeToWorkspace,
			String branchName) throws NetworkExceptionBase, ProjectNotFoundException;

	/**
	 * @param uploadData key: relative path in the workspace, value: file content. Use <code>null</code> or an empty
	 *                   string as value to indicate that a file has been deleted.
	 *
	 * @throws ProjectNotFoundException  if the project does not exist
	 * @throws NetworkExceptionBase          if the request fails
	 */
	IdePreCommitResult requestPreCommit3Result(String publicProjectId, String ilmId,
			Map<CodePath, @Nullable String> uploadData, boolean deleteCachedAnalyses)
			throws NetworkExceptionBase, ProjectNotFoundException;

	/**
	 * @param allUploadedPaths is supplied so the server can backtrack which files have to be cancelled in case we read
	 *                         the cancellation flag and otherwise miss the list of files in a failed request
	 *
	 * @throws ProjectNotFoundException  if the project does not exist
	 * @throws NetworkExceptionBase          if the request fails
	 */
	IdePreCommitResult pollPreCommit3Result(String publicProjectId, String requestUuid,
			Collection<CodePath> allUploadedPaths) throws NetworkExceptionBase, ProjectNotFoundException;

	/**
	 * Tell the server to clear the branch used for this publicProjectId
	 *
	 * @param publicProjectId the melnevo project id to be cleared
	 *
	 * @throws ProjectNotFoundException  if the project does not exist
	 * @throws NetworkExceptionBase          if the request fails
	 */
	boolean clearPreCommitBranch(String publicProjectId, String ilmId)
			throws NetworkExceptionBase, ProjectNotFoundException;

	/**
	 * Returns the limits the server sets on pre-commit requests. Callers can read them before
	 * building the upload map for requestPreCommit3Result.
	 */
	IdePreCommitServerLimits getPreCommitServerLimits() throws NetworkExceptionBase;

	/**
	 * Only used for checking that the connection is working and credentials are correct during configuration and to
	 * ensure pre-commit analysis is only triggered when the license is valid.
	 */
	boolean hasValidLicense() throws NetworkExceptionBase;

	/**
	 * @param publicProjectId    the Melnevo project ID of the project to query
	 * @param branch             the branch to the correct mapping is retrieved from, <tt>null</tt> means the default
	 *                           branch
	 * @param centralizedCodePath is the fq normalized path of the resource to get the mapping for. Please note that it has to be
	 *                            relative to the project's root
	 */
	EResourceType getResourceType(String publicProjectId, @Nullable String branch, CodePath centralizedCodePath)
			throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException;
}
