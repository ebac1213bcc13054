package com.melnevo.ide.config.path;

import java.util.Objects;

/**
 * A relative, {@code /}-separated part of a {@link CodePath}.
 */
public class CodePathFragment {

	private final String fragment;

	public CodePathFragment(String fragment) {
		this.fragment = CodePath.stripSlashes(Objects.requireNonNull(fragment));
	}

	@Override
	public String toString() {
		return fragment;
	}
}
