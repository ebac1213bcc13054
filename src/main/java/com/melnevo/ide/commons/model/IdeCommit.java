package com.melnevo.ide.commons.model;

import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A commit on the Melnevo server: a branch (null: the default branch) and a timestamp (null: the branch head).
 */
public class IdeCommit {

	private final @Nullable String branchName;

	private final @Nullable Long timestamp;

	public IdeCommit(@Nullable String branchName, @Nullable Long timestamp) {
		this.branchName = branchName;
		this.timestamp = timestamp;
	}

	public Optional<String> getBranchName() {
		return Optional.ofNullable(branchName);
	}

	public Optional<Long> getTimestamp() {
		return Optional.ofNullable(timestamp);
	}
}
