/*
 * Lets every notification through, so each report is shown, repeats included.
 */
package com.melnevo.ide.commons.notification.services.impl;

import com.melnevo.ide.commons.notification.INotification;
import com.melnevo.ide.commons.notification.services.INotificationMemory;

/**
 * Remembers nothing, so every notification is shown.
 */
public class AmnesiacNotificationMemory implements INotificationMemory {

	@Override
	public boolean shouldReport(INotification notification) {
		// No state is kept, so the argument is never inspected.
		return true;
	}
}
