/*
 * Notification that no project is configured for a resource. It stores the resource, which must be
 * non-null, and accept routes it to reportNoMelnevoProjectConfigured.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * No Melnevo project is configured for a resource.
 */
public class NoMelnevoProjectConfiguredNotification implements INotification {

	private final ResourceReference resource;

	/**
	 * Null is rejected here, so visitors can show the resource without a check.
	 */
	public NoMelnevoProjectConfiguredNotification(ResourceReference resource) {
		this.resource = Objects.requireNonNull(resource);
	}

	public ResourceReference getResource() {
		return resource;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Reorders severity and visibility into the order that the visitor method takes.
		visitor.reportNoMelnevoProjectConfigured(visibility, severity, this);
	}
}
