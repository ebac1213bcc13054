/*
 * Asks the server for the coverage partition names of a project at a commit. The commit's branch
 * and timestamp go into the query only when they are present. The answer arrives as a JSON list of
 * strings and is copied into an immutable set, with a 404 mapped to an unknown project.
 */
package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.ImmutableSet;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;
import com.melnevo.ide.commons.model.IdeCommit;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Gets the partitions of the testwise coverage of a project.
 */
public interface IGetTestwiseCoveragePartitionsServiceCall extends IServiceCall {

	/** Returns the names of the partitions at the given commit. */
	ImmutableSet<String> getTestwiseCoveragePartitions(String publicProjectId, IdeCommit commit)
			throws NetworkExceptionBase, ProjectNotFoundException;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IGetTestwiseCoveragePartitionsServiceCall>> suppliers(
			OkHttpClient httpClient, URI serverUrl) {
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code GET /api/projects/{p}/test-partitions}. */
	class Impl extends ServiceCallBase implements IGetTestwiseCoveragePartitionsServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public ImmutableSet<String> getTestwiseCoveragePartitions(String publicProjectId, IdeCommit commit)
				throws NetworkExceptionBase, ProjectNotFoundException {
			HttpUrl.Builder url = url("projects", publicProjectId, "test-partitions");
			// addOptionalQuery changes the builder in place, so its return value can be dropped;
			// an absent branch or timestamp sends no parameter at all.
			addOptionalQuery(url, "branch", commit.getBranchName());
			addOptionalQuery(url, "timestamp", commit.getTimestamp());
			// Copying into a set drops repeated names and keeps first-seen order:
			// ["unit","it","unit"] becomes {unit, it}.
			return ImmutableSet.copyOf(getForProject(publicProjectId, url, new TypeReference<List<String>>() {
			}));
		}
	}
}
