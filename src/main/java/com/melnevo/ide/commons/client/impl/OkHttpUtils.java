package com.melnevo.ide.commons.client.impl;

import com.melnevo.ide.commons.servers.MelnevoConnectionDetails;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Creates the HTTP clients that talk to a Melnevo server.
 */
public class OkHttpUtils {

	private OkHttpUtils() {
	}

	/**
	 * Creates a client whose requests all carry the authorization and the user agent; with
	 * {@code stripAcceptHeader} the {@code Accept} header is removed.
	 */
	public static OkHttpClient createClient(MelnevoConnectionDetails connectionDetails,
											IAuthorizationProvider authorizationProvider, String userAgent,
											boolean stripAcceptHeader, Dns dns) {
		return new OkHttpClient.Builder().dns(dns).addInterceptor(chain -> {
			Request.Builder request = chain.request().newBuilder()
					.header("Authorization", authorizationProvider.getAuthorization(connectionDetails))
					.header("User-Agent", userAgent);
			if (stripAcceptHeader) {
				request.removeHeader("Accept");
			}
			return chain.proceed(request.build());
		}).build();
	}
}
