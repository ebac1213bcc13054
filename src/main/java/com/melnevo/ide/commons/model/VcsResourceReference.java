/*
 * Pairs a resource with an optional branch name as an immutable value, compared by both fields;
 * `withNewBranch` builds a fresh copy rather than changing this one.
 */
package com.melnevo.ide.commons.model;

import com.melnevo.ide.commons.util.lang.IdeToStringHelpers;

import java.util.Objects;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Combines a {@link ResourceReference} with a potential branch that is expected to be mapped.
 */
public class VcsResourceReference {

	private final ResourceReference resource;

	private final @Nullable String branch;

	public VcsResourceReference(ResourceReference resource, @Nullable String branch) {
		// The resource is mandatory, while a null branch means no branch is known.
		this.resource = Objects.requireNonNull(resource);
		this.branch = branch;
	}

	public ResourceReference getResource() {
		return resource;
	}

	public Optional<String> getBranch() {
		return Optional.ofNullable(branch);
	}

	/** Returns a new Vcs file with the given branch. */
	public VcsResourceReference withNewBranch(String newBranch) {
		return new VcsResourceReference(resource, newBranch);
	}

	@Override
	public int hashCode() {
		return Objects.hash(resource, branch);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		VcsResourceReference that = (VcsResourceReference) other;
		// Two null branches count as equal, and because the classes are compared with `getClass`,
		// a subclass instance is never equal to a plain instance.
		return Objects.equals(resource, that.resource) && Objects.equals(branch, that.branch);
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
