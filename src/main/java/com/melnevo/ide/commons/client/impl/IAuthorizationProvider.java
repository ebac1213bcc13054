package com.melnevo.ide.commons.client.impl;

import com.melnevo.ide.commons.servers.MelnevoConnectionDetails;
import com.melnevo.ide.commons.servers.ServerCredentials;

import okhttp3.Credentials;

/**
 * Gives the value of the {@code Authorization} header of requests to a Melnevo server.
 */
public interface IAuthorizationProvider {

	/** Basic authorization with the user and access key of the server credentials. */
	IAuthorizationProvider BASIC = connectionDetails -> {
		ServerCredentials credentials = connectionDetails.getServerCredentials();
		return Credentials.basic(credentials.getUser(), credentials.getAccessKey());
	};

	/** Returns the value of the {@code Authorization} header. */
	String getAuthorization(MelnevoConnectionDetails connectionDetails);
}
