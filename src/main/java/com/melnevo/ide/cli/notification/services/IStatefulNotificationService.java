package com.melnevo.ide.cli.notification.services;

import com.melnevo.ide.commons.notification.services.INotificationService;

/**
 * A notification service that remembers whether it reported errors.
 */
public interface IStatefulNotificationService extends INotificationService {

	/** Where the documentation tells how to give server credentials. */
	String SERVER_CREDENTIALS_DOCS_URL = "https://docs.melnevo.com/cli/server-credentials";

	/** Where the documentation tells how to set up a credential helper. */
	String CREDENTIAL_HELPER_DOCS_URL = "https://docs.melnevo.com/cli/credential-helper";

	/** Whether an error was reported. */
	boolean hasErrorsNotified();
}
