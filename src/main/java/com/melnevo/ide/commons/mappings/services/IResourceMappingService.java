package com.melnevo.ide.commons.mappings.services;

import com.melnevo.ide.commons.mappings.ResourceMappingResult;
import com.melnevo.ide.commons.mappings.exceptions.MappingExceptionBase;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.VcsResourceReference;

import java.util.Set;

/**
 * Maps local resources to resources on a Melnevo server.
 */
public interface IResourceMappingService {

	/** Maps the given local resource to its resource on the Melnevo server. */
	ResourceMappingResult map(VcsResourceReference resource) throws MappingExceptionBase;

	/** Returns the folders that may hold a mapping for the given resource or for resources below it. */
	Set<ResourceReference> findPotentialMappingRoots(ResourceReference resource);
}
