package com.melnevo.ide.config.path;

import java.util.Objects;

/**
 * A project-relative path on the Melnevo server, {@code /}-separated; the empty path is the project root.
 */
public class CodePath {

	private final String path;

	public CodePath(String path) {
		this.path = stripSlashes(Objects.requireNonNull(path));
	}

	/** Removes leading and trailing slashes. */
	static String stripSlashes(String path) {
		return path.replaceAll("^/+|/+$", "");
	}

	/** Returns this path with the given fragment appended. */
	public CodePath addSuffix(CodePathFragment fragment) {
		if (path.isEmpty()) {
			return new CodePath(fragment.toString());
		}
		if (fragment.toString().isEmpty()) {
			return this;
		}
		return new CodePath(path + "/" + fragment);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CodePath && path.equals(((CodePath) other).path);
	}

	@Override
	public String toString() {
		return path;
	}
}
