package com.melnevo.ide.commons.notification.services;

import com.melnevo.ide.commons.notification.INotification;

/**
 * Remembers notifications, so that repeated ones need not be shown again.
 */
public interface INotificationMemory {

	/** Whether the given notification is to be shown. */
	boolean shouldReport(INotification notification);
}
