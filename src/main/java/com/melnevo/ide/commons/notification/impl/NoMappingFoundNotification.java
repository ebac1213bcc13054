/*
 * Notification that a local resource has no mapping on the server. It wraps that non-null resource
 * reference, and accept routes it to reportNoMappingFound.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * A local resource could not be mapped to a resource on the server.
 */
public class NoMappingFoundNotification implements INotification {

	private final ResourceReference resource;

	/**
	 * Holds a plain ResourceReference, not the VcsResourceReference that NoMappingFoundException
	 * carries.
	 */
	public NoMappingFoundNotification(ResourceReference resource) {
		this.resource = Objects.requireNonNull(resource);
	}

	public ResourceReference getResource() {
		return resource;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Passes visibility before severity, as the visitor method expects.
		visitor.reportNoMappingFound(visibility, severity, this);
	}
}
