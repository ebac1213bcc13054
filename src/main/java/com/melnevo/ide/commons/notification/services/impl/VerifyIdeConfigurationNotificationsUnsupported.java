/*
 * Supplies a throwing default for reportUnexpectedResourceType, so a visitor that mixes this in
 * need not implement that one method.
 */
package com.melnevo.ide.commons.notification.services.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.impl.ENotificationVisibility;
import com.melnevo.ide.commons.notification.impl.INotificationVisitor;
import com.melnevo.ide.commons.notification.impl.UnexpectedResourceTypeNotification;

/**
 * Marks a visitor that cannot show the notifications of verifying the IDE configuration.
 */
public interface VerifyIdeConfigurationNotificationsUnsupported extends INotificationVisitor {

	@Override
	default void reportUnexpectedResourceType(ENotificationVisibility visibility, ENotificationSeverity severity,
											  UnexpectedResourceTypeNotification notification) {
		// The exception leaves NotificationServiceBase.report uncaught, so an
		// UnexpectedResourceTypeNotification must not reach such a visitor.
		throw new UnsupportedOperationException("Unexpected resource types are not reported here");
	}
}
