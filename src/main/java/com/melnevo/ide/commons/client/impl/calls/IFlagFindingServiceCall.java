/*
 * Flags a finding as false positive or tolerated on the server. Both public methods differ only in
 * the type string they pass to flag. flag builds the URL from the type, user, optional branch and
 * commit timestamp, posts the rationale as UTF-8 plain text, and reads a Boolean answer. A single
 * implementation is offered, keyed by the minimum supported server version.
 */
package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.RationaleRequiredException;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;

import java.net.URI;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Flags a finding as false positive or tolerated.
 */
public interface IFlagFindingServiceCall extends IServiceCall {

	/** Flags the finding as false positive; false if the server does not know it. */
	boolean flagFindingAsFalsePositive(String publicProjectId, String user, String findingId, long commitTimestamp,
									   String branch, String rationale) throws NetworkExceptionBase, RationaleRequiredException;

	/** Flags the finding as tolerated; false if the server does not know it. */
	boolean flagFindingAsTolerated(String publicProjectId, String user, String findingId, long commitTimestamp,
								   String branch, String rationale) throws NetworkExceptionBase, RationaleRequiredException;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IFlagFindingServiceCall>> suppliers(OkHttpClient httpClient,
																					   URI serverUrl) {
		// The single entry is keyed by the minimum supported version, so this implementation
		// serves every supported server.
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code POST /api/projects/{p}/findings/{id}/flag} with the rationale as text. */
	class Impl extends ServiceCallBase implements IFlagFindingServiceCall {

		/**
		 * The rationale is sent raw as UTF-8 text, not as JSON.
		 */
		private static final MediaType TEXT = MediaType.get("text/plain; charset=utf-8");

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public boolean flagFindingAsFalsePositive(String publicProjectId, String user, String findingId,
												  long commitTimestamp, String branch, String rationale)
				throws NetworkExceptionBase, RationaleRequiredException {
			// "false-positive" becomes the type query parameter.
			return flag("false-positive", publicProjectId, user, findingId, commitTimestamp, branch, rationale);
		}

		@Override
		public boolean flagFindingAsTolerated(String publicProjectId, String user, String findingId,
											  long commitTimestamp, String branch, String rationale)
				throws NetworkExceptionBase, RationaleRequiredException {
			// "tolerated" becomes the type query parameter; the rest of the request is the same as
			// for a false positive.
			return flag("tolerated", publicProjectId, user, findingId, commitTimestamp, branch, rationale);
		}

		private boolean flag(String type, String publicProjectId, String user, String findingId, long commitTimestamp,
							 String branch, String rationale) throws NetworkExceptionBase, RationaleRequiredException {
			// The query parameters come in the order type, user, branch and timestamp, for example
			// ...findings/F1/flag?type=tolerated&user=anna&branch=main&timestamp=42.
			HttpUrl.Builder url = url("projects", publicProjectId, "findings", findingId, "flag")
					.addQueryParameter("type", type)
					.addQueryParameter("user", user);
			// The branch may be null and is wrapped in an Optional; the timestamp is always added,
			// on the builder that addOptionalQuery returns.
			addOptionalQuery(url, "branch", Optional.ofNullable(branch))
					.addQueryParameter("timestamp", String.valueOf(commitTimestamp));
			Request.Builder request = new Request.Builder().url(url.build())
					.post(RequestBody.create(rationale, TEXT));
			// The Boolean answer is the result. Status 400 is passed together with a supplier of
			// RationaleRequiredException for this finding, which is the only place this method
			// creates that exception.
			return send(request, new TypeReference<Boolean>() {
			}, 400, () -> new RationaleRequiredException(findingId));
		}
	}
}
