/*
 * Builds the related-tests request for a project between two commits and returns the server's
 * answer as an immutable list. The supplier map registers one implementation that applies from the
 * minimum supported server version on. The call adds the commit parameters through the
 * impacted-tests helper, then adds the build limit, and maps a 404 to an unknown project.
 */
package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.ImmutableList;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.ti.IdeImpactedTestCase;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Gets the tests related to the changes between two commits.
 */
public interface IGetRelatedTestsServiceCall extends IServiceCall {

	/** Returns the tests related to the changes from {@code baseline} to {@code end}, looking back {@code maxBuilds}. */
	ImmutableList<IdeImpactedTestCase> getRelatedTests(String publicProjectId, IdeCommit baseline, IdeCommit end,
													   int maxBuilds) throws NetworkExceptionBase, ProjectNotFoundException;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IGetRelatedTestsServiceCall>> suppliers(OkHttpClient httpClient,
																						   URI serverUrl) {
		// With a single entry, ServiceCallRegistry.build finds this supplier by floorEntry for
		// every server version not below the minimum, and each get makes a new Impl.
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code GET /api/projects/{p}/related-tests}. */
	class Impl extends ServiceCallBase implements IGetRelatedTestsServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public ImmutableList<IdeImpactedTestCase> getRelatedTests(String publicProjectId, IdeCommit baseline,
																  IdeCommit end, int maxBuilds)
				throws NetworkExceptionBase, ProjectNotFoundException {
			// The commit parameters come from the impacted-tests call's own helper, so both calls
			// send commits the same way; max-builds goes as its decimal string, so 20 becomes
			// "20".
			HttpUrl.Builder url = IGetImpactedTestsServiceCall.Impl.addCommits(
					url("projects", publicProjectId, "related-tests"), baseline, end)
					.addQueryParameter("max-builds", String.valueOf(maxBuilds));
			// The JSON array is read as a List and then copied. A 404 becomes
			// ProjectNotFoundException, and any other non-2xx answer becomes
			// ServerRequestFailedException.
			return ImmutableList.copyOf(getForProject(publicProjectId, url, new TypeReference<List<IdeImpactedTestCase>>() {
			}));
		}
	}
}
