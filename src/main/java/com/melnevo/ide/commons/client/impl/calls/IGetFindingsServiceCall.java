/*
 * Fetches the findings of one code path with a GET on projects/{p}/findings, whose query carries
 * the path, the commit's branch and timestamp where present, case sensitivity and a limit. The
 * answer is decoded into IdeFindingsWithCount, and MelnevoCli reads its findings list. A single
 * implementation is offered, keyed by the minimum supported server version, so it applies to every
 * supported server.
 */
package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;
import com.melnevo.ide.commons.findings.IdeFindingsWithCount;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.config.path.CodePath;

import java.net.URI;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Gets the findings of a code path.
 */
public interface IGetFindingsServiceCall extends IServiceCall {

	/** Returns the findings of the code path at the given commit, at most {@code maxFindings} of them. */
	IdeFindingsWithCount getFindings(String publicProjectId, CodePath codePath, boolean caseInsensitivePath,
									 IdeCommit commit, int maxFindings) throws NetworkExceptionBase, ProjectNotFoundException;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IGetFindingsServiceCall>> suppliers(OkHttpClient httpClient,
																					   URI serverUrl) {
		// The only entry, keyed by the minimum supported version.
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code GET /api/projects/{p}/findings}. */
	class Impl extends ServiceCallBase implements IGetFindingsServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public IdeFindingsWithCount getFindings(String publicProjectId, CodePath codePath,
												boolean caseInsensitivePath, IdeCommit commit, int maxFindings)
				throws NetworkExceptionBase, ProjectNotFoundException {
			// The path parameter is the code path's string form and is always sent.
			HttpUrl.Builder url = url("projects", publicProjectId, "findings")
					.addQueryParameter("path", codePath.toString());
			// Branch and timestamp come from the commit through addOptionalQuery; MelnevoCli
			// passes a commit with no timestamp and with the mapping's branch or null.
			addOptionalQuery(url, "branch", commit.getBranchName());
			addOptionalQuery(url, "timestamp", commit.getTimestamp());
			// Both parameters are always sent; from MelnevoCli they are case-insensitive=false and
			// max=2147483647, the value of Integer.MAX_VALUE.
			url.addQueryParameter("case-insensitive", String.valueOf(caseInsensitivePath))
					.addQueryParameter("max", String.valueOf(maxFindings));
			// getForProject receives the project id, and this call declares
			// ProjectNotFoundException through it; the TypeReference takes IdeFindingsWithCount
			// from the return type.
			return getForProject(publicProjectId, url, new TypeReference<>() {
			});
		}
	}
}
