/*
 * Carries the reference to a file whose type is not supported and routes itself to the visitor's
 * reportResourceHasUnsupportedType.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * A file has a type that is not supported.
 */
public class UnsupportedTypeNotification implements INotification {

	private final ResourceReference resource;

	public UnsupportedTypeNotification(ResourceReference resource) {
		this.resource = Objects.requireNonNull(resource);
	}

	public ResourceReference getResource() {
		return resource;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// The visitor method is named after the resource rather than after this class, which
		// matters when searching for its implementations.
		visitor.reportResourceHasUnsupportedType(visibility, severity, this);
	}
}
