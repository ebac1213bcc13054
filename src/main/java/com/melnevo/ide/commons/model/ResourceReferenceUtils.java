package com.melnevo.ide.commons.model;

import com.melnevo.ide.config.path.CodePathFragment;

import java.nio.file.Path;

/**
 * Utility methods for {@link ResourceReference}s.
 */
public class ResourceReferenceUtils {

	private ResourceReferenceUtils() {
	}

	/** Returns the path of the resource relative to the root, as a {@code /}-separated fragment. */
	public static CodePathFragment computeCodePathFragment(ResourceReference root, ResourceReference resource) {
		Path relativePath = root.toPath().relativize(resource.toPath());
		return new CodePathFragment(relativePath.toString().replace(relativePath.getFileSystem().getSeparator(), "/"));
	}
}
