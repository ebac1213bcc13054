/*
 * Holds the lowest and highest API version a server reports, built by Jackson from the JSON
 * properties minimum and maximum; MelnevoCli uses the maximum to pick the client version.
 */
package com.melnevo.ide.commons.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * The lowest and the highest API version a server handles.
 */
public class MelnevoVersionRange {

	private final MelnevoVersion minimum;

	private final MelnevoVersion maximum;

	@JsonCreator
	public MelnevoVersionRange(@JsonProperty("minimum") MelnevoVersion minimum,
							   @JsonProperty("maximum") MelnevoVersion maximum) {
		// A missing or null property fails construction with NullPointerException, so both getters
		// never return null.
		this.minimum = Objects.requireNonNull(minimum);
		this.maximum = Objects.requireNonNull(maximum);
	}

	public MelnevoVersion getMinimum() {
		return minimum;
	}

	public MelnevoVersion getMaximum() {
		return maximum;
	}
}
