package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;

import java.net.URI;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

/**
 * Gets the projects on a server.
 */
public interface IGetProjectsServiceCall extends IServiceCall {

	/** Returns the ids of the projects the user can see. */
	Set<String> getProjects() throws NetworkExceptionBase;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IGetProjectsServiceCall>> suppliers(OkHttpClient httpClient,
																					   URI serverUrl) {
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code GET /api/projects}. */
	class Impl extends ServiceCallBase implements IGetProjectsServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public Set<String> getProjects() throws NetworkExceptionBase {
			return get(url("projects"), new TypeReference<>() {
			});
		}
	}
}
