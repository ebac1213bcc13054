package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.SAPSystemNotFoundException;
import com.melnevo.ide.commons.client.impl.MelnevoIdeServiceClient;

import java.net.URI;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Starts and watches the synchronization of the ABAP projects of a SAP system.
 */
public interface ISynchronizeAbapProjectsServiceCall extends IServiceCall {

	/** Starts a synchronization and returns its job id. */
	String synchronizeAbapProjects(String sapSystemId) throws NetworkExceptionBase, SAPSystemNotFoundException;

	/** Whether the synchronization job is still running. */
	boolean isSynchronizingAbapProjects(String sapSystemId, String updateId) throws NetworkExceptionBase;

	/** The implementations by the minimum server version they need. */
	static Map<MelnevoVersion, Supplier<? extends ISynchronizeAbapProjectsServiceCall>> suppliers(
			OkHttpClient httpClient, URI serverUrl) {
		return Map.of(MelnevoIdeServiceClient.MINIMUM_SUPPORTED_SERVER_VERSION, () -> new Impl(httpClient, serverUrl));
	}

	/** Sends {@code POST} and {@code GET /api/sap-systems/{sid}/synchronization[/{job}]}. */
	class Impl extends ServiceCallBase implements ISynchronizeAbapProjectsServiceCall {

		Impl(OkHttpClient httpClient, URI serverUrl) {
			super(httpClient, serverUrl);
		}

		@Override
		public String synchronizeAbapProjects(String sapSystemId)
				throws NetworkExceptionBase, SAPSystemNotFoundException {
			Request.Builder request = new Request.Builder()
					.url(url("sap-systems", sapSystemId, "synchronization").build())
					.post(RequestBody.create(new byte[0]));
			return send(request, new TypeReference<>() {
			}, 404, () -> new SAPSystemNotFoundException(sapSystemId));
		}

		@Override
		public boolean isSynchronizingAbapProjects(String sapSystemId, String updateId) throws NetworkExceptionBase {
			return get(url("sap-systems", sapSystemId, "synchronization", updateId), new TypeReference<Boolean>() {
			});
		}
	}
}
