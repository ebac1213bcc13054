/*
 * Tests how a local VCS resource is mapped to a remote one from the nearest .melnevo.toml at or
 * above it, and how OverridingResourceMappingService wraps that mapping. Each test builds a tree
 * in a fresh temporary directory with toml(), file() and ref(), then compares the mapped
 * references or the exception thrown. The remote path is the toml's project path joined with the
 * resource's path relative to the toml folder.
 */
package com.melnevo.ide.commons.mappings.services.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.melnevo.ide.cli.mappings.services.OverridingResourceMappingService;
import com.melnevo.ide.cli.mappings.services.ResourceMappingOverrides;
import com.melnevo.ide.commons.mappings.ResourceMappingResult;
import com.melnevo.ide.commons.mappings.exceptions.*;
import com.melnevo.ide.commons.mappings.services.IResourceMappingService;
import com.melnevo.ide.commons.model.*;
import com.melnevo.ide.config.path.CodePath;

import java.io.IOException;
import java.net.URI;
import java.nio.file.*;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MelnevoTomlResourceMappingServiceTest {

	private static final URI URL = URI.create("http://localhost:8080");

	@TempDir
	Path tmp;

	private final MelnevoTomlResourceMappingService service = new MelnevoTomlResourceMappingService();

	private static Path toml(Path dir, String body) throws IOException {
		Files.createDirectories(dir);
		return Files.writeString(dir.resolve(".melnevo.toml"), body);
	}

	/**
	 * Appends extra after the [project] table, so keys such as path or branch land in it; with
	 * extra path = "backend" the project path is backend.
	 */
	private static String cfg(String project, String extra) {
		return "[server]\nurl = \"" + URL + "\"\n[project]\nid = \"" + project + "\"\n" + extra + "\n";
	}

	/**
	 * An existing file is returned unchanged, since createFile fails on one, so branchRule's loop
	 * can reuse b/F.java.
	 */
	private static Path file(Path p) throws IOException {
		Files.createDirectories(p.getParent());
		return Files.exists(p) ? p : Files.createFile(p);
	}

	/**
	 * File or folder is decided from the disk at call time, so a file must be created with file()
	 * before it is passed here.
	 */
	private static VcsResourceReference ref(Path p, String branch) {
		URI uri = p.toUri();
		return new VcsResourceReference(Files.isDirectory(p) ? ResourceReference.forFolder(uri)
				: ResourceReference.forFile(uri), branch);
	}

	private static RemoteResourceReference remoteFile(URI url, String project, String branch, String path) {
		return RemoteResourceReference.forFile(url, project, branch, new CodePath(path));
	}

	private RemoteResourceReference remote(Path p) throws Exception {
		return service.map(ref(p, null)).getRemoteResource();
	}

	/** Project path + path relative to the toml folder; file stays file, folder stays folder. */
	@Test
	void mapsFileAndFolder() throws Exception {
		toml(tmp, cfg("shop", "path = \"backend\""));
		VcsResourceReference local = ref(file(tmp.resolve("src/Main.java")), null);
		ResourceMappingResult result = service.map(local);
		assertEquals(local, result.getLocalResource());
		assertEquals(remoteFile(URL, "shop", null, "backend/src/Main.java"), result.getRemoteResource());
		assertEquals(RemoteResourceReference.forFolder(URL, "shop", null, new CodePath("backend/src")),
				remote(tmp.resolve("src")));
		assertEquals(RemoteResourceReference.forFolder(URL, "shop", null, new CodePath("backend")), remote(tmp));
	}

	/** The nearest toml wins; without a project path the code path is the relative path. */
	@Test
	void nearestTomlWins() throws Exception {
		toml(tmp, cfg("shop", ""));
		toml(tmp.resolve("lib"), cfg("other", "path = \"libs/core\""));
		// app/A.java has only the root toml above it and maps to app/A.java. lib/x/B.java is
		// nearer the lib toml and maps to libs/core/x/B.java under project other.
		assertEquals(remoteFile(URL, "shop", null, "app/A.java"), remote(file(tmp.resolve("app/A.java"))));
		assertEquals(remoteFile(URL, "other", null, "libs/core/x/B.java"), remote(file(tmp.resolve("lib/x/B.java"))));
	}

	/** A toml branch replaces the reference's other branch on both sides; none (or "") keeps it. */
	@Test
	void branchRule() throws Exception {
		toml(tmp.resolve("a"), cfg("shop", "branch = \"main\""));
		ResourceMappingResult a = service.map(ref(file(tmp.resolve("a/F.java")), "feature"));
		assertEquals(Optional.of("main"), a.getLocalResource().getBranch());
		assertEquals(remoteFile(URL, "shop", "main", "F.java"), a.getRemoteResource());
		// Both an absent and an empty branch key keep feature; each pass overwrites b's toml, and
		// extra serves as the failure message naming the case.
		for (String extra : new String[] { "", "branch = \"\"" }) {
			toml(tmp.resolve("b"), cfg("shop", extra));
			VcsResourceReference local = ref(file(tmp.resolve("b/F.java")), "feature");
			assertEquals(new ResourceMappingResult(local, remoteFile(URL, "shop", "feature", "F.java")),
					service.map(local), extra);
		}
	}

	/** Without a toml at or above the resource, it is not Melnevo-enabled. */
	@Test
	void noToml() throws Exception {
		VcsResourceReference local = ref(file(tmp.resolve("x/F.java")), null);
		assertThrows(ResourceNotMelnevoEnabledException.class, () -> service.map(local));
	}

	/** A resource without a file path, or an unreadable toml, has no mapping. */
	@Test
	void noMapping() throws Exception {
		assertThrows(NoMappingFoundException.class, () -> service.map(
				new VcsResourceReference(ResourceReference.forFile(URI.create("https://example.com/x")), null)));
		// The toml is written as two raw bytes; the test expects reading it to fail, with the
		// IOException kept as the cause.
		Files.write(tmp.resolve(".melnevo.toml"), new byte[] { (byte) 0xff, (byte) 0xfe });
		NoMappingFoundException e = assertThrows(NoMappingFoundException.class, () -> service.map(ref(tmp, null)));
		assertInstanceOf(IOException.class, e.getCause());
	}

	/** An invalid toml above the resource is reported with its file and what is wrong. */
	@Test
	void invalidToml() throws Exception {
		// sub has no toml of its own, so each assertInvalid call overwrites the toml in tmp, which
		// is then the nearest.
		Path f = file(tmp.resolve("sub/F.java"));
		assertInvalid(f, "[server\nurl = ", "not valid toml");
		assertInvalid(f, "[project]\nid = \"shop\"\n", "server.url");
		assertInvalid(f, "[server]\nurl = \"http://x\"\n", "project.id");
	}

	private void assertInvalid(Path f, String body, String message) throws IOException {
		Path t = toml(tmp, body);
		TomlConfigInvalidException e = assertThrows(TomlConfigInvalidException.class,
				() -> service.map(ref(f, null)));
		assertEquals(ResourceReference.forFile(t.toUri()), e.getTomlFile());
		assertTrue(e.getMessage().toLowerCase().contains(message), e.getMessage());
	}

	/** A file's root is only its nearest toml folder; a folder's also every toml folder below it. */
	@Test
	void potentialMappingRoots() throws Exception {
		toml(tmp, cfg("shop", ""));
		toml(tmp.resolve("a"), cfg("shop", ""));
		toml(tmp.resolve("a/b"), cfg("shop", ""));
		Files.createDirectories(tmp.resolve("c"));
		// Roots are found through the overriding wrapper, showing the overrides do not change
		// them. A file in a/b gets only a/b, folder a gets a and a/b, and c, with no toml inside,
		// gets tmp, the nearest above.
		IResourceMappingService s = new OverridingResourceMappingService(service,
				new ResourceMappingOverrides(URI.create("http://o"), "p", "b"));
		assertEquals(Set.of(ref(tmp.resolve("a/b"), null).getResource()),
				s.findPotentialMappingRoots(ref(file(tmp.resolve("a/b/F.java")), null).getResource()));
		assertEquals(Set.of(ref(tmp.resolve("a"), null).getResource(), ref(tmp.resolve("a/b"), null).getResource()),
				s.findPotentialMappingRoots(ref(tmp.resolve("a"), null).getResource()));
		assertEquals(Set.of(ref(tmp, null).getResource()),
				s.findPotentialMappingRoots(ref(tmp.resolve("c"), null).getResource()));
	}

	/** Each override replaces only its part (the branch also locally); empty overrides change nothing. */
	@Test
	void overrides() throws Exception {
		// The toml pins main while the reference is on feature, so without a branch override both
		// sides end up on main.
		toml(tmp, cfg("shop", "branch = \"main\""));
		VcsResourceReference local = ref(file(tmp.resolve("F.java")), "feature");
		VcsResourceReference main = local.withNewBranch("main");
		URI other = URI.create("http://other:9090");
		assertEquals(service.map(local), map(local, ResourceMappingOverrides.empty()));
		// A URL or project override changes only that part; the toml's main still replaces feature
		// locally.
		assertEquals(new ResourceMappingResult(main, remoteFile(other, "shop", "main", "F.java")),
				map(local, new ResourceMappingOverrides(other, null, null)));
		assertEquals(new ResourceMappingResult(main, remoteFile(URL, "p2", "main", "F.java")),
				map(local, new ResourceMappingOverrides(null, "p2", null)));
		// A branch override wins over the toml's main on both sides, so the local branch becomes
		// rel as well.
		assertEquals(new ResourceMappingResult(local.withNewBranch("rel"), remoteFile(URL, "shop", "rel", "F.java")),
				map(local, new ResourceMappingOverrides(null, null, "rel")));
	}

	private ResourceMappingResult map(VcsResourceReference local, ResourceMappingOverrides o) throws Exception {
		return new OverridingResourceMappingService(service, o).map(local);
	}
}
