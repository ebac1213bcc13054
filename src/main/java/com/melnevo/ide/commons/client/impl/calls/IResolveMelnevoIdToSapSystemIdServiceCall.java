/*
 * Looks up the SAP system id of a project with a single GET below the project's URL. The call is
 * registered for every server from the minimum supported version on.
 */
package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;

import java.net.URI;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

/**
 * Gets the SAP system a project belongs to.
 */
public interface IResolveMelnevoIdToSapSystemIdServiceCall extends IServiceCall {

	/** Returns the id of the project's SAP system. */
	String resolveMelnevoIdToSapSystemID(String publicProjectId) throws NetworkExceptionBase, ProjectNotFoundException;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends IResolveMelnevoIdToSapSystemIdServiceCall>> suppliers(
			OkHttpClient httpClient, URI serverUrl) {
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code GET /api/projects/{p}/sap-system-id}. */
	class Impl extends ServiceCallBase implements IResolveMelnevoIdToSapSystemIdServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public String resolveMelnevoIdToSapSystemID(String publicProjectId)
				throws NetworkExceptionBase, ProjectNotFoundException {
			// The answer must be a JSON string, because it is deserialized as String. A 404
			// becomes ProjectNotFoundException naming publicProjectId, a 401 gets a message about
			// the rejected user or access key, and other non-2xx answers become
			// ServerRequestFailedException.
			return getForProject(publicProjectId, url("projects", publicProjectId, "sap-system-id"),
					new TypeReference<>() {
					});
		}
	}
}
