package com.melnevo.ide.commons.mappings.exceptions;

import com.melnevo.ide.commons.model.VcsResourceReference;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Base class of the exceptions raised when a resource cannot be mapped.
 */
public abstract class MappingExceptionBase extends Exception {

	private final VcsResourceReference resource;

	protected MappingExceptionBase(VcsResourceReference resource, String message, @Nullable Throwable cause) {
		super(message, cause);
		this.resource = Objects.requireNonNull(resource);
	}

	/** The resource that could not be mapped. */
	public VcsResourceReference getResource() {
		return resource;
	}
}
