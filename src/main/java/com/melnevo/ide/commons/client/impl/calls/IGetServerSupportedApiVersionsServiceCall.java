package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.MelnevoVersionRange;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;

import java.net.URI;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

/**
 * Gets the API versions a server handles.
 */
public interface IGetServerSupportedApiVersionsServiceCall extends IServiceCall {

	/** Returns the lowest and highest API version the server handles. */
	MelnevoVersionRange getServerSupportedApiVersions() throws NetworkExceptionBase;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IGetServerSupportedApiVersionsServiceCall>> suppliers(
			OkHttpClient httpClient, URI serverUrl) {
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code GET /api/supported-api-versions}. */
	class Impl extends ServiceCallBase implements IGetServerSupportedApiVersionsServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public MelnevoVersionRange getServerSupportedApiVersions() throws NetworkExceptionBase {
			return get(url("supported-api-versions"), new TypeReference<>() {
			});
		}
	}
}
