package com.melnevo.ide.commons.model;

import com.melnevo.ide.commons.util.lang.IdeToStringHelpers;

import java.net.URI;
import java.nio.file.Path;
import java.util.Objects;

/**
 * References a local file or folder by its URI.
 */
public class ResourceReference {

	private final URI uri;

	private final boolean folder;

	private ResourceReference(URI uri, boolean folder) {
		this.uri = Objects.requireNonNull(uri);
		this.folder = folder;
	}

	/** Returns a reference to the file with the given URI. */
	public static ResourceReference forFile(URI uri) {
		return new ResourceReference(uri, false);
	}

	/** Returns a reference to the folder with the given URI. */
	public static ResourceReference forFolder(URI uri) {
		return new ResourceReference(uri, true);
	}

	/** Whether the resource has a path in the file system, i.e. is a {@code file:} URI. */
	public boolean hasPath() {
		return "file".equals(uri.getScheme());
	}

	public boolean isFolder() {
		return folder;
	}

	/** Returns the file system path of this resource; only valid if {@link #hasPath()}. */
	public Path toPath() {
		return Path.of(uri);
	}

	/** Returns the path where there is one, else the URI. */
	public String toDisplayString() {
		if (hasPath()) {
			return toPath().toString();
		}
		return uri.toString();
	}

	@Override
	public int hashCode() {
		return Objects.hash(uri, folder);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		ResourceReference that = (ResourceReference) other;
		return uri.equals(that.uri) && folder == that.folder;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
