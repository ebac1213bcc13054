/*
 * Reports that a local resource has no mapping on the server. Its message is built from the
 * resource's display string, and a cause may be attached.
 */
package com.melnevo.ide.commons.mappings.exceptions;

import com.melnevo.ide.commons.model.VcsResourceReference;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Thrown when no mapping can be found for a resource.
 */
public class NoMappingFoundException extends MappingExceptionBase {

	public NoMappingFoundException(VcsResourceReference resource) {
		// Passes a null cause, so getCause of this exception returns null.
		this(resource, null);
	}

	public NoMappingFoundException(VcsResourceReference resource, @Nullable Throwable cause) {
		super(resource, "No mapping found for " + resource.getResource().toDisplayString(), cause);
	}
}
