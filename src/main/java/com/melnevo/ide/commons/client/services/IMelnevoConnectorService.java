/*
 * Declares the operations an IDE plugin performs against a Melnevo server: server state, findings,
 * test selection and coverage partitions, check descriptions, path mappings, finding flags,
 * projects and branches, pre-commit analysis, ABAP project synchronization and resource types. It
 * extends IPluginService. Every method takes a MelnevoConnectionDetails as its first argument, so
 * the interface itself holds no connection state. The pre-commit methods (request, poll, clear)
 * are tied together by the same project and pre-commit branch string parameters.
 */
package com.melnevo.ide.commons.client.services;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.melnevo.ide.commons.client.exceptions.BranchNotFoundException;
import com.melnevo.ide.commons.client.exceptions.CheckDescriptionNotFoundException;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.exceptions.RationaleRequiredException;
import com.melnevo.ide.commons.client.exceptions.UnsupportedMelnevoServerApiVersionException;
import com.melnevo.ide.commons.findings.IdeCheckDescription;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdeFindingsWithCount;
import com.melnevo.ide.commons.findings.IdePreCommitResult;
import com.melnevo.ide.commons.findings.IdePreCommitServerLimits;
import com.melnevo.ide.commons.mappings.EResourceType;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.plugin.IPluginService;
import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.MelnevoConnectionDetails;
import com.melnevo.ide.commons.ti.IdeImpactedTestCase;
import com.melnevo.ide.config.path.CodePath;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Interface for internal usage of services provided by Melnevo.
 */
public interface IMelnevoConnectorService extends IPluginService {

	/**
	 * The only method here that declares no checked exception; every other method declares
	 * NetworkExceptionBase.
	 */
	EMelnevoServerState getAndBroadcastServerState(MelnevoConnectionDetails melnevoConnectionDetails);

	/**
	 * Declares ProjectNotFoundException and BranchNotFoundException as separate types from
	 * NetworkExceptionBase, so callers can tell a missing project or branch apart from a failed
	 * request.
	 */
	IdeFindingsWithCount getFindings(MelnevoConnectionDetails melnevoConnectionDetails, String project,
			CodePath codePath, boolean collapseIdenticalFindings, IdeCommit ideCommit, int pageSize)
			throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException;

	/**
	 * Takes two commits, old and new, plus a set of cluster group strings, and declares the same
	 * three exceptions as getFindings.
	 */
	ImmutableList<IdeImpactedTestCase> getImpactedTests(MelnevoConnectionDetails melnevoConnectionDetails,
														String project, IdeCommit ideCommitOld, IdeCommit ideCommitNew,
														Set<String> selectedClusterGroups)
			throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException;

	/**
	 * Returns an ImmutableSet, so callers cannot change the result they receive.
	 */
	ImmutableSet<String> getTestwiseCoveragePartitions(MelnevoConnectionDetails melnevoConnectionDetails,
													   String project, IdeCommit ideCommit)
			throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException;

	/**
	 * maxRelatedTests is passed as a plain int, and the method takes both a commit and a base
	 * commit.
	 */
	ImmutableList<IdeImpactedTestCase> getRelatedTests(MelnevoConnectionDetails melnevoConnectionDetails,
													   String project, IdeCommit ideCommit, IdeCommit baseIdeCommit,
													   int maxRelatedTests)
			throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException;

	/**
	 * This is the only method in this interface that declares
	 * UnsupportedMelnevoServerApiVersionException, so its callers must handle a server version
	 * mismatch separately.
	 */
	IdeCheckDescription getCheckDescription(MelnevoConnectionDetails melnevoConnectionDetails, String project,
											IdeFinding finding) throws NetworkExceptionBase,
			UnsupportedMelnevoServerApiVersionException, ProjectNotFoundException, CheckDescriptionNotFoundException;

	/**
	 * Declares ProjectNotFoundException but not BranchNotFoundException, although it takes a
	 * branch name.
	 */
	List<String> getProjectMappings(MelnevoConnectionDetails melnevoConnectionDetails, String project,
									String branchName, List<String> paths) throws NetworkExceptionBase,
			ProjectNotFoundException;

	/**
	 * Shares its exact parameter list with flagFindingAsTolerated. Both declare
	 * RationaleRequiredException besides network errors, and neither declares
	 * ProjectNotFoundException.
	 */
	boolean flagFindingAsFalsePositive(MelnevoConnectionDetails melnevoConnectionDetails, String project,
									   String uniformPath, long findingId, String comment,
									   String branchName)
			throws NetworkExceptionBase, RationaleRequiredException;

	/**
	 * Differs from flagFindingAsFalsePositive only in its name; the finding is identified by
	 * uniform path, numeric id and branch.
	 */
	boolean flagFindingAsTolerated(MelnevoConnectionDetails melnevoConnectionDetails, String project,
								   String uniformPath, long findingId, String comment,
								   String branchName)
			throws NetworkExceptionBase, RationaleRequiredException;

	/**
	 * Needs nothing beyond the connection details.
	 */
	Set<String> getProjects(MelnevoConnectionDetails melnevoConnectionDetails) throws NetworkExceptionBase;

	String getDefaultBranch(MelnevoConnectionDetails melnevoConnectionDetails, String project)
			throws NetworkExceptionBase;

	IdePreCommitResult requestPreCommit3Result(MelnevoConnectionDetails melnevoConnectionDetails, String project,
											   String preCommitBranch, Map<CodePath, @Nullable String> filesWithContent,
											   boolean includeNonProjectCode) throws NetworkExceptionBase,
			ProjectNotFoundException;

	/**
	 * Declares only NetworkExceptionBase, unlike requestPreCommit3Result, which also declares
	 * ProjectNotFoundException.
	 */
	IdePreCommitResult pollPreCommit3Result(MelnevoConnectionDetails melnevoConnectionDetails, String project,
											String preCommitBranch, Collection<CodePath> expectedUniformPaths)
			throws NetworkExceptionBase;

	/**
	 * Takes the same project and pre-commit branch strings as the request and poll methods, and
	 * returns a boolean.
	 */
	boolean clearPreCommitBranch(MelnevoConnectionDetails melnevoConnectionDetails, String project,
								 String preCommitBranch) throws NetworkExceptionBase, ProjectNotFoundException;

	/**
	 * Server-wide: takes no project or branch.
	 */
	IdePreCommitServerLimits getPreCommitServerLimits(MelnevoConnectionDetails melnevoConnectionDetails)
			throws NetworkExceptionBase;

	String resolveMelnevoIdToSapSystemID(MelnevoConnectionDetails melnevoConnectionDetails, String melnevoId)
			throws NetworkExceptionBase;

	String synchronizeAbapProjects(MelnevoConnectionDetails melnevoConnectionDetails, String projectName)
			throws NetworkExceptionBase;

	/**
	 * jobId is a String, the same type that synchronizeAbapProjects returns.
	 */
	boolean isSynchronizingAbapProjects(MelnevoConnectionDetails melnevoConnectionDetails, String projectName,
										String jobId) throws NetworkExceptionBase;

	EResourceType getResourceType(MelnevoConnectionDetails melnevoConnectionDetails, String projectName,
								  @Nullable String branch, CodePath codePath)
			throws NetworkExceptionBase, ProjectNotFoundException, BranchNotFoundException;
}
