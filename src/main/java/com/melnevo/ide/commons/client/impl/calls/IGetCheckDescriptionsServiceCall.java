/*
 * Fetches the name and description of the check behind a finding, using the finding's type id as
 * the last segment of projects/{p}/check-descriptions/{typeId}. It uses send directly, not
 * getForProject, so it declares CheckDescriptionNotFoundException in place of
 * ProjectNotFoundException. A single implementation is offered, keyed by the minimum supported
 * server version.
 */
package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.CheckDescriptionNotFoundException;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;
import com.melnevo.ide.commons.findings.IdeCheckDescription;
import com.melnevo.ide.commons.findings.IdeFinding;

import java.net.URI;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Gets the description of the check behind a finding.
 */
public interface IGetCheckDescriptionsServiceCall extends IServiceCall {

	/** Returns the name and description of the finding's check. */
	IdeCheckDescription getCheckDescription(String publicProjectId, IdeFinding finding)
			throws NetworkExceptionBase, CheckDescriptionNotFoundException;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IGetCheckDescriptionsServiceCall>> suppliers(
			OkHttpClient httpClient, URI serverUrl) {
		// The only entry, keyed by the minimum supported version, so every supported server uses
		// this implementation.
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code GET /api/projects/{p}/check-descriptions/{typeId}}. */
	class Impl extends ServiceCallBase implements IGetCheckDescriptionsServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public IdeCheckDescription getCheckDescription(String publicProjectId, IdeFinding finding)
				throws NetworkExceptionBase, CheckDescriptionNotFoundException {
			// The Request.Builder sets no method, so OkHttp sends a GET. Status 404 is passed
			// together with a supplier of CheckDescriptionNotFoundException for the same type id,
			// and the answer is decoded into IdeCheckDescription.
			return send(new Request.Builder().url(url("projects", publicProjectId, "check-descriptions",
					finding.getTypeId()).build()), new TypeReference<>() {
					}, 404, () -> new CheckDescriptionNotFoundException(finding.getTypeId()));
		}
	}
}
