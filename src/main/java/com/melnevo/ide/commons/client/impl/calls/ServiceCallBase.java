package com.melnevo.ide.commons.client.impl.calls;

import com.fasterxml.jackson.core.type.TypeReference;
import com.melnevo.ide.commons.client.exceptions.NetworkExceptionBase;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.exceptions.ServerRequestFailedException;
import com.melnevo.ide.commons.util.JsonUtils;

import java.io.IOException;
import java.net.URI;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the service-call implementations: builds URLs, sends requests and maps HTTP statuses.
 */
public abstract class ServiceCallBase {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

	private final OkHttpClient httpClient;

	protected final URI serverUrl;

	protected ServiceCallBase(OkHttpClient httpClient, URI serverUrl) {
		this.httpClient = Objects.requireNonNull(httpClient);
		this.serverUrl = Objects.requireNonNull(serverUrl);
	}

	/** Returns a builder for the URL of the given path segments below {@code /api}. */
	protected HttpUrl.Builder url(String... pathSegments) {
		HttpUrl.Builder url = Objects.requireNonNull(HttpUrl.get(serverUrl)).newBuilder().addPathSegment("api");
		for (String pathSegment : pathSegments) {
			url.addPathSegment(pathSegment);
		}
		return url;
	}

	/** Adds the query parameter if the value is present. */
	protected static HttpUrl.Builder addOptionalQuery(HttpUrl.Builder url, String name, Optional<?> value) {
		value.ifPresent(presentValue -> url.addQueryParameter(name, presentValue.toString()));
		return url;
	}

	/** Returns a JSON request body holding the given object. */
	protected RequestBody jsonBody(Object body) throws NetworkExceptionBase {
		try {
			return RequestBody.create(JsonUtils.serialize(body), JSON);
		} catch (IOException e) {
			throw new ServerRequestFailedException(serverUrl, "Could not write request: " + e.getMessage(), e);
		}
	}

	/** Sends a GET request for the given URL and reads the answer as the given type. */
	protected <T> T get(HttpUrl.Builder url, TypeReference<T> type) throws NetworkExceptionBase {
		return send(new Request.Builder().url(url.build()), type);
	}

	/**
	 * Sends the request and reads the answer as the given type.
	 *
	 * @throws ServerRequestFailedException if the server cannot be reached or answers with a status other than 2xx
	 */
	protected <T> T send(Request.Builder requestBuilder, TypeReference<T> type) throws NetworkExceptionBase {
		Request request = requestBuilder.header("Accept", "application/json").build();
		LOGGER.traceEntry("{} {}", request.method(), request.url());
		try (Response response = httpClient.newCall(request).execute()) {
			if (response.code() == 401) {
				throw new ServerRequestFailedException(serverUrl,
						"The user or access key was not accepted by <" + serverUrl + ">", response.code());
			}
			if (!response.isSuccessful()) {
				throw new ServerRequestFailedException(serverUrl,
						request.method() + " " + request.url() + " answered HTTP " + response.code(), response.code());
			}
			return LOGGER.traceExit(JsonUtils.deserialize(response.body().string(), type));
		} catch (IOException e) {
			throw new ServerRequestFailedException(serverUrl,
					"Request to <" + serverUrl + "> failed: " + e.getMessage(), e);
		}
	}

	/** Like {@link #send}, but an answer with the given HTTP status throws the exception the supplier gives. */
	protected <T, E extends Exception> T send(Request.Builder request, TypeReference<T> type, int status,
											  Supplier<E> exceptionOnStatus) throws NetworkExceptionBase, E {
		try {
			return send(request, type);
		} catch (ServerRequestFailedException e) {
			if (e.getStatusCode().orElse(-1) == status) {
				throw exceptionOnStatus.get();
			}
			throw e;
		}
	}

	/** Like {@link #send}, but a 404 answer means that the project is not known. */
	protected <T> T sendForProject(String projectId, Request.Builder request, TypeReference<T> type)
			throws NetworkExceptionBase, ProjectNotFoundException {
		return send(request, type, 404, () -> new ProjectNotFoundException(projectId));
	}

	/** Sends a GET request for a URL below a project; a 404 answer means that the project is not known. */
	protected <T> T getForProject(String projectId, HttpUrl.Builder url, TypeReference<T> type)
			throws NetworkExceptionBase, ProjectNotFoundException {
		return sendForProject(projectId, new Request.Builder().url(url.build()), type);
	}
}
