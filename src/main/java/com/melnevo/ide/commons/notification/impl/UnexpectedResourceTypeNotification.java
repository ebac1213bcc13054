/*
 * Links a local resource to the remote resource it is mapped to when that remote one is not a
 * folder, and passes itself to the visitor's reportUnexpectedResourceType.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * A local folder is mapped to something other than a folder on the server.
 */
public class UnexpectedResourceTypeNotification implements INotification {

	private final ResourceReference resource;

	private final RemoteResourceReference remoteReference;

	public UnexpectedResourceTypeNotification(ResourceReference resource, RemoteResourceReference remoteReference) {
		this.resource = Objects.requireNonNull(resource);
		this.remoteReference = Objects.requireNonNull(remoteReference);
	}

	public ResourceReference getResource() {
		return resource;
	}

	public RemoteResourceReference getRemoteReference() {
		return remoteReference;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// A visitor that mixes in VerifyIdeConfigurationNotificationsUnsupported throws
		// UnsupportedOperationException from this call, so these notifications can only be shown
		// by visitors that override the method.
		visitor.reportUnexpectedResourceType(visibility, severity, this);
	}
}
