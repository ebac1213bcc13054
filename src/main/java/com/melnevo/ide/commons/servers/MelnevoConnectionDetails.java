package com.melnevo.ide.commons.servers;

import java.util.Objects;

/**
 * What is needed to connect to a Melnevo server.
 */
public class MelnevoConnectionDetails {

	private final ServerCredentials serverCredentials;

	public MelnevoConnectionDetails(ServerCredentials serverCredentials) {
		this.serverCredentials = Objects.requireNonNull(serverCredentials);
	}

	public ServerCredentials getServerCredentials() {
		return serverCredentials;
	}
}
