package com.melnevo.ide.cli.util.picocli;

import java.io.PrintWriter;
import java.text.MessageFormat;

import picocli.CommandLine;

/**
 * Prints messages on a command line.
 */
public class PicocliOutput {

	private PicocliOutput() {
	}

	/** Formats the pattern with {@link MessageFormat} and prints it as one line in the error style. */
	public static void error(PrintWriter out, CommandLine.Help.ColorScheme colorScheme, String pattern,
							 Object... arguments) {
		out.println(colorScheme.errorText(MessageFormat.format(pattern, arguments)));
		out.flush();
	}
}
