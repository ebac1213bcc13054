package com.melnevo.ide.commons.notification.services.impl;

import com.melnevo.ide.commons.notification.impl.INotificationVisitor;

/**
 * Marks a visitor that shows no SAP integration notifications; no such notification exists here.
 */
public interface SapIntegrationNotificationsUnsupported extends INotificationVisitor {
}
