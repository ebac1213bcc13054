package com.melnevo.ide.commons.servers;

import java.net.URI;
import java.util.Objects;

/**
 * The URL of a Melnevo server and the user and access key to log in with.
 */
public class ServerCredentials {

	private final URI serverUrl;

	private final String user;

	private final String accessKey;

	public ServerCredentials(URI serverUrl, String user, String accessKey) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.user = Objects.requireNonNull(user);
		this.accessKey = Objects.requireNonNull(accessKey);
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getUser() {
		return user;
	}

	public String getAccessKey() {
		return accessKey;
	}
}
