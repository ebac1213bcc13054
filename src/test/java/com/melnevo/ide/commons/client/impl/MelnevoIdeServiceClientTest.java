/*
 * Tests the IDE service client against a local MockWebServer. Each test queues canned answers
 * through client(), calls client methods, and then uses assertRequests to check the exact sequence
 * of requests sent. Answers are served first in, first out, so their order must match the client's
 * requests. That includes follow-up requests the client makes on its own, such as the branch list
 * fetched after an empty findings answer or a 404.
 */
package com.melnevo.ide.commons.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.melnevo.ide.commons.client.MelnevoVersion;
import com.melnevo.ide.commons.client.exceptions.ApiNotSupportedException;
import com.melnevo.ide.commons.client.exceptions.BranchNotFoundException;
import com.melnevo.ide.commons.client.exceptions.CheckDescriptionNotFoundException;
import com.melnevo.ide.commons.client.exceptions.LicenseExpiredException;
import com.melnevo.ide.commons.client.exceptions.ProjectNotFoundException;
import com.melnevo.ide.commons.client.exceptions.RationaleRequiredException;
import com.melnevo.ide.commons.client.exceptions.SAPSystemNotFoundException;
import com.melnevo.ide.commons.client.impl.calls.IServiceCall;
import com.melnevo.ide.commons.client.impl.calls.ServiceCallRegistry;
import com.melnevo.ide.commons.findings.IdeFinding;
import com.melnevo.ide.commons.findings.IdeFindingsWithCount;
import com.melnevo.ide.commons.mappings.EResourceType;
import com.melnevo.ide.commons.model.IdeCommit;
import com.melnevo.ide.commons.servers.MelnevoConnectionDetails;
import com.melnevo.ide.commons.servers.ServerCredentials;
import com.melnevo.ide.commons.ti.IdeImpactedTestCase;
import com.melnevo.ide.config.path.CodePath;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MelnevoIdeServiceClientTest {

	/**
	 * A commit with neither branch nor timestamp; as the expected queries show, passing it as
	 * baseline or end adds no parameters for that side.
	 */
	private static final IdeCommit HEAD = new IdeCommit(null, null);

	private final MockWebServer server = new MockWebServer();

	private final List<MelnevoIdeServiceClient> clients = new ArrayList<>();

	@BeforeEach
	void start() throws Exception {
		server.start();
	}

	@AfterEach
	void stop() throws Exception {
		clients.forEach(MelnevoIdeServiceClient::close);
		server.shutdown();
	}

	/** A client for a server of the given version; answers are JSON bodies (String) or HTTP statuses (Integer). */
	private MelnevoIdeServiceClient client(String version, Object... answers) {
		for (Object answer : answers) {
			// An Integer answer becomes a bodiless response with that status; anything else is
			// cast to String and served as the body of a 200 response.
			server.enqueue(answer instanceof Integer ? new MockResponse().setResponseCode((Integer) answer)
					: new MockResponse().setBody((String) answer));
		}
		// Connects to the mock server's root URL as user ann with access key key over Basic
		// authorization; the parsed version decides which calls are allowed and how they are sent.
		MelnevoIdeServiceClient result = new MelnevoIdeServiceClient(new MelnevoConnectionDetails(
				new ServerCredentials(server.url("/").uri(), "ann", "key")), IAuthorizationProvider.BASIC,
				"test-agent", MelnevoVersion.parse(version), false);
		clients.add(result);
		return result;
	}

	/** Checks that exactly these requests ("METHOD /path?query") were sent, each with credentials and user agent. */
	private List<RecordedRequest> assertRequests(String... expected) throws Exception {
		List<RecordedRequest> requests = new ArrayList<>();
		for (String request : expected) {
			// takeRequest hands out requests in arrival order and waits for the next one, so
			// expecting more requests than the client sends blocks the test.
			RecordedRequest recorded = server.takeRequest();
			assertEquals(request, recorded.getMethod() + " " + recorded.getPath());
			assertEquals("Basic " + Base64.getEncoder().encodeToString("ann:key".getBytes(StandardCharsets.UTF_8)),
					recorded.getHeader("Authorization"));
			assertEquals("test-agent", recorded.getHeader("User-Agent"));
			requests.add(recorded);
		}
		// The loop only checks the requests it consumed; comparing the total count also fails the
		// test when the client sent extra requests.
		assertEquals(expected.length, server.getRequestCount());
		return requests;
	}

	@Test
	void readsServerFacts() throws Exception {
		var c = client("2025.5", "{\"minimum\":\"6.7\",\"maximum\":\"2025.5\"}", "[\"shop\",\"crm\"]",
				"[\"main\",\"dev\"]", "\"main\"", "false", "{\"maxFiles\":3,\"maxFileSizeInBytes\":100}");
		assertEquals(new MelnevoVersion(6, 7), c.getServerSupportedApiVersions().getMinimum());
		assertEquals(Set.of("shop", "crm"), c.getProjects());
		assertEquals(Set.of("main", "dev"), c.getActiveBranches("shop"));
		assertEquals("main", c.getDefaultBranch("shop"));
		assertFalse(c.hasValidLicense());
		assertEquals(100, c.getPreCommitServerLimits().getMaxFileSizeInBytes());
		assertRequests("GET /api/supported-api-versions", "GET /api/projects", "GET /api/projects/shop/branches",
				"GET /api/projects/shop/default-branch", "GET /api/license/valid", "GET /api/pre-commit/limits");
	}

	@Test
	void getsFindingsOfPathOnBranch() throws Exception {
		// The CodePath is sent URL-encoded, so src/A.java becomes src%2FA.java, and the commit's
		// null timestamp adds no timestamp parameter.
		IdeFindingsWithCount findings = client("2025.5", "{\"findings\":[{\"id\":\"f1\",\"typeId\":\"t\","
				+ "\"message\":\"m\",\"uniformPath\":\"src/A.java\",\"startLine\":3}],\"totalCount\":5}")
				.getFindings("shop", new CodePath("src/A.java"), true, new IdeCommit("dev", null), 1);
		assertEquals("f1", findings.findings.get(0).getId());
		assertEquals(5, findings.getTotalCount());
		assertRequests("GET /api/projects/shop/findings?path=src%2FA.java&branch=dev&case-insensitive=true&max=1");
	}

	@Test
	void emptyFindingsOnUnknownBranchMeanBranchNotFound() throws Exception {
		// After an empty findings answer the client fetches the branch list. The branch other is
		// not in [main], so it throws BranchNotFoundException; main is found, so the empty result
		// is returned. Each case costs two requests.
		String none = "{\"findings\":[],\"totalCount\":0}";
		var c = client("2025.5", none, "[\"main\"]", none, "[\"main\"]");
		IdeCommit other = new IdeCommit("other", 5L);
		assertThrows(BranchNotFoundException.class, () -> c.getFindings("shop", new CodePath(""), false, other, 9));
		assertTrue(c.getFindings("shop", new CodePath(""), false, new IdeCommit("main", null), 9).findings.isEmpty());
		assertRequests("GET /api/projects/shop/findings?path=&branch=other&timestamp=5&case-insensitive=false&max=9",
				"GET /api/projects/shop/branches",
				"GET /api/projects/shop/findings?path=&branch=main&case-insensitive=false&max=9",
				"GET /api/projects/shop/branches");
	}

	@Test
	void checkDescriptionAndFlagging() throws Exception {
		// Answers in call order: 404 for the check description, true for the false-positive flag,
		// 400 for the tolerated flag.
		var c = client("2025.5", 404, "true", 400);
		assertThrows(CheckDescriptionNotFoundException.class,
				() -> c.getCheckDescription("shop", new IdeFinding("f1", "t1", "m", "a", 1)));
		assertTrue(c.flagFindingAsFalsePositive("shop", "ann", "f1", 42, "main", "why"));
		// The empty rationale is still sent; the RationaleRequiredException follows the server's
		// 400, as the third recorded request shows.
		assertThrows(RationaleRequiredException.class,
				() -> c.flagFindingAsTolerated("shop", "ann", "f1", 42, "main", ""));
		List<RecordedRequest> requests = assertRequests("GET /api/projects/shop/check-descriptions/t1",
				"POST /api/projects/shop/findings/f1/flag?type=false-positive&user=ann&branch=main&timestamp=42",
				"POST /api/projects/shop/findings/f1/flag?type=tolerated&user=ann&branch=main&timestamp=42");
		assertEquals("why", requests.get(1).getBody().readUtf8());
	}

	@Test
	void impactedTestsNeedPartitions() {
		// An empty partition set is refused with IllegalArgumentException before anything is sent,
		// which the zero request count confirms.
		assertThrows(IllegalArgumentException.class,
				() -> client("2025.5").getImpactedTests("shop", HEAD, HEAD, Set.of()));
		assertEquals(0, server.getRequestCount());
	}

	@Test
	void getsImpactedTests() throws Exception {
		// ImmutableSet keeps insertion order, which fixes the repeated partition parameters as
		// unit then ui in the expected query.
		List<IdeImpactedTestCase> tests = client("2025.5", "[{\"uniformPath\":\"T1\",\"partition\":\"ui\"}]")
				.getImpactedTests("shop", new IdeCommit("main", 1L), HEAD, ImmutableSet.of("unit", "ui"));
		assertEquals("ui", tests.get(0).getPartition());
		assertRequests("GET /api/projects/shop/impacted-tests?baseline-branch=main&baseline-timestamp=1"
				+ "&partition=unit&partition=ui");
	}

	@Test
	void impactedTests404TellsUnknownBranchFromUnknownProject() throws Exception {
		// Both calls get 404 and then the branch list [main]. The branch dev is missing from it,
		// so the 404 means BranchNotFoundException; main exists, so the same 404 means
		// ProjectNotFoundException.
		var c = client("2025.5", 404, "[\"main\"]", 404, "[\"main\"]");
		assertThrows(BranchNotFoundException.class,
				() -> c.getImpactedTests("shop", HEAD, new IdeCommit("dev", null), Set.of("unit")));
		assertThrows(ProjectNotFoundException.class,
				() -> c.getImpactedTests("shop", HEAD, new IdeCommit("main", null), Set.of("unit")));
		assertRequests("GET /api/projects/shop/impacted-tests?end-branch=dev&partition=unit",
				"GET /api/projects/shop/branches",
				"GET /api/projects/shop/impacted-tests?end-branch=main&partition=unit",
				"GET /api/projects/shop/branches");
	}

	@Test
	void getsRelatedTestsAndPartitions() throws Exception {
		var c = client("2025.5", "[{\"uniformPath\":\"T1\",\"partition\":\"unit\"}]", "[\"unit\",\"ui\"]");
		assertEquals("T1", c.getRelatedTests("shop", HEAD, new IdeCommit("dev", 5L), 3).get(0).getUniformPath());
		assertEquals(Set.of("unit", "ui"), c.getTestwiseCoveragePartitions("shop", new IdeCommit("main", 7L)));
		assertRequests("GET /api/projects/shop/related-tests?end-branch=dev&end-timestamp=5&max-builds=3",
				"GET /api/projects/shop/test-partitions?branch=main&timestamp=7");
	}

	@Test
	void mapsPathsAndGetsResourceTypes() throws Exception {
		var c = client("2025.5", "[\"src/A.java\",\"\"]", "\"FOLDER\"", "[\"main\"]", "\"FILE\"");
		assertEquals(List.of("src/A.java", ""), c.calculateProjectMappings("shop", List.of("x/src/A.java", "y"), "main"));
		// A null branch sends no branch parameter and no branch check. The named branch main is
		// first checked against the branch list, hence the branches request before the second
		// resource-type request.
		assertEquals(EResourceType.FOLDER, c.getResourceType("shop", null, new CodePath("src")));
		assertEquals(EResourceType.FILE, c.getResourceType("shop", "main", new CodePath("src/A.java")));
		List<RecordedRequest> requests = assertRequests("POST /api/projects/shop/path-mappings?branch=main",
				"GET /api/projects/shop/resource-type?path=src", "GET /api/projects/shop/branches",
				"GET /api/projects/shop/resource-type?path=src%2FA.java&branch=main");
		assertEquals("[\"x/src/A.java\",\"y\"]", requests.get(0).getBody().readUtf8());
	}

	@Test
	void resourceTypeOnUnknownBranchIsRefusedUpFront() throws Exception {
		// Only the branch list is queued, and dev is not in it, so the client throws before any
		// resource-type request is made.
		var c = client("2025.5", "[\"main\"]");
		assertThrows(BranchNotFoundException.class, () -> c.getResourceType("shop", "dev", new CodePath("a")));
		assertRequests("GET /api/projects/shop/branches");
	}

	@Test
	void preCommitNeedsValidLicense() throws Exception {
		// Each pre-commit call first asks for the license and, on false, throws
		// LicenseExpiredException without sending its own request.
		var c = client("2025.5", "false", "false", "false");
		assertThrows(LicenseExpiredException.class, () -> c.requestPreCommit3Result("shop", "ilm",
				Map.of(new CodePath("a"), "x"), false));
		assertThrows(LicenseExpiredException.class,
				() -> c.pollPreCommit3Result("shop", "uuid", List.of(new CodePath("a"))));
		assertThrows(LicenseExpiredException.class, () -> c.clearPreCommitBranch("shop", "ilm"));
		assertRequests("GET /api/license/valid", "GET /api/license/valid", "GET /api/license/valid");
	}

	@Test
	void synchronizesSapSystems() throws Exception {
		// Answers in call order: system id, job id, 404 for the unknown system XYZ, then true and
		// false for two polls of the same job.
		var c = client("2025.5", "\"S4H\"", "\"job-1\"", 404, "true", "false");
		assertEquals("S4H", c.resolveMelnevoIdToSapSystemID("shop"));
		assertEquals("job-1", c.synchronizeAbapProjects("S4H"));
		assertThrows(SAPSystemNotFoundException.class, () -> c.synchronizeAbapProjects("XYZ"));
		assertTrue(c.isSynchronizingAbapProjects("S4H", "job-1"));
		assertFalse(c.isSynchronizingAbapProjects("S4H", "job-1"));
		assertRequests("GET /api/projects/shop/sap-system-id", "POST /api/sap-systems/S4H/synchronization",
				"POST /api/sap-systems/XYZ/synchronization", "GET /api/sap-systems/S4H/synchronization/job-1",
				"GET /api/sap-systems/S4H/synchronization/job-1");
	}

	/** A service call for the registry test. */
	private interface ITestServiceCall extends IServiceCall {
	}

	@Test
	void registryKeepsNewestImplementationTheServerSupports() {
		ITestServiceCall old = new ITestServiceCall() {
		};
		ITestServiceCall current = new ITestServiceCall() {
		};
		// Implementations are registered at 6.7 and 2025.5. A 2024.9 server gets the 6.7 one, the
		// newest not above it; a 2025.5 server gets the 2025.5 one; a 6.6 server gets none.
		ServiceCallRegistry.Builder builder = new ServiceCallRegistry.Builder().registerAll(ITestServiceCall.class,
				Map.<MelnevoVersion, Supplier<? extends ITestServiceCall>>of(new MelnevoVersion(6, 7), () -> old,
						new MelnevoVersion(2025, 5), () -> current));
		assertSame(old, builder.build(new MelnevoVersion(2024, 9)).getServiceCall(ITestServiceCall.class).get());
		assertSame(current, builder.build(new MelnevoVersion(2025, 5)).getServiceCall(ITestServiceCall.class).get());
		ServiceCallRegistry tooOld = builder.build(new MelnevoVersion(6, 6));
		assertTrue(tooOld.getServiceCall(ITestServiceCall.class).isEmpty());
		// Below every registered version the registry reports the lowest one as the minimum; a
		// call type never registered has none.
		assertEquals(new MelnevoVersion(6, 7), tooOld.getMinimumRequiredServerVersion(ITestServiceCall.class).get());
		assertTrue(tooOld.getMinimumRequiredServerVersion(IServiceCall.class).isEmpty());
	}

	@Test
	void clientGatesByServerVersion() throws Exception {
		// A 6.6 server is refused before any request, with 6.7 named as the needed version; only
		// the two later clients reach the server.
		ApiNotSupportedException e = assertThrows(ApiNotSupportedException.class,
				() -> client("6.6").getProjects());
		assertEquals(new MelnevoVersion(6, 7), e.getMinimumRequiredServerVersion());
		client("2024.9", "[]").getProjects();
		client("2025.5", "[]").getProjects();
		List<RecordedRequest> requests = assertRequests("GET /api/projects", "GET /api/projects");
		// The 2024.9 client sends no Accept header while the 2025.5 client asks for JSON, so the
		// two versions use different implementations of the same call.
		assertNull(requests.get(0).getHeader("Accept"));
		assertEquals("application/json", requests.get(1).getHeader("Accept"));
	}
}
