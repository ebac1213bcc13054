/*
 * Fetches the name of a project's default branch with a GET on projects/{p}/default-branch and
 * decodes the JSON answer into a String. getForProject receives the project id, and this call
 * declares ProjectNotFoundException through it. A single implementation is offered, keyed by the
 * minimum supported server version, so it applies to every supported server.
 */
package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;

import java.net.URI;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

/**
 * Gets the default branch of a project.
 */
public interface IGetDefaultBranchServiceCall extends IServiceCall {

	/** Returns the name of the project's default branch. */
	String getDefaultBranch(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IGetDefaultBranchServiceCall>> suppliers(OkHttpClient httpClient,
																							URI serverUrl) {
		// The only entry, keyed by the minimum supported version.
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code GET /api/projects/{p}/default-branch}. */
	class Impl extends ServiceCallBase implements IGetDefaultBranchServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public String getDefaultBranch(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException {
			// The TypeReference takes String from the return type, so the answer must be a JSON
			// string.
			return getForProject(publicProjectId, url("projects", publicProjectId, "default-branch"),
					new TypeReference<>() {
					});
		}
	}
}
