package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;

import java.net.URI;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

/**
 * Asks a server whether its license is valid.
 */
public interface IHasValidLicenseServiceCall extends IServiceCall {

	/** Whether the server's license is valid. */
	boolean hasValidLicense() throws NetworkExceptionBase;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IHasValidLicenseServiceCall>> suppliers(OkHttpClient httpClient,
																						   URI serverUrl) {
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code GET /api/license/valid}. */
	class Impl extends ServiceCallBase implements IHasValidLicenseServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public boolean hasValidLicense() throws NetworkExceptionBase {
			return get(url("license", "valid"), new TypeReference<Boolean>() {
			});
		}
	}
}
