/*
 * Maps a local resource under version control to a reference on a remote server, using the nearest
 * `.melnevo.toml` configuration above it, and finds folders that could serve as mapping roots.
 * `map` starts at the resource's closest existing folder and reads the config there. It then
 * applies the config's branch override, if there is one. It builds the remote code path from the
 * config's project path plus the resource's position below the config's local base path. Root
 * discovery searches only upward for files; for folders it also searches recursively downward and
 * merges both results.
 */
package com.melnevo.ide.commons.mappings.services.impl;

import com.google.common.collect.Sets;
import com.melnevo.ide.commons.mappings.ResourceMappingResult;
import com.melnevo.ide.commons.mappings.exceptions.MappingExceptionBase;
import com.melnevo.ide.commons.mappings.exceptions.NoMappingFoundException;
import com.melnevo.ide.commons.mappings.exceptions.ResourceNotMelnevoEnabledException;
import com.melnevo.ide.commons.mappings.exceptions.TomlConfigInvalidException;
import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.model.RemoteResourceReference;
import com.melnevo.ide.commons.model.ResourceReference;
import com.melnevo.ide.commons.model.ResourceReferenceUtils;
import com.melnevo.ide.commons.model.VcsResourceReference;
import com.melnevo.ide.commons.util.nio.FilesUtils;
import com.melnevo.ide.config.InvalidConfigException;
import com.melnevo.ide.config.MelnevoConfig;
import com.melnevo.ide.config.MelnevoConfigReader;
import com.melnevo.ide.config.path.CodePath;
import com.melnevo.ide.config.path.CodePathFragment;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Implementation of a resource mapping service based on the contents of the `.melnevo.toml` configuration file.
 */
public class MelnevoTomlResourceMappingService implements IResourceMappingService {

	private static final Logger LOGGER = LogManager.getLogger(MelnevoTomlResourceMappingService.class);

	private final MelnevoConfigReader configReader;

	/**
	 * One reader is created per service instance and reused by every `map` call; it is the only
	 * instance state.
	 */
	public MelnevoTomlResourceMappingService() {
		configReader = new MelnevoConfigReader();
	}

	@Override
	public ResourceMappingResult map(VcsResourceReference vcsResource) throws MappingExceptionBase {
		LOGGER.traceEntry(null, vcsResource);

		ResourceReference resource = vcsResource.getResource();

		// A resource without a file-system path cannot be located on disk, so it can never be
		// mapped.
		if (!resource.hasPath()) {
			throw LOGGER.throwing(new NoMappingFoundException(vcsResource));
		}

		MelnevoConfig config;
		try {
			// This is null only when neither the path nor any of its ancestors is an existing
			// directory; that case is treated like a missing config.
			Path parent = folderOf(resource);
			if (parent != null) {
				// An empty result from the reader means no config applies, which is reported as
				// "not Melnevo-enabled" rather than as a failure.
				config = configReader.read(parent).orElse(null);
			} else {
				config = null;
			}

			if (config == null) {
				throw LOGGER.throwing(new ResourceNotMelnevoEnabledException(vcsResource));
			}
		} catch (InvalidConfigException invalidConfigException) {
			// The error points at the broken .melnevo.toml file, which may not sit beside the
			// resource.
			throw LOGGER.throwing(new TomlConfigInvalidException(vcsResource,
					ResourceReference.forFile(invalidConfigException.getInvalidTomlFile().toUri()),
					invalidConfigException.getMessage(), invalidConfigException));
		} catch (IOException e) {
			// Any other I/O failure while reading the config is reported as "no mapping", with the
			// cause attached.
			throw LOGGER.throwing(new NoMappingFoundException(vcsResource, e));
		}

		LOGGER.debug("Mapping using Melnevo config {}.", config);

		// The override must be applied first so that the remote reference carries the overridden
		// branch and not the original one.
		VcsResourceReference localResource = mapLocalResource(vcsResource, config);
		RemoteResourceReference remoteResource = mapLocalToRemoteResource(localResource, config);

		return LOGGER.traceExit(new ResourceMappingResult(localResource, remoteResource));
	}

	private static VcsResourceReference mapLocalResource(VcsResourceReference vcsResource, MelnevoConfig config) {
		// An empty override counts as absent, so the original reference is kept with its own
		// branch, which may be null.
		String projectBranch = config.getProjectBranchOverride().orElse("");
		if (projectBranch.isEmpty()) {
			return vcsResource;
		} else {
			return vcsResource.withNewBranch(projectBranch);
		}
	}

	private RemoteResourceReference mapLocalToRemoteResource(VcsResourceReference localResource,
															 MelnevoConfig config) {
		ResourceReference resource = localResource.getResource();

		// The config's local base path is the mapping root, and the resource's code path fragment
		// is computed relative to it.
		URI mappingRootUri = config.getLocalBasePath().toUri();
		ResourceReference projectRoot = ResourceReference.forFolder(mappingRootUri);

		// This stays null when neither the reference nor the config override supplies a branch,
		// and it is passed on as null.
		@Nullable String branch = localResource.getBranch().orElse(null);
		CodePath codePath = computeCodePath(projectRoot, config.getProjectPath(), resource);
		return newRemoteResourceReference(resource, config.getServerUrl(), config.getProjectId(), branch, codePath);
	}

	private static RemoteResourceReference newRemoteResourceReference(ResourceReference localResource,
																	  URI serverUrl, String projectId,
																	  String branch, CodePath codePath) {
		// Whether the remote reference is a folder or a file follows the local resource's kind.
		if (localResource.isFolder()) {
			return RemoteResourceReference.forFolder(serverUrl, projectId, branch, codePath);
		} else {
			return RemoteResourceReference.forFile(serverUrl, projectId, branch, codePath);
		}
	}

	private static CodePath computeCodePath(ResourceReference mappingRoot, CodePath mappingRootPath,
											ResourceReference localResource) {
		CodePathFragment fragment = ResourceReferenceUtils.computeCodePathFragment(mappingRoot, localResource);
		return mappingRootPath.addSuffix(fragment);
	}

	@Override
	public Set<ResourceReference> findPotentialMappingRoots(ResourceReference resource) {
		if (!resource.hasPath()) {
			return Collections.emptySet();
		}

		// A folder can contain nested roots and can also lie inside one, so both directions are
		// searched; a file can only lie inside one.
		if (resource.isFolder()) {
			return findPotentialMappingRootsForFolder(resource);
		} else {
			return findPotentialMappingRootUpwards(resource);
		}
	}

	/**
	 * If the given path is a folder, the path is returned, otherwise its closest ancestor that is a folder, or null
	 * if there is none.
	 */
	private static Path folderOf(ResourceReference resource) {
		LOGGER.traceEntry(null, resource);

		Path currentPath = resource.toPath();
		// Example: for /a/b/Missing.java, where only /a/b exists, the loop steps once and returns
		// /a/b; an existing file /a/b/F.java also yields /a/b.
		while (currentPath != null && !Files.isDirectory(currentPath)) {
			currentPath = currentPath.getParent();
		}

		return LOGGER.traceExit(currentPath);
	}

	private static Set<ResourceReference> findPotentialMappingRootsForFolder(ResourceReference folder) {
		// This is a set union, so a root found both downward and upward appears only once.
		return Sets.union(findPotentialMappingRootsDownwards(folder),
				findPotentialMappingRootUpwards(folder));
	}

	/**
	 * Goes from the folder of the given resource path to the root of the file system and tries to find a file called
	 * .melnevo.toml
	 */
	private static Set<ResourceReference> findPotentialMappingRootUpwards(ResourceReference resource) {
		Path currentPath = folderOf(resource);
		// Example: for /w/p/src/A.java with the config at /w/p, the loop checks /w/p/src, then
		// /w/p, and returns {/w/p}; only the nearest root is ever returned.
		while (currentPath != null) {
			Path melnevoTomlFile = currentPath.resolve(".melnevo.toml");
			if (Files.exists(melnevoTomlFile)) {
				return Collections.singleton(ResourceReference.forFolder(currentPath.toUri()));
			}
			currentPath = currentPath.getParent();
		}
		return Collections.emptySet();
	}

	/**
	 * Starts a recursive directory search for .melnevo.toml files in the given folder resource.
	 */
	private static Set<ResourceReference> findPotentialMappingRootsDownwards(ResourceReference folder) {
		try {
			// Matches by exact file name; a root path has no file name, hence the null check.
			List<Path> tomlFiles = FilesUtils.findFiles(folder.toPath(),
					path -> path.getFileName() != null && path.getFileName().toString()
							.equals(".melnevo.toml"));

			// Each config file found contributes its containing folder as a root.
			return tomlFiles.stream()
					.map(tomlFile -> ResourceReference.forFolder(tomlFile.getParent().toUri())).collect(
							Collectors.toSet());
		} catch (IOException e) {
			// don't add anything to the result in that case
			return Collections.emptySet();
		}
	}
}
