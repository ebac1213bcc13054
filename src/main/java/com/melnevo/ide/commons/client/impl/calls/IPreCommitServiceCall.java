/*
 * Drives a pre-commit analysis through three requests against one project. A PUT uploads changed
 * file contents under the ilmId and starts the analysis, GETs on the returned request id fetch its
 * current state, and a DELETE on the same ilmId clears the pre-commit branch. All three go through
 * the project-aware send of the base class, so a 404 surfaces as ProjectNotFoundException rather
 * than as a generic request failure.
 */
package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;
import com.melnevo.ide.commons.findings.IdePreCommitResult;
import com.melnevo.ide.config.path.CodePath;

import java.net.URI;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Uploads changed files for a pre-commit analysis, polls its result and clears the pre-commit branch.
 */
public interface IPreCommitServiceCall extends IServiceCall {

	/** Uploads the files (null content: deleted) and starts the analysis. */
	IdePreCommitResult requestPreCommit3Result(String publicProjectId, String ilmId,
											   Map<CodePath, @Nullable String> uploadData, boolean deleteCachedAnalyses)
			throws NetworkExceptionBase, ProjectNotFoundException;

	/** Returns the current state of the pre-commit request. */
	IdePreCommitResult pollPreCommit3Result(String publicProjectId, String requestUuid,
											Collection<CodePath> allUploadedPaths) throws NetworkExceptionBase, ProjectNotFoundException;

	/** Clears the pre-commit branch; false if there was none. */
	boolean clearPreCommitBranch(String publicProjectId, String ilmId)
			throws NetworkExceptionBase, ProjectNotFoundException;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IPreCommitServiceCall>> suppliers(OkHttpClient httpClient,
																					 URI serverUrl) {
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code PUT/DELETE /api/projects/{p}/pre-commit/{ilmId}} and {@code GET .../pre-commit-requests/{uuid}}. */
	class Impl extends ServiceCallBase implements IPreCommitServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public IdePreCommitResult requestPreCommit3Result(String publicProjectId, String ilmId,
														  Map<CodePath, @Nullable String> uploadData,
														  boolean deleteCachedAnalyses)
				throws NetworkExceptionBase, ProjectNotFoundException {
			// LinkedHashMap keeps the iteration order of uploadData and accepts the null values
			// that mark deleted files; two code paths with the same string form collapse into the
			// last one.
			Map<String, @Nullable String> body = new LinkedHashMap<>();
			uploadData.forEach((codePath, content) -> body.put(codePath.toString(), content));
			// The flag travels as "true" or "false", and build() yields the finished HttpUrl that
			// the request builder takes.
			HttpUrl url = url("projects", publicProjectId, "pre-commit", ilmId)
					.addQueryParameter("delete-cached-analyses", String.valueOf(deleteCachedAnalyses)).build();
			// The body is serialized before anything is sent, so a serialization failure throws
			// ServerRequestFailedException without contacting the server.
			return sendForProject(publicProjectId, new Request.Builder().url(url).put(jsonBody(body)),
					new TypeReference<>() {
					});
		}

		@Override
		public IdePreCommitResult pollPreCommit3Result(String publicProjectId, String requestUuid,
													   Collection<CodePath> allUploadedPaths)
				throws NetworkExceptionBase, ProjectNotFoundException {
			HttpUrl.Builder url = url("projects", publicProjectId, "pre-commit-requests", requestUuid);
			// Each uploaded path becomes its own repeated path parameter, in collection order; an
			// empty collection sends none.
			allUploadedPaths.forEach(codePath -> url.addQueryParameter("path", codePath.toString()));
			return getForProject(publicProjectId, url, new TypeReference<>() {
			});
		}

		@Override
		public boolean clearPreCommitBranch(String publicProjectId, String ilmId)
				throws NetworkExceptionBase, ProjectNotFoundException {
			HttpUrl url = url("projects", publicProjectId, "pre-commit", ilmId).build();
			// The answer is read as a JSON Boolean and unboxed to the primitive result.
			return sendForProject(publicProjectId, new Request.Builder().url(url).delete(),
					new TypeReference<Boolean>() {
					});
		}
	}
}
