/*
 * A stand-in for the Melnevo analysis server, which cannot be had here. It serves the HTTP API of
 * design section 4 from a data file, for trying the CLI by hand. Run it with the Java source launcher
 * on the CLI's jar (which brings Jackson), giving the data file and the port:
 *
 *	java -cp target/melnevo-cli.jar stubs/MelnevoServerStub.java stubs/server.json 8080
 *
 * It listens on the loopback address only. Its license answer is always false, and it serves no
 * pre-commit upload, poll or clear (those answer 404).
 */

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves the Melnevo server's HTTP API from a JSON data file with the keys {@code users} (user to
 * access key), {@code apiVersions} ({@code minimum}, {@code maximum}), {@code preCommitLimits}
 * ({@code maxFiles}, {@code maxFileSizeInBytes}), {@code rationaleRequired} and {@code projects}
 * (id to {@code defaultBranch}, {@code branches}, optional {@code sapSystemId}, {@code files},
 * {@code findings} per branch, {@code checks} by type id, {@code tests}).
 */
public class MelnevoServerStub {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** The data file's content. */
	private final JsonNode data;

	/** Flagged findings, keyed by {@link #key}. */
	private final Set<String> flagged = ConcurrentHashMap.newKeySet();

	/** ABAP sync jobs by "sid/job": true until the job has been asked once. */
	private final Map<String, Boolean> jobs = new ConcurrentHashMap<>();

	/** Numbers the ABAP sync jobs. */
	private final AtomicInteger jobCounter = new AtomicInteger();

	private MelnevoServerStub(JsonNode data) {
		this.data = data;
	}

	/** Starts the server: args are the data file and the port. */
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("Usage: java -cp target/melnevo-cli.jar stubs/MelnevoServerStub.java DATA_FILE PORT");
			System.exit(2);
		}
		MelnevoServerStub stub = new MelnevoServerStub(MAPPER.readTree(new File(args[0])));
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1]));
		HttpServer server = HttpServer.create(address, 0);
		server.createContext("/", stub::handle);
		server.start();
		System.out.println("Melnevo stand-in server on http://" + address.getHostString() + ":" + address.getPort() + "/");
	}

	/** Ends a request with the given HTTP status and no body. */
	private static final class Status extends RuntimeException {

		private final int code;

		private Status(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	/** A request's method, decoded path segments, decoded (possibly repeated) query parameters and body. */
	private record Request(String method, List<String> path, Map<String, List<String>> query, byte[] body) {

		private static Request of(HttpExchange exchange) throws IOException {
			List<String> path = new ArrayList<>();
			for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
				if (!segment.isEmpty()) {
					path.add(URLDecoder.decode(segment, UTF_8));
				}
			}
			Map<String, List<String>> query = new HashMap<>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty()) {
					query.computeIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), name -> new ArrayList<>())
							.add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
				}
			}
			return new Request(exchange.getRequestMethod(), path, query, exchange.getRequestBody().readAllBytes());
		}

		/** The first value of a query parameter, null when absent. */
		private String param(String name) {
			List<String> values = query.get(name);
			return values == null ? null : values.get(0);
		}

		/** Whether this is the given method on the given path; "*" matches any segment. */
		private boolean is(String method, String... segments) {
			if (!this.method.equals(method) || path.size() != segments.length) {
				return false;
			}
			for (int i = 0; i < segments.length; i++) {
				if (!segments[i].equals("*") && !segments[i].equals(path.get(i))) {
					return false;
				}
			}
			return true;
		}
	}

	/** Answers one exchange: 401 without valid credentials, else the routed answer as JSON. */
	private void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		byte[] body = null;
		try {
			if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
				throw new Status(401);
			}
			body = MAPPER.writeValueAsBytes(route(Request.of(exchange)));
		} catch (Status e) {
			code = e.code;
		} catch (Exception e) {
			code = 400;
		}
		try {
			if (body == null) {
				exchange.sendResponseHeaders(code, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(code, body.length);
				exchange.getResponseBody().write(body);
			}
		} finally {
			exchange.close();
		}
	}

	/** Whether the Basic credentials match a user and access key of the data. */
	private boolean authorized(String header) {
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		try {
			String[] credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8).split(":", 2);
			JsonNode accessKey = data.path("users").get(credentials[0]);
			return credentials.length == 2 && accessKey != null && accessKey.asText().equals(credentials[1]);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** The answer to a request outside a project, or to one under /api/projects/{p}/. */
	private Object route(Request r) throws IOException {
		if (r.is("GET", "api", "supported-api-versions")) {
			return data.get("apiVersions");
		}
		if (r.is("GET", "api", "projects")) {
			List<String> ids = new ArrayList<>();
			data.path("projects").fieldNames().forEachRemaining(ids::add);
			return ids;
		}
		if (r.is("GET", "api", "pre-commit", "limits")) {
			return data.get("preCommitLimits");
		}
		if (r.is("GET", "api", "license", "valid")) {
			return false;
		}
		if (r.is("POST", "api", "sap-systems", "*", "synchronization")) {
			for (JsonNode project : data.path("projects")) {
				if (project.path("sapSystemId").asText().equals(r.path.get(2))) {
					String job = "job-" + jobCounter.incrementAndGet();
					jobs.put(r.path.get(2) + "/" + job, true);
					return job;
				}
			}
			throw new Status(404);
		}
		if (r.is("GET", "api", "sap-systems", "*", "synchronization", "*")) {
			return Boolean.TRUE.equals(jobs.replace(r.path.get(2) + "/" + r.path.get(4), false));
		}
		if (r.path.size() > 3 && r.path.get(0).equals("api") && r.path.get(1).equals("projects")) {
			JsonNode project = data.path("projects").get(r.path.get(2));
			if (project == null) {
				throw new Status(404);
			}
			return routeProject(r, r.path.get(2), project);
		}
		throw new Status(404);
	}

	/** The answer to a request under /api/projects/{p}/ of a known project. */
	private Object routeProject(Request r, String projectId, JsonNode project) throws IOException {
		if (r.is("GET", "api", "projects", "*", "branches")) {
			return project.get("branches");
		}
		if (r.is("GET", "api", "projects", "*", "default-branch")) {
			return project.get("defaultBranch");
		}
		if (r.is("GET", "api", "projects", "*", "sap-system-id")) {
			if (!project.path("sapSystemId").isTextual()) {
				throw new Status(404);
			}
			return project.get("sapSystemId");
		}
		if (r.is("GET", "api", "projects", "*", "findings")) {
			return findings(r, projectId, project);
		}
		if (r.is("GET", "api", "projects", "*", "impacted-tests")) {
			branch(r, project, "baseline-branch");
			branch(r, project, "end-branch");
			List<String> partitions = r.query.getOrDefault("partition", List.of());
			List<JsonNode> tests = new ArrayList<>();
			for (JsonNode test : project.path("tests")) {
				if (partitions.contains(test.path("partition").asText())) {
					tests.add(test);
				}
			}
			return tests;
		}
		if (r.is("GET", "api", "projects", "*", "related-tests")) {
			branch(r, project, "baseline-branch");
			branch(r, project, "end-branch");
			return project.path("tests");
		}
		if (r.is("GET", "api", "projects", "*", "test-partitions")) {
			branch(r, project, "branch");
			Set<String> partitions = new LinkedHashSet<>();
			project.path("tests").forEach(test -> partitions.add(test.path("partition").asText()));
			return partitions;
		}
		if (r.is("GET", "api", "projects", "*", "check-descriptions", "*")) {
			JsonNode check = project.path("checks").get(r.path.get(4));
			if (check == null) {
				throw new Status(404);
			}
			return check;
		}
		if (r.is("POST", "api", "projects", "*", "findings", "*", "flag")) {
			String branch = branch(r, project, "branch");
			if (data.path("rationaleRequired").asBoolean() && new String(r.body, UTF_8).isBlank()) {
				throw new Status(400);
			}
			for (JsonNode finding : project.path("findings").path(branch)) {
				if (finding.path("id").asText().equals(r.path.get(4))) {
					flagged.add(key(projectId, branch, r.path.get(4)));
					return true;
				}
			}
			return false;
		}
		if (r.is("POST", "api", "projects", "*", "path-mappings")) {
			branch(r, project, "branch");
			List<String> mappings = new ArrayList<>();
			for (JsonNode local : MAPPER.readTree(r.body)) {
				String best = "";
				for (JsonNode file : project.path("files")) {
					String path = file.asText();
					if ((local.asText().equals(path) || local.asText().endsWith("/" + path)) && path.length() > best.length()) {
						best = path;
					}
				}
				mappings.add(best);
			}
			return mappings;
		}
		if (r.is("GET", "api", "projects", "*", "resource-type")) {
			branch(r, project, "branch");
			String path = Objects.requireNonNullElse(r.param("path"), "");
			String type = path.isEmpty() ? "FOLDER" : "UNKNOWN";
			for (JsonNode file : project.path("files")) {
				if (file.asText().equals(path)) {
					return "FILE";
				}
				if (file.asText().startsWith(path + "/")) {
					type = "FOLDER";
				}
			}
			return type;
		}
		throw new Status(404);
	}

	/** The findings on the branch (empty if unknown) under the path, less flagged ones, cut at max. */
	private ObjectNode findings(Request r, String projectId, JsonNode project) {
		String branch = Objects.requireNonNullElse(r.param("branch"), project.path("defaultBranch").asText());
		boolean ignoreCase = "true".equalsIgnoreCase(r.param("case-insensitive"));
		String path = Objects.requireNonNullElse(r.param("path"), "");
		if (ignoreCase) {
			path = path.toLowerCase(Locale.ROOT);
		}
		List<JsonNode> matches = new ArrayList<>();
		if (hasBranch(project, branch)) {
			for (JsonNode finding : project.path("findings").path(branch)) {
				String uniformPath = finding.path("uniformPath").asText();
				if (ignoreCase) {
					uniformPath = uniformPath.toLowerCase(Locale.ROOT);
				}
				boolean under = path.isEmpty() || uniformPath.equals(path) || uniformPath.startsWith(path + "/");
				if (under && !flagged.contains(key(projectId, branch, finding.path("id").asText()))) {
					matches.add(finding);
				}
			}
		}
		String max = r.param("max");
		int count = max == null ? matches.size() : Math.min(Integer.parseInt(max), matches.size());
		ObjectNode answer = MAPPER.createObjectNode();
		answer.putArray("findings").addAll(matches.subList(0, count));
		answer.put("totalCount", matches.size());
		return answer;
	}

	/** The branch in the query parameter, the default branch when absent; 404 when the project has no such branch. */
	private static String branch(Request r, JsonNode project, String parameter) {
		String branch = r.param(parameter);
		if (branch == null) {
			return project.path("defaultBranch").asText();
		}
		if (!hasBranch(project, branch)) {
			throw new Status(404);
		}
		return branch;
	}

	/** Whether the branch is one of the project's branches. */
	private static boolean hasBranch(JsonNode project, String branch) {
		for (JsonNode known : project.path("branches")) {
			if (known.asText().equals(branch)) {
				return true;
			}
		}
		return false;
	}

	/** The key of a finding in {@link #flagged}. */
	private static String key(String projectId, String branch, String findingId) {
		return projectId + "\n" + branch + "\n" + findingId;
	}
}
