/*
 * Holds a server API version as two integers, parses and prints it in the major.minor form, which
 * Jackson also uses through parse and toString, and orders versions numerically by major, then
 * minor.
 */
package com.melnevo.ide.commons.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Comparator;

/**
 * A Melnevo server (API) version such as {@code 6.7} or {@code 2025.5}.
 */
public record MelnevoVersion(int major, int minor) implements Comparable<MelnevoVersion> {

	/**
	 * Compares numerically, not as text, so 6.10 sorts after 6.7.
	 */
	private static final Comparator<MelnevoVersion> ORDER = Comparator.comparingInt(MelnevoVersion::major)
			.thenComparingInt(MelnevoVersion::minor);

	/** Parses a version of the form {@code major.minor}. */
	@JsonCreator
	public static MelnevoVersion parse(String version) {
		// Splits on a literal dot after trimming; "2025.5" gives the parts 2025 and 5, while "6"
		// or "6.7.1" fail the length check.
		String[] parts = version.trim().split("\\.");
		if (parts.length != 2) {
			throw new IllegalArgumentException("Not a version of the form major.minor: " + version);
		}
		// A part that is not an integer, such as in "6.x", makes parseInt throw
		// NumberFormatException.
		return new MelnevoVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
	}

	@Override
	public int compareTo(MelnevoVersion other) {
		return ORDER.compare(this, other);
	}

	@JsonValue
	@Override
	public String toString() {
		// Produces the same major.minor text that parse accepts.
		return major + "." + minor;
	}
}
