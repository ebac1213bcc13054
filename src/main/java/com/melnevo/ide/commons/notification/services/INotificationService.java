package com.melnevo.ide.commons.notification.services;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;
import com.melnevo.ide.commons.notification.impl.ENotificationVisibility;

/**
 * Shows notifications to the user.
 */
public interface INotificationService {

	/** Reports the given notification. */
	void report(INotification notification, ENotificationSeverity severity, ENotificationVisibility visibility);
}
