package com.melnevo.ide.config;

import com.melnevo.ide.commons.util.lang.IdeToStringHelpers;
import com.melnevo.ide.config.path.CodePath;

import java.net.URI;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The contents of a {@code .melnevo.toml} file.
 */
public class MelnevoConfig {

	private final URI serverUrl;

	private final String projectId;

	private final @Nullable String projectBranchOverride;

	private final CodePath projectPath;

	private final Path localBasePath;

	public MelnevoConfig(URI serverUrl, String projectId, @Nullable String projectBranchOverride,
						 CodePath projectPath, Path localBasePath) {
		this.serverUrl = Objects.requireNonNull(serverUrl);
		this.projectId = Objects.requireNonNull(projectId);
		this.projectBranchOverride = projectBranchOverride;
		this.projectPath = Objects.requireNonNull(projectPath);
		this.localBasePath = Objects.requireNonNull(localBasePath);
	}

	public URI getServerUrl() {
		return serverUrl;
	}

	public String getProjectId() {
		return projectId;
	}

	/** The branch to map to, if the file names one. */
	public Optional<String> getProjectBranchOverride() {
		return Optional.ofNullable(projectBranchOverride);
	}

	/** Where the folder holding the file lies in the project. */
	public CodePath getProjectPath() {
		return projectPath;
	}

	/** The folder that holds the file. */
	public Path getLocalBasePath() {
		return localBasePath;
	}

	@Override
	public String toString() {
		return IdeToStringHelpers.toReflectiveStringHelper(this).toString();
	}
}
