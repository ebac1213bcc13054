/*
 * Checks the CLI's text and JSON notification services side by side: each helper clears its
 * writer, reports one notification, asserts that exactly one line came out and returns it as a
 * string or as parsed JSON. The tests compare exact messages, the five JSON keys, how each service
 * raises its error flag, and that quotes and braces in messages pass through unchanged.
 */
package com.melnevo.ide.cli.notification.services;

import static com.melnevo.ide.commons.notification.ENotificationSeverity.ERROR;
import static com.melnevo.ide.commons.notification.ENotificationSeverity.INFO;
import static com.melnevo.ide.commons.notification.ENotificationSeverity.WARNING;
import static com.melnevo.ide.commons.notification.impl.ENotificationVisibility.HIGH;
import static com.melnevo.ide.commons.notification.impl.ENotificationVisibility.LOW;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnevo.ide.commons.notification.ENotificationSeverity;
import com.melnevo.ide.commons.notification.INotification;
import com.melnevo.ide.commons.notification.impl.CredentialHelperFailureNotification;
import com.melnevo.ide.commons.notification.impl.CredentialHelperFailureNotification.EFailure;
import com.melnevo.ide.commons.notification.impl.ENotificationVisibility;
import com.melnevo.ide.commons.notification.impl.MelnevoBranchNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.PreCommitProblemNotification;
import com.melnevo.ide.commons.notification.impl.ProjectNotFoundNotification;
import com.melnevo.ide.commons.notification.impl.ServerUrlNotFoundNotification;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import picocli.CommandLine;

class NotificationServicesTest {

	private static final URI SERVER = URI.create("http://melnevo.example:8080");
	/**
	 * The helpers expect each line to end with the platform separator, not a fixed \n.
	 */
	private static final String NL = System.lineSeparator();
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final StringWriter textOut = new StringWriter();
	/**
	 * Ansi.OFF keeps color escape codes out of the text, so messages can be compared exactly.
	 */
	private final MelnevoCliNotificationService text = new MelnevoCliNotificationService(new PrintWriter(textOut),
			CommandLine.Help.defaultColorScheme(CommandLine.Help.Ansi.OFF));
	private final StringWriter jsonOut = new StringWriter();
	private final MelnevoCliJsonNotificationService json = new MelnevoCliJsonNotificationService(
			new PrintWriter(jsonOut));

	private String text(INotification notification, ENotificationSeverity severity) {
		// Clearing the buffer makes each call see only its own output.
		textOut.getBuffer().setLength(0);
		text.report(notification, severity, HIGH);
		String out = textOut.toString();
		// The first separator must also be the last, so the report is exactly one line; with a
		// one-character separator, "a" plus NL has length 2 and indexOf gives 1, which equals 2
		// minus 1.
		assertTrue(out.endsWith(NL) && out.indexOf(NL) == out.length() - NL.length(), out);
		return out.substring(0, out.length() - NL.length());
	}

	private JsonNode json(INotification notification, ENotificationSeverity severity,
						  ENotificationVisibility visibility) throws Exception {
		jsonOut.getBuffer().setLength(0);
		json.report(notification, severity, visibility);
		String out = jsonOut.toString();
		assertTrue(out.endsWith(NL) && out.indexOf(NL) == out.length() - NL.length(), out);
		return MAPPER.readTree(out);
	}

	private String jsonMessage(INotification notification) throws Exception {
		return json(notification, ERROR, HIGH).get("message").asText();
	}

	/** Text prints one line per report; only an ERROR raises the error flag, and it stays raised. */
	@Test
	void textPrintsOneLineAndFlagsOnlyErrors() {
		INotification notification = new ProjectNotFoundNotification(SERVER, "shop");
		assertEquals("Project 'shop' not found on Melnevo server <" + SERVER + ">.", text(notification, INFO));
		text(notification, WARNING);
		// INFO and WARNING leave the text service's flag down.
		assertFalse(text.hasErrorsNotified());
		text(notification, ERROR);
		assertTrue(text.hasErrorsNotified());
		text(notification, INFO);
		// A later INFO does not lower the flag once an ERROR has raised it.
		assertTrue(text.hasErrorsNotified());
	}

	/** JSON writes exactly the five keys on one line and counts even an INFO as notified. */
	@Test
	void jsonWritesAllKeysAndFlagsAnyNotification() throws Exception {
		// JUnit creates a fresh test instance for each test, so this service starts with nothing
		// reported.
		assertFalse(json.hasErrorsNotified());
		JsonNode node = json(new ProjectNotFoundNotification(SERVER, "shop"), INFO, LOW);
		// Node equality requires the same set of keys, so any extra key fails the test; subtype is
		// empty for this type.
		assertEquals(MAPPER.createObjectNode().put("type", "PROJECT_UNKNOWN_ON_SERVER").put("subtype", "")
				.put("message", "Project 'shop' not found on Melnevo server <" + SERVER + ">.")
				.put("visibility", "LOW").put("severity", "INFO"), node);
		// Unlike the text service, the JSON service raises its flag after an INFO report.
		assertTrue(json.hasErrorsNotified());
	}

	/** A pre-commit message with quotes and braces comes out verbatim, its type as the subtype. */
	@Test
	void preCommitMessageStaysVerbatim() throws Exception {
		// Double quotes need JSON escaping, and braces and single quotes are special in
		// MessageFormat patterns; both outputs must still match the input exactly.
		String message = "He said \"hi\" {0} 'x'";
		PreCommitProblemNotification notification = new PreCommitProblemNotification("TOO_MANY_FINDINGS", message);
		assertEquals(message, text(notification, WARNING));
		JsonNode node = json(notification, WARNING, HIGH);
		assertEquals(message, node.get("message").asText());
		assertEquals("TOO_MANY_FINDINGS", node.get("subtype").asText());
		assertEquals("PRE_COMMIT_ERROR", node.get("type").asText());
	}

	/** Each credential helper failure kind has its own sentence naming the program, plus the docs pointer. */
	@Test
	void credentialHelperFailureDescribesEachKind() throws Exception {
		// The program name carries the same special characters, and each message must contain it
		// unchanged.
		String program = "cred'helper {x}";
		String prefix = "Cannot authenticate with Melnevo server <" + SERVER + ">, as ";
		String suffix = ". More information can be found at <"
				+ IStatefulNotificationService.CREDENTIAL_HELPER_DOCS_URL + ">.";
		Set<String> seen = new HashSet<>();
		// Looping over values covers every failure kind the enum declares.
		for (EFailure failure : EFailure.values()) {
			CredentialHelperFailureNotification notification = new CredentialHelperFailureNotification(SERVER,
					program, failure, 1234);
			String message = MelnevoCliNotificationService.formatCredentialHelperFailure(notification);
			assertTrue(message.startsWith(prefix) && message.endsWith(suffix) && message.contains(program),
					message);
			// Adding to the set fails on a repeat, so no two failure kinds may share a sentence.
			assertTrue(seen.add(message), message);
			// Only COMMAND_FAILED shows the number given to the notification, as "code 1234.".
			assertEquals(failure == EFailure.COMMAND_FAILED, message.contains("code 1234."), message);
			assertEquals(message, text(notification, ERROR));
			assertEquals(message, jsonMessage(notification));
		}
	}

	/** A pre-commit branch is reported by its underlying branch, an ordinary branch as it is. */
	@Test
	void branchNotFoundDistinguishesPreCommitBranches() throws Exception {
		String preCommit = "No pre-commit branch for 'feature' exists in the project 'shop' on the Melnevo server <"
				+ SERVER + ">. Run pre-commit for this branch first.";
		String ordinary = "The branch 'feature' of the project 'shop' is not known to the Melnevo server <" + SERVER
				+ ">. Please publish your branch for Melnevo or check out a branch known to the Melnevo server.";
		// Each pair is a branch name and its expected message; the __precommit__ prefix is
		// dropped, so both messages name 'feature'.
		for (String[] c : new String[][] { { "__precommit__feature", preCommit }, { "feature", ordinary } }) {
			MelnevoBranchNotFoundNotification notification = new MelnevoBranchNotFoundNotification(SERVER, "shop",
					c[0]);
			assertEquals(c[1], text(notification, ERROR));
			assertEquals(c[1], jsonMessage(notification));
		}
	}

	/** Missing credentials suggest the alternative server URL only when there is one. */
	@Test
	void serverUrlNotFoundSuggestsOnlyAGivenAlternative() throws Exception {
		URI alternative = URI.create("https://melnevo.example");
		String head = "No credentials known for Melnevo Server <" + SERVER + ">.";
		String hint = " Did you mean <" + alternative + ">?";
		String tail = " You can configure server credentials using command-line options or environment variables."
				+ " More information can be found at <" + IStatefulNotificationService.SERVER_CREDENTIALS_DOCS_URL
				+ ">.";
		ServerUrlNotFoundNotification without = new ServerUrlNotFoundNotification(SERVER, null);
		ServerUrlNotFoundNotification with = new ServerUrlNotFoundNotification(SERVER, alternative);
		// Text output ends with the hint on configuring credentials and the link, which the JSON
		// message leaves out.
		assertEquals(head + tail, text(without, ERROR));
		assertEquals(head + hint + tail, text(with, ERROR));
		assertEquals(head, jsonMessage(without));
		assertEquals(head + hint, jsonMessage(with));
	}
}
