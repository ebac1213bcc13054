package com.melnevo.ide.config;

import java.nio.file.Path;
import java.util.Objects;

/**
 * Thrown when a {@code .melnevo.toml} file is not valid; the message says what is wrong.
 */
public class InvalidConfigException extends Exception {

	private final Path invalidTomlFile;

	public InvalidConfigException(Path invalidTomlFile, String message, Throwable cause) {
		super(message, cause);
		this.invalidTomlFile = Objects.requireNonNull(invalidTomlFile);
	}

	public Path getInvalidTomlFile() {
		return invalidTomlFile;
	}
}
