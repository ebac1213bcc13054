package com.melnevo.ide.commons.client.impl.calls;

import com.melnevo.ide.commons.client.MelnevoVersion;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Supplier;

/**
 * Holds, per service-call interface, the implementation that suits the server's version.
 */
public class ServiceCallRegistry {

	private final Map<Class<?>, IServiceCall> serviceCalls;

	private final Map<Class<?>, MelnevoVersion> minimumRequiredServerVersions;

	private ServiceCallRegistry(Map<Class<?>, IServiceCall> serviceCalls,
								Map<Class<?>, MelnevoVersion> minimumRequiredServerVersions) {
		this.serviceCalls = serviceCalls;
		this.minimumRequiredServerVersions = minimumRequiredServerVersions;
	}

	/** Returns the implementation of the given interface, if the server is new enough for one. */
	public <T extends IServiceCall> Optional<T> getServiceCall(Class<T> serviceCallInterface) {
		return Optional.ofNullable(serviceCallInterface.cast(serviceCalls.get(serviceCallInterface)));
	}

	/** Returns the lowest server version of any implementation; empty if the interface was never registered. */
	public Optional<MelnevoVersion> getMinimumRequiredServerVersion(Class<? extends IServiceCall> serviceCallInterface) {
		return Optional.ofNullable(minimumRequiredServerVersions.get(serviceCallInterface));
	}

	/**
	 * Collects the implementations of each interface by the minimum server version they need.
	 */
	public static class Builder {

		private final Map<Class<?>, TreeMap<MelnevoVersion, Supplier<? extends IServiceCall>>> suppliers =
				new HashMap<>();

		/** Registers implementations of the given interface by the minimum server version they need. */
		public <T extends IServiceCall> Builder registerAll(Class<T> serviceCallInterface,
															Map<MelnevoVersion, Supplier<? extends T>> versionedSuppliers) {
			suppliers.computeIfAbsent(serviceCallInterface, key -> new TreeMap<>()).putAll(versionedSuppliers);
			return this;
		}

		/**
		 * Keeps, per interface, the implementation with the highest minimum version not above the server's.
		 */
		public ServiceCallRegistry build(MelnevoVersion serverVersion) {
			Map<Class<?>, IServiceCall> serviceCalls = new HashMap<>();
			Map<Class<?>, MelnevoVersion> minimumVersions = new HashMap<>();
			suppliers.forEach((serviceCallInterface, versionedSuppliers) -> {
				if (!versionedSuppliers.isEmpty()) {
					minimumVersions.put(serviceCallInterface, versionedSuppliers.firstKey());
				}
				Map.Entry<MelnevoVersion, Supplier<? extends IServiceCall>> suitable =
						versionedSuppliers.floorEntry(serverVersion);
				if (suitable != null) {
					serviceCalls.put(serviceCallInterface, suitable.getValue().get());
				}
			});
			return new ServiceCallRegistry(Collections.unmodifiableMap(serviceCalls),
					Collections.unmodifiableMap(minimumVersions));
		}
	}
}
