/*
 * Records which .melnevo.toml file was rejected, together with the text saying why, and routes
 * itself to the visitor's reportTomlConfigInvalid with the severity and visibility the caller
 * chose.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;

import java.util.Objects;

/**
 * A .melnevo.toml file is invalid.
 */
public class TomlConfigInvalidNotification implements INotification {

	private final ResourceReference tomlFileReference;

	private final String message;

	public TomlConfigInvalidNotification(ResourceReference tomlFileReference, String message) {
		// Both values are checked for null here, so a visitor can use the file reference and the
		// message without checks.
		this.tomlFileReference = Objects.requireNonNull(tomlFileReference);
		this.message = Objects.requireNonNull(message);
	}

	public ResourceReference getTomlFileReference() {
		return tomlFileReference;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void accept(INotificationVisitor visitor, ENotificationSeverity severity,
					   ENotificationVisibility visibility) {
		visitor.reportTomlConfigInvalid(visibility, severity, this);
	}
}
