/*
 * Receives notifications by kind. Each INotification's accept calls exactly one method here with
 * itself, so an implementation chooses how to show each kind without instanceof checks. All 23
 * methods take visibility first and severity second, the reverse of accept's parameter order. A
 * new notification kind needs a new method here, and every implementation must then provide it.
 */
package com.melnevo.ide.commons.notification.impl;

import com.melnevo.ide.commons.notification.ENotificationSeverity;

/**
 * Shows each kind of notification; one method a kind.
 */
public interface INotificationVisitor {

	/**
	 * Called with the mapping root that lacks a server, not with the resource that was being
	 * mapped.
	 */
	void reportNoMelnevoServerConfigured(ENotificationVisibility visibility, ENotificationSeverity severity,
			NoMelnevoServerConfiguredNotification notification);

	/**
	 * Called with the resource for which no project is configured.
	 */
	void reportNoMelnevoProjectConfigured(ENotificationVisibility visibility, ENotificationSeverity severity,
			NoMelnevoProjectConfiguredNotification notification);

	/**
	 * The notification carries a free-form type string and a message. Visitors can branch on the
	 * type.
	 */
	void reportPreCommitProblem(ENotificationVisibility visibility, ENotificationSeverity severity,
			PreCommitProblemNotification notification);

	void reportServerUrlNotFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			ServerUrlNotFoundNotification notification);

	void reportServerDisabled(ENotificationVisibility visibility, ENotificationSeverity severity,
			ServerDisabledNotification notification);

	/**
	 * Plain connection failures come here. Failures through a proxy go to
	 * reportProxyConnectionFailure, and both carry only a message.
	 */
	void reportConnectionFailure(ENotificationVisibility visibility, ENotificationSeverity severity,
			ConnectionFailureNotification notification);

	/**
	 * Receives the secure URL and the insecure redirect target together.
	 */
	void reportHttpDowngrade(ENotificationVisibility visibility, ENotificationSeverity severity,
			HttpDowngradeNotification notification);

	/**
	 * The notification's exit code means something only when its failure is COMMAND_FAILED.
	 */
	void reportCredentialHelperFailure(ENotificationVisibility visibility, ENotificationSeverity severity,
			CredentialHelperFailureNotification notification);

	void reportRationaleRequired(ENotificationVisibility visibility, ENotificationSeverity severity,
			RationaleRequiredNotification notification);

	void reportFindingFlaggingFailed(ENotificationVisibility visibility, ENotificationSeverity severity,
			FindingFlaggingFailedNotification notification);

	/**
	 * The notification names the lowest server version that supports the call, which can be shown
	 * to the user.
	 */
	void reportApiNotSupported(ENotificationVisibility visibility, ENotificationSeverity severity,
			ApiNotSupportedNotification notification);

	void reportProjectNotFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			ProjectNotFoundNotification notification);

	/**
	 * The notification gives the server, the project id and the branch that the server did not
	 * know.
	 */
	void reportMelnevoBranchNotFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			MelnevoBranchNotFoundNotification notification);

	void reportResourceNotMelnevoEnabled(ENotificationVisibility visibility, ENotificationSeverity severity,
			ResourceNotMelnevoEnabledNotification notification);

	void reportNoMappingFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			NoMappingFoundNotification notification);

	void reportTomlConfigInvalid(ENotificationVisibility visibility, ENotificationSeverity severity,
			TomlConfigInvalidNotification notification);

	/**
	 * The failed URIs are available only as one string, joined with ", ".
	 */
	void reportFailedOpenUris(ENotificationVisibility visibility, ENotificationSeverity severity,
			FailedOpenUrisNotification notification);

	void reportCheckDescriptionNotFound(ENotificationVisibility visibility, ENotificationSeverity severity,
			CheckDescriptionNotFoundNotification notification);

	void reportSslCertificateProblem(ENotificationVisibility visibility, ENotificationSeverity severity,
			SslCertificateProblemNotification notification);

	void reportResourceNotUnderVersionControl(ENotificationVisibility visibility, ENotificationSeverity severity,
			ResourceNotUnderVersionControlNotification notification);

	void reportUnexpectedResourceType(ENotificationVisibility visibility, ENotificationSeverity severity,
			UnexpectedResourceTypeNotification notification);

	/**
	 * Takes UnsupportedTypeNotification, so the method name and the type name differ. Search by
	 * either name when tracing this kind.
	 */
	void reportResourceHasUnsupportedType(ENotificationVisibility visibility, ENotificationSeverity severity,
			UnsupportedTypeNotification notification);

	/**
	 * Gets only the message of a failed proxy connection.
	 */
	void reportProxyConnectionFailure(ENotificationVisibility visibility, ENotificationSeverity severity,
			ProxyConnectionFailureNotification notification);
}
