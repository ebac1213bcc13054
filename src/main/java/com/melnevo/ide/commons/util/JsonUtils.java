package com.melnevo.ide.commons.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Serializes objects to JSON and back.
 */
public class JsonUtils {

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	private JsonUtils() {
	}

	/** Returns the JSON form of the given object. */
	public static String serialize(Object object) throws IOException {
		return OBJECT_MAPPER.writeValueAsString(object);
	}

	/** Reads an object of the given type from JSON. */
	public static <T> T deserialize(String json, TypeReference<T> type) throws IOException {
		return OBJECT_MAPPER.readValue(json, type);
	}
}
