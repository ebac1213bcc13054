/*
 * Decorates another mapping service. `map` runs the wrapped service first and then passes its
 * result through the configured overrides, so any fixed server URL, project or branch replaces
 * what the delegate computed. Lookup of potential mapping roots is forwarded unchanged.
 */
package com.melnevo.ide.cli.mappings.services;

import com.melnevo.ide.commons.mappings.ResourceMappingResult;
import com.melnevo.ide.commons.mappings.exceptions.MappingExceptionBase;
import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.VcsResourceReference;

import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Allows to override (parts of) the resource mapping result by {@link ResourceMappingOverrides}.
 */
public class OverridingResourceMappingService implements IResourceMappingService {

	private static final Logger LOGGER = LogManager.getLogger();

	private final IResourceMappingService delegate;

	private final ResourceMappingOverrides overrides;

	public OverridingResourceMappingService(IResourceMappingService delegate, ResourceMappingOverrides overrides) {
		// Both collaborators are required. A null argument fails here with a NullPointerException,
		// not later on the first mapping call.
		this.delegate = Objects.requireNonNull(delegate);
		this.overrides = Objects.requireNonNull(overrides);
	}

	@Override
	public ResourceMappingResult map(VcsResourceReference resource) throws MappingExceptionBase {
		LOGGER.traceEntry(null, resource);
		// Any MappingExceptionBase from the delegate propagates as is. Overrides only ever touch a
		// successfully computed result.
		ResourceMappingResult result = delegate.map(resource);
		LOGGER.debug("Overriding mapping using {}.", overrides);
		// The overridden result, not the delegate's, is what gets traced and returned.
		return LOGGER.traceExit(overrides.applyTo(result));
	}

	@Override
	public Set<ResourceReference> findPotentialMappingRoots(
			ResourceReference resource
	) {
		LOGGER.traceEntry(null, resource);
		// Mapping roots do not depend on the overrides, so the delegate's set is returned
		// directly.
		return LOGGER.traceExit(delegate.findPotentialMappingRoots(resource));
	}

}
