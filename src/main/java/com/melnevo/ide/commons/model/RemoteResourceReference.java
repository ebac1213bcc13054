package com.melnevo.ide.commons.model;

import com.melnevo.ide.commons.util.lang.IdeToStringHelpers;
import com.melnevo.ide.config.path.CodePath;

import java.net.URI;
import java.util.Objects;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * References a file or folder of a project on a Melnevo server.
 */
public class RemoteResourceReference {

	private final URI serverUrl;

	private final String melnevoProject;

	private final @Nullable String branch;

	private final CodePath codePath;

	private final boolean folder;

	private RemoteResourceReference(URI serverUrl, String melnevoProject, @Nullable String branch,
									CodePath codePath, boolean folder) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.melnevoProject = Objects.requireNonNull(melnevoProject);
		this.branch = branch;
		this.codePath = Objects.requireNonNull(codePath);
		this.folder = folder;
	}

	/** Returns a reference to a file; a null branch means the project's default branch. */
	public static RemoteResourceReference forFile(URI serverUrl, String melnevoProject, @Nullable String branch,
												  CodePath codePath) {
		return new RemoteResourceReference(serverUrl, melnevoProject, branch, codePath, false);
	}

	/** Returns a reference to a folder; a null branch means the project's default branch. */
	public static RemoteResourceReference forFolder(URI serverUrl, String melnevoProject, @Nullable String branch,
													CodePath codePath) {
		return new RemoteResourceReference(serverUrl, melnevoProject, branch, codePath, true);
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getMelnevoProject() {
		return melnevoProject;
	}

	public Optional<String> getBranch() {
		return Optional.ofNullable(branch);
	}

	public CodePath getCodePath() {
		return codePath;
	}

	public boolean isFolder() {
		return folder;
	}

	/** Returns a copy on the given server. */
	public RemoteResourceReference withNewServerUrl(URI newServerUrl) {
		return new RemoteResourceReference(newServerUrl, melnevoProject, branch, codePath, folder);
	}

	/** Returns a copy in the given project. */
	public RemoteResourceReference withNewMelnevoProject(String newMelnevoProject) {
		return new RemoteResourceReference(serverUrl, newMelnevoProject, branch, codePath, folder);
	}

	/** Returns a copy on the given branch. */
	public RemoteResourceReference withNewBranch(String newBranch) {
		return new RemoteResourceReference(serverUrl, melnevoProject, newBranch, codePath, folder);
	}

	@Override
	public int hashCode() {
		return Objects.hash(serverUrl, melnevoProject, branch, codePath, folder);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		RemoteResourceReference that = (RemoteResourceReference) other;
		return serverUrl.equals(that.serverUrl) && melnevoProject.equals(that.melnevoProject)
				&& Objects.equals(branch, that.branch) && codePath.equals(that.codePath) && folder == that.folder;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
