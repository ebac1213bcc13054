/*
 * Pairs a local version-controlled resource with the server resource it maps to. Both parts are
 * non-null and kept in final fields, and equality and hashing are defined over the pair.
 */
package com.melnevo.ide.commons.mappings;

import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.VcsResourceReference;
import com.melnevo.ide.commons.util.lang.IdeToStringHelpers;

import java.util.Objects;

/**
 * A local resource together with the resource on the Melnevo server that it maps to.
 */
public class ResourceMappingResult {

	private final VcsResourceReference localResource;

	private final RemoteResourceReference remoteResource;

	public ResourceMappingResult(VcsResourceReference localResource, RemoteResourceReference remoteResource) {
		// Rejecting null here lets equals call localResource.equals and remoteResource.equals
		// without guarding either field.
		this.localResource = Objects.requireNonNull(localResource);
		this.remoteResource = Objects.requireNonNull(remoteResource);
	}

	public VcsResourceReference getLocalResource() {
		return localResource;
	}

	public RemoteResourceReference getRemoteResource() {
		return remoteResource;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal results always share a hash
		// code.
		return Objects.hash(localResource, remoteResource);
	}

	@Override
	public boolean equals(Object other) {
		// Two results are equal only when both their local and their remote parts are equal. A
		// null argument fails the instanceof test and gives false, and subclass instances also
		// pass that test.
		return other instanceof ResourceMappingResult
				&& localResource.equals(((ResourceMappingResult) other).localResource)
				&& remoteResource.equals(((ResourceMappingResult) other).remoteResource);
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
