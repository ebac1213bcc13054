/*
 * Notification that no .melnevo.toml lies at or above a resource. It wraps that resource, and
 * accept dispatches to reportResourceNotMelnevoEnabled.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * No .melnevo.toml file lies at or above a resource.
 */
public class ResourceNotMelnevoEnabledNotification implements INotification {

	private final ResourceReference resource;

	/**
	 * Takes a plain ResourceReference, unlike ResourceNotMelnevoEnabledException, which holds a
	 * VcsResourceReference.
	 */
	public ResourceNotMelnevoEnabledNotification(ResourceReference resource) {
		this.resource = Objects.requireNonNull(resource);
	}

	public ResourceReference getResource() {
		return resource;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Forwards with visibility first and severity second, the order the visitor expects.
		visitor.reportResourceNotMelnevoEnabled(visibility, severity, this);
	}
}
