package com.melnevo.ide.commons.mappings;

/**
 * The type of a resource on the Melnevo server.
 */
public enum EResourceType {
	FILE,
	FOLDER,
	UNKNOWN
}
