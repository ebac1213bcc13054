package com.melnevo.ide.commons.mappings.exceptions;

import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.VcsResourceReference;

import java.util.Objects;

/**
 * Thrown when the {@code .melnevo.toml} file that applies to a resource is invalid.
 */
public class TomlConfigInvalidException extends MappingExceptionBase {

	private final ResourceReference tomlFile;

	public TomlConfigInvalidException(VcsResourceReference resource, ResourceReference tomlFile, String message,
									  Throwable cause) {
		super(resource, message, cause);
		this.tomlFile = Objects.requireNonNull(tomlFile);
	}

	/** The invalid toml file. */
	public ResourceReference getTomlFile() {
		return tomlFile;
	}
}
