package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Maps local paths to the uniform paths of a project.
 */
public interface ICalculateProjectMappingsServiceCall extends IServiceCall {

	/** Returns, per local path, its uniform path in the project, or "" if there is none. */
	List<String> calculateProjectMappings(String publicProjectId, List<String> paths, String branchName)
			throws NetworkExceptionBase, ProjectNotFoundException;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends ICalculateProjectMappingsServiceCall>> suppliers(
			OkHttpClient httpClient, URI serverUrl) {
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code POST /api/projects/{p}/path-mappings} with the paths as a JSON array. */
	class Impl extends ServiceCallBase implements ICalculateProjectMappingsServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public List<String> calculateProjectMappings(String publicProjectId, List<String> paths, String branchName)
				throws NetworkExceptionBase, ProjectNotFoundException {
			HttpUrl.Builder url = addOptionalQuery(url("projects", publicProjectId, "path-mappings"), "branch",
					Optional.ofNullable(branchName));
			return sendForProject(publicProjectId, new Request.Builder().url(url.build()).post(jsonBody(paths)),
					new TypeReference<>() {
					});
		}
	}
}
