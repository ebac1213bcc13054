package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;
import com.melnevo.ide.commons.mappings.EResourceType;
import com.melnevo.ide.config.path.CodePath;

import java.net.URI;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Gets whether a code path is a file or a folder.
 */
public interface IGetResourceTypeServiceCall extends IServiceCall {

	/** Returns the type of the code path on the branch (null: the default branch). */
	EResourceType getResourceType(String publicProjectId, @Nullable String branch, CodePath codePath)
			throws NetworkExceptionBase, ProjectNotFoundException;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IGetResourceTypeServiceCall>> suppliers(OkHttpClient httpClient,
																						   URI serverUrl) {
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code GET /api/projects/{p}/resource-type}. */
	class Impl extends ServiceCallBase implements IGetResourceTypeServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public EResourceType getResourceType(String publicProjectId, @Nullable String branch, CodePath codePath)
				throws NetworkExceptionBase, ProjectNotFoundException {
			HttpUrl.Builder url = url("projects", publicProjectId, "resource-type")
					.addQueryParameter("path", codePath.toString());
			return getForProject(publicProjectId, addOptionalQuery(url, "branch", Optional.ofNullable(branch)),
					new TypeReference<>() {
					});
		}
	}
}
