/*
 * Runs the melnevo command through picocli inside the test process, with stdout and stderr
 * captured in string writers and a MockWebServer answering HTTP calls in the order its responses
 * were queued. Each test first writes project/.melnevo.toml pointing at the mock server with
 * project id shop and path backend, then checks the exit code, the captured output and the
 * requests the server received.
 */
package com.melnevo.ide.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import picocli.CommandLine;

/** Runs the melnevo command in-process against a mock server. */
class MelnevoCliTest {

	private static final String VERSIONS = "{\"minimum\":\"6.7\",\"maximum\":\"2025.5\"}";

	private final MockWebServer server = new MockWebServer();

	private final StringWriter out = new StringWriter();

	private final StringWriter err = new StringWriter();

	@TempDir
	private Path folder;

	@BeforeEach
	void writeToml() throws IOException {
		Files.createDirectories(folder.resolve("project/src"));
		// Calling server.url starts the mock server, so its address is known before the file is
		// written.
		Files.writeString(folder.resolve("project/.melnevo.toml"), "[server]\nurl = \"" + server.url("/")
				+ "\"\n[project]\nid = \"shop\"\npath = \"backend\"\n");
	}

	@AfterEach
	void stopServer() throws IOException {
		server.shutdown();
	}

	private int run(String... pathsAndOptions) {
		// The four credential option tokens always come first; run("x") builds --user alice
		// --access-key key x.
		String[] args = new String[pathsAndOptions.length + 4];
		System.arraycopy(new String[] {"--user", "alice", "--access-key", "key"}, 0, args, 0, 4);
		System.arraycopy(pathsAndOptions, 0, args, 4, pathsAndOptions.length);
		return new CommandLine(new MelnevoCli()).setOut(new PrintWriter(out)).setErr(new PrintWriter(err))
				.execute(args);
	}

	/** Prints the findings of the mapped code path on stdout, one line each. */
	@Test
	void printsFindingsOfMappedPath() throws InterruptedException {
		server.enqueue(new MockResponse().setBody(VERSIONS));
		server.enqueue(new MockResponse().setBody("{\"findings\":[{\"id\":\"F1\",\"typeId\":\"long-method\","
				+ "\"message\":\"Too long\",\"uniformPath\":\"backend/src/A.java\",\"startLine\":3}],\"totalCount\":1}"));

		// project/src has no .melnevo.toml of its own, so the reader finds the one in project and
		// maps src below path backend, which the findings query shows as backend%2Fsrc.
		assertEquals(0, run(folder.resolve("project/src").toString()));

		// Each finding is expected as path:line: message [typeId]; strip drops the trailing line
		// break.
		assertEquals("backend/src/A.java:3: Too long [long-method]", out.toString().strip());
		assertEquals("", err.toString());
		assertEquals("/api/supported-api-versions", server.takeRequest().getPath());
		String findingsPath = server.takeRequest().getPath();
		assertTrue(findingsPath.startsWith("/api/projects/shop/findings?path=backend%2Fsrc&"), findingsPath);
	}

	/** Each failing path is reported as a JSON line and the run goes on with the next path. */
	@Test
	void reportsFailuresAndGoesOn() throws IOException {
		Files.createDirectories(folder.resolve("plain"));
		server.enqueue(new MockResponse().setBody(VERSIONS));
		server.enqueue(new MockResponse().setResponseCode(404));

		// plain lies beside project, so no configuration file is found for it; only two responses
		// are queued, the version list and a 404, and the 404 becomes the not-found message for
		// project nope.
		assertEquals(1, run("--json", "--project", "nope", folder.resolve("plain").toString(),
				folder.resolve("project").toString()));

		String[] lines = err.toString().strip().split("\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0].startsWith("{\"type\":\"NO_CONFIGURATION_FILE\""), lines[0]);
		assertTrue(lines[1].contains("\"message\":\"Project 'nope' not found on Melnevo server <"), lines[1]);
		assertEquals("", out.toString());
	}
}
