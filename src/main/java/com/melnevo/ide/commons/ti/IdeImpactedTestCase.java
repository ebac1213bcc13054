/*
 * Holds a test's uniform path and partition, read from JSON by Jackson through the annotated
 * constructor.
 */
package com.melnevo.ide.commons.ti;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A test case and the partition it belongs to.
 */
public class IdeImpactedTestCase {

	private final String uniformPath;

	private final String partition;

	@JsonCreator
	public IdeImpactedTestCase(@JsonProperty("uniformPath") String uniformPath,
							   @JsonProperty("partition") String partition) {
		// Neither value is null-checked, so a JSON object lacking a key yields a null field.
		this.uniformPath = uniformPath;
		this.partition = partition;
	}

	public String getUniformPath() {
		return uniformPath;
	}

	public String getPartition() {
		return partition;
	}
}
