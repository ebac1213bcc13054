package com.melnevo.ide.commons.findings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Findings the server returned, with the number of all matching findings, which may be more.
 */
public class IdeFindingsWithCount {

	public final List<IdeFinding> findings;

	private final long totalCount;

	@JsonCreator
	public IdeFindingsWithCount(@JsonProperty("findings") List<IdeFinding> findings,
								@JsonProperty("totalCount") long totalCount) {
		this.findings = List.copyOf(findings);
		this.totalCount = totalCount;
	}

	public long getTotalCount() {
		return totalCount;
	}
}
