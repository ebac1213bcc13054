package com.melnevo.ide.commons.client.impl.calls;

/**
 * Marks the interfaces of the calls a Melnevo server serves.
 */
public interface IServiceCall {
}
