/*
 * Holds optional replacement values for a mapping result. Each non-null component replaces the
 * matching part of the result, and each null component keeps the value computed by the mapping
 * service.
 */
package com.melnevo.ide.cli.mappings.services;

import com.melnevo.ide.commons.mappings.ResourceMappingResult;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.VcsResourceReference;

import java.net.URI;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Overrides (parts of) a {@link ResourceMappingResult}.
 */
public record ResourceMappingOverrides(@Nullable URI serverUrl, @Nullable String projectId,
									   @Nullable String projectBranch) {

	public static ResourceMappingOverrides empty() {
		return new ResourceMappingOverrides(null, null, null);
	}

	/**
	 * True only when all three components are null; `applyTo` then yields a result built from the
	 * same local and remote references.
	 */
	public boolean isEmpty() {
		return this.serverUrl == null && this.projectId == null && this.projectBranch == null;
	}

	/**
	 * Builds a new result rather than changing the given one. The branch override reaches both the
	 * local and the remote reference so they name the same branch.
	 */
	public ResourceMappingResult applyTo(ResourceMappingResult mappingResult) {
		return new ResourceMappingResult(applyTo(mappingResult.getLocalResource()),
				applyTo(mappingResult.getRemoteResource()));
	}

	private VcsResourceReference applyTo(VcsResourceReference localResource) {
		if (projectBranch == null) {
			return localResource;
		}
		return localResource.withNewBranch(projectBranch);
	}

	private RemoteResourceReference applyTo(RemoteResourceReference remoteResource) {
		RemoteResourceReference result = remoteResource;
		// Each `with` call's return value feeds the next check, so the overrides stack. For
		// example, with only `projectBranch` set, just the branch changes while server URL and
		// project stay as mapped.
		if (this.serverUrl != null) {
			result = result.withNewServerUrl(serverUrl);
		}
		if (this.projectId != null) {
			result = result.withNewMelnevoProject(this.projectId);
		}
		if (this.projectBranch != null) {
			result = result.withNewBranch(this.projectBranch);
		}
		return result;
	}
}
