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
import java.util.Set;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Gets the tests impacted by the changes between two commits.
 */
public interface IGetImpactedTestsServiceCall extends IServiceCall {

	/** Returns the tests of the given partitions impacted by the changes from {@code baseline} to {@code end}. */
	ImmutableList<IdeImpactedTestCase> getImpactedTests(String publicProjectId, IdeCommit baseline, IdeCommit end,
														Set<String> partitions) throws NetworkExceptionBase, ProjectNotFoundException;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IGetImpactedTestsServiceCall>> suppliers(OkHttpClient httpClient,
																							URI serverUrl) {
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code GET /api/projects/{p}/impacted-tests}. */
	class Impl extends ServiceCallBase implements IGetImpactedTestsServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		/** Adds the {@code baseline-} and {@code end-} branch and timestamp parameters that are present. */
		static HttpUrl.Builder addCommits(HttpUrl.Builder url, IdeCommit baseline, IdeCommit end) {
			addOptionalQuery(url, "baseline-branch", baseline.getBranchName());
			addOptionalQuery(url, "baseline-timestamp", baseline.getTimestamp());
			addOptionalQuery(url, "end-branch", end.getBranchName());
			return addOptionalQuery(url, "end-timestamp", end.getTimestamp());
		}

		@Override
		public ImmutableList<IdeImpactedTestCase> getImpactedTests(String publicProjectId, IdeCommit baseline,
																   IdeCommit end, Set<String> partitions)
				throws NetworkExceptionBase, ProjectNotFoundException {
			HttpUrl.Builder url = addCommits(url("projects", publicProjectId, "impacted-tests"), baseline, end);
			partitions.forEach(partition -> url.addQueryParameter("partition", partition));
			return ImmutableList.copyOf(getForProject(publicProjectId, url, new TypeReference<List<IdeImpactedTestCase>>() {
			}));
		}
	}
}
