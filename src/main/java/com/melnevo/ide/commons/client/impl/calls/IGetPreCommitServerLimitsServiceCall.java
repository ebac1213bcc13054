package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;
import com.melnevo.ide.commons.findings.IdePreCommitServerLimits;

import java.net.URI;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

/**
 * Gets the limits a server sets on pre-commit requests.
 */
public interface IGetPreCommitServerLimitsServiceCall extends IServiceCall {

	/** Returns the server's pre-commit limits. */
	IdePreCommitServerLimits getPreCommitServerLimits() throws NetworkExceptionBase;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IGetPreCommitServerLimitsServiceCall>> suppliers(
			OkHttpClient httpClient, URI serverUrl) {
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code GET /api/pre-commit/limits}. */
	class Impl extends ServiceCallBase implements IGetPreCommitServerLimitsServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public IdePreCommitServerLimits getPreCommitServerLimits() throws NetworkExceptionBase {
			return get(url("pre-commit", "limits"), new TypeReference<>() {
			});
		}
	}
}
