/*
 * Builds a Guava toString helper from all instance fields of an object by reflection, walking from
 * its class up to, but not including, Object.
 */
package com.melnevo.ide.commons.util.lang;

import com.google.common.base.MoreObjects;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Helpers for {@code toString()} implementations.
 */
public class IdeToStringHelpers {

	private IdeToStringHelpers() {
	}

	/** Returns a {@link MoreObjects.ToStringHelper} holding every instance field of the given object. */
	public static MoreObjects.ToStringHelper toReflectiveStringHelper(Object object) {
		MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(object);
		for (Class<?> type = object.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				// Static and synthetic fields are left out, so only the object's own state is
				// listed.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				try {
					field.setAccessible(true);
					helper.add(field.getName(), field.get(object));
				} catch (ReflectiveOperationException | RuntimeException e) {
					// A field that cannot be made accessible, such as one in a module that is not
					// opened, is shown as "?" instead of failing toString.
					helper.add(field.getName(), "?");
				}
			}
		}
		return helper;
	}
}
