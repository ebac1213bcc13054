/*
 * Holds the reference to a resource found outside version control and, on accept, hands itself to
 * the visitor's reportResourceNotUnderVersionControl with the severity and visibility the caller
 * chose.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * A resource is not under version control.
 */
public class ResourceNotUnderVersionControlNotification implements INotification {

	private final ResourceReference resource;

	public ResourceNotUnderVersionControlNotification(ResourceReference resource) {
		// A null resource fails here with a NullPointerException, so getResource never returns
		// null.
		this.resource = Objects.requireNonNull(resource);
	}

	public ResourceReference getResource() {
		return resource;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		visitor.reportResourceNotUnderVersionControl(visibility, severity, this);
	}
}
