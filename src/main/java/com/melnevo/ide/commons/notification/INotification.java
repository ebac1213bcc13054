package com.melnevo.ide.commons.notification;

import com.melnevo.ide.commons.notification.impl.ENotificationVisibility;
import com.melnevo.ide.commons.notification.impl.INotificationVisitor;

/**
 * A notification for the user.
 */
public interface INotification {

	/** Hands this notification to the visitor's method for its kind. */
	void accept(INotificationVisitor visitor, ENotificationSeverity severity, ENotificationVisibility visibility);
}
