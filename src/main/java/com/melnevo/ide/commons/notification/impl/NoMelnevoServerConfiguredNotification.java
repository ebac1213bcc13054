/*
 * Notification that no server is configured for a mapping root. It holds the root, which is
 * required, and accept forwards it to reportNoMelnevoServerConfigured.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * No Melnevo server is configured for a mapping root.
 */
public class NoMelnevoServerConfiguredNotification implements INotification {

	/**
	 * The folder whose configuration lacks a server, not the resource that triggered the lookup.
	 */
	private final ResourceReference mappingRoot;

	public NoMelnevoServerConfiguredNotification(ResourceReference mappingRoot) {
		this.mappingRoot = Objects.requireNonNull(mappingRoot);
	}

	public ResourceReference getMappingRoot() {
		return mappingRoot;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		// Visibility goes first here, the reverse of the order in which accept receives its
		// arguments.
		visitor.reportNoMelnevoServerConfigured(visibility, severity, this);
	}
}
