/*
 * Holds two limits a server reports for pre-commit requests: how many files a request may hold,
 * and how many bytes each file may have. Both are set once at construction and only read
 * afterwards.
 */
package com.melnevo.ide.commons.findings;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The limits a server sets on pre-commit requests.
 */
public class IdePreCommitServerLimits {

	private final int maxFiles;

	private final long maxFileSizeInBytes;

	/**
	 * Jackson builds instances through this constructor, binding the JSON keys maxFiles and
	 * maxFileSizeInBytes to the matching parameters.
	 */
	@JsonCreator
	public IdePreCommitServerLimits(@JsonProperty("maxFiles") int maxFiles,
									@JsonProperty("maxFileSizeInBytes") long maxFileSizeInBytes) {
		this.maxFiles = maxFiles;
		this.maxFileSizeInBytes = maxFileSizeInBytes;
	}

	public int getMaxFiles() {
		return maxFiles;
	}

	public long getMaxFileSizeInBytes() {
		return maxFileSizeInBytes;
	}
}
