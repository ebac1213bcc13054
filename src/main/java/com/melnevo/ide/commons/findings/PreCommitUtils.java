package com.melnevo.ide.commons.findings;

/**
 * Helpers for pre-commit branches: a pre-commit branch is {@value #PRE_COMMIT_BRANCH_PREFIX} followed by the
 * branch it stands for.
 */
public class PreCommitUtils {

	private static final String PRE_COMMIT_BRANCH_PREFIX = "__precommit__";

	private PreCommitUtils() {
	}

	/** Whether the given branch is a pre-commit branch. */
	public static boolean isPreCommitBranch(String branch) {
		return branch.startsWith(PRE_COMMIT_BRANCH_PREFIX);
	}

	/** Returns the branch a pre-commit branch stands for. */
	public static String getUnderlyingBranchName(String preCommitBranch) {
		return preCommitBranch.substring(PRE_COMMIT_BRANCH_PREFIX.length());
	}
}
