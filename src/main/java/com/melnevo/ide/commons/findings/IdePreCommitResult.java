package com.melnevo.ide.commons.findings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The state of a pre-commit request: its id, whether it is done, and the findings so far.
 */
public class IdePreCommitResult {

	private final String requestUuid;

	private final boolean done;

	private final List<IdeFinding> findings;

	@JsonCreator
	public IdePreCommitResult(@JsonProperty("requestUuid") String requestUuid, @JsonProperty("done") boolean done,
							  @JsonProperty("findings") List<IdeFinding> findings) {
		this.requestUuid = requestUuid;
		this.done = done;
		this.findings = List.copyOf(findings);
	}

	public String getRequestUuid() {
		return requestUuid;
	}

	public boolean isDone() {
		return done;
	}

	public List<IdeFinding> getFindings() {
		return findings;
	}
}
