package com.melnevo.ide.commons.mappings.exceptions;

import com.melnevo.ide.commons.model.VcsResourceReference;

/**
 * Thrown when no {@code .melnevo.toml} file lies at or above a resource.
 */
public class ResourceNotMelnevoEnabledException extends MappingExceptionBase {

	public ResourceNotMelnevoEnabledException(VcsResourceReference resource) {
		super(resource, "No .melnevo.toml found for " + resource.getResource().toDisplayString(), null);
	}
}
