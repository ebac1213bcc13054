package com.melnevo.ide.commons.util.nio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * File system utilities.
 */
public class FilesUtils {

	private FilesUtils() {
	}

	/** Returns all regular files below the given folder, recursively, that match the filter. */
	public static List<Path> findFiles(Path folder, Predicate<Path> filter) throws IOException {
		try (Stream<Path> paths = Files.walk(folder)) {
			return paths.filter(Files::isRegularFile).filter(filter).collect(Collectors.toList());
		}
	}
}
