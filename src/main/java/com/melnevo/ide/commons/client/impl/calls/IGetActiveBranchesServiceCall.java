/*
 * Fetches the names of a project's active branches with a GET on projects/{p}/branches and decodes
 * the answer into a set of strings. getForProject receives the project id, and this call declares
 * ProjectNotFoundException through it. A single implementation is offered, keyed by the minimum
 * supported server version, so it applies to every supported server.
 */
package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;

import java.net.URI;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

/**
 * Gets the active branches of a project.
 */
public interface IGetActiveBranchesServiceCall extends IServiceCall {

	/** Returns the names of the project's active branches. */
	Set<String> getActiveBranches(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IGetActiveBranchesServiceCall>> suppliers(OkHttpClient httpClient,
																							 URI serverUrl) {
		// The only entry, keyed by the minimum supported version.
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code GET /api/projects/{p}/branches}. */
	class Impl extends ServiceCallBase implements IGetActiveBranchesServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public Set<String> getActiveBranches(String publicProjectId)
				throws NetworkExceptionBase, ProjectNotFoundException {
			// The anonymous TypeReference takes Set<String> from the return type, so the JSON
			// answer is read as a set and duplicate names collapse.
			return getForProject(publicProjectId, url("projects", publicProjectId, "branches"), new TypeReference<>() {
			});
		}
	}
}
