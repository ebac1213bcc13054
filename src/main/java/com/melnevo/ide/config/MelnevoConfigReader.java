/*
 * Finds the closest .melnevo.toml by walking from a folder up to the file system root, parses it
 * as a TOML tree and builds a MelnevoConfig with the file's own folder as the local base path.
 * TOML syntax errors, missing or blank required keys and unparsable URLs become
 * InvalidConfigException naming the file, while plain read failures stay IOException.
 */
package com.melnevo.ide.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.dataformat.toml.TomlMapper;
import com.melnevo.ide.config.path.CodePath;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the nearest {@code .melnevo.toml} file.
 */
public class MelnevoConfigReader {

	private static final Logger LOGGER = LogManager.getLogger();

	private static final String CONFIG_FILE_NAME = ".melnevo.toml";

	private final TomlMapper tomlMapper = new TomlMapper();

	/**
	 * Reads the nearest {@code .melnevo.toml} in the given folder or above it; empty if there is none.
	 *
	 * @throws IOException            if the file cannot be read
	 * @throws InvalidConfigException if the file is not valid TOML or lacks {@code server.url} or {@code project.id}
	 */
	public Optional<MelnevoConfig> read(Path folder) throws IOException, InvalidConfigException {
		LOGGER.traceEntry(null, folder);
		// Making the path absolute first lets getParent climb to the root; a relative path such as
		// src has no parent, so the search would stop at once.
		for (Path current = folder.toAbsolutePath(); current != null; current = current.getParent()) {
			Path tomlFile = current.resolve(CONFIG_FILE_NAME);
			// The first regular file wins, so a nearer file hides any further up, and a folder
			// with that name is skipped.
			if (Files.isRegularFile(tomlFile)) {
				return LOGGER.traceExit(Optional.of(parse(tomlFile)));
			}
		}
		return LOGGER.traceExit(Optional.empty());
	}

	private MelnevoConfig parse(Path tomlFile) throws IOException, InvalidConfigException {
		String content = Files.readString(tomlFile);
		JsonNode root;
		try {
			root = tomlMapper.readTree(content);
		} catch (JsonProcessingException e) {
			throw new InvalidConfigException(tomlFile, "Not valid TOML: " + e.getOriginalMessage(), e);
		}
		String serverUrl = requireText(tomlFile, root, "server", "url");
		String projectId = requireText(tomlFile, root, "project", "id");
		// path returns a missing node instead of null, so an absent project.branch gives a null
		// text value and an empty override, and an absent project.path gives "", the project root.
		JsonNode project = root.path("project");
		try {
			return new MelnevoConfig(new URI(serverUrl), projectId, project.path("branch").textValue(),
					new CodePath(project.path("path").asText("")), tomlFile.getParent());
		} catch (URISyntaxException e) {
			throw new InvalidConfigException(tomlFile, "server.url is not a valid URL: " + serverUrl, e);
		}
	}

	private static String requireText(Path tomlFile, JsonNode root, String table, String key)
			throws InvalidConfigException {
		// textValue is null both for an absent key and for a non-string value, so url = 5 is
		// reported as missing, just like a blank string.
		String value = root.path(table).path(key).textValue();
		if (value == null || value.isBlank()) {
			throw new InvalidConfigException(tomlFile, table + "." + key + " is missing", null);
		}
		return value;
	}
}
