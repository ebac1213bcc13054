/*
 * An immutable finding record that Jackson builds from the server's JSON through the annotated
 * constructor, matching each property by name; the getters only return the stored values.
 */
package com.melnevo.ide.commons.findings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A finding on the Melnevo server.
 */
public class IdeFinding {

	private final String id;

	private final String typeId;

	private final String message;

	private final String uniformPath;

	private final int startLine;

	/**
	 * startLine is a primitive int, so unlike the string fields it can never hold null.
	 */
	@JsonCreator
	public IdeFinding(@JsonProperty("id") String id, @JsonProperty("typeId") String typeId,
					  @JsonProperty("message") String message, @JsonProperty("uniformPath") String uniformPath,
					  @JsonProperty("startLine") int startLine) {
		this.id = id;
		this.typeId = typeId;
		this.message = message;
		this.uniformPath = uniformPath;
		this.startLine = startLine;
	}

	public String getId() {
		return id;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getMessage() {
		return message;
	}

	public String getUniformPath() {
		return uniformPath;
	}

	public int getStartLine() {
		return startLine;
	}
}
