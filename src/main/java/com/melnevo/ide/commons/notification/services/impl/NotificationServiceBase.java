/*
 * Filters each report through a memory and then uses double dispatch: the notification's accept
 * calls back the matching report method, which concrete subclasses implement as
 * INotificationVisitor.
 */
package com.melnevo.ide.commons.notification.services.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;
import com.melnevo.ide.commons.notification.impl.ENotificationVisibility;
import com.melnevo.ide.commons.notification.impl.INotificationVisitor;
import com.melnevo.ide.commons.notification.services.INotificationMemory;
import com.melnevo.ide.commons.notification.services.INotificationService;

import java.util.Objects;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the notification services: shows each notification that the memory lets through, by visiting it.
 */
public abstract class NotificationServiceBase implements INotificationService, INotificationVisitor {

	private static final Logger LOGGER = LogManager.getLogger();

	private final INotificationMemory memory;

	protected NotificationServiceBase(Supplier<? extends INotificationMemory> memorySupplier) {
		// The supplier is called exactly once, here, and its non-null result serves every later
		// report of this service.
		this.memory = Objects.requireNonNull(memorySupplier.get());
	}

	@Override
	public void report(INotification notification, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		LOGGER.traceEntry(null, notification, severity, visibility);
		if (memory.shouldReport(notification)) {
			// Passing this as the visitor is what routes the report to the subclass's typed
			// method; if that method throws, the exit trace below is skipped.
			notification.accept(this, severity, visibility);
		}
		LOGGER.traceExit();
	}
}
