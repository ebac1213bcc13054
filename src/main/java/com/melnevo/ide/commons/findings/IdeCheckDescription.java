/*
 * Holds a check's name and description as read from JSON; Jackson fills both through the annotated
 * constructor, and the getters only return them.
 */
package com.melnevo.ide.commons.findings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The name and description of a check.
 */
public class IdeCheckDescription {

	private final String name;

	private final String description;

	@JsonCreator
	public IdeCheckDescription(@JsonProperty("name") String name, @JsonProperty("description") String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
