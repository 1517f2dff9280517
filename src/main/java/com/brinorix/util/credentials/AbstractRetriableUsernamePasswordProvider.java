package com.brinorix.util.credentials;

/**
 * Abstract username and password provider.
 * 
 * Implementation allows for no more than one {@link #getUsernamePassword(String, int, String, String)} 
 * method call if no call to {@link #passed()} is executed before the call.  
 */
public abstract class AbstractRetriableUsernamePasswordProvider implements
		UsernamePasswordProvider {

	/** Has a retry been performed ? */
	private boolean retry = false;

	/**
	 * Enforce 1 retry
	 */
	@Override
	public final UsernamePassword getUsernamePassword(String argHost,
			int argPort, String argScheme, String argRealm) {
		// Only the first call after construction or after passed() gets argRetry false. Every
		// later call is a retry.
		try {
			return doGetUsernamePassword(argHost, argPort, argScheme, argRealm,
					retry);
		} finally {
			// Set in finally so that a call which throws still counts as an attempt.
			retry = true;
		}
	}

	@Override
	public final void passed() {
		// Reset the retry flag
		retry = false;
	}

	/**
	 * Does the actual credentials retrieval.
	 * 
	 * @param argHost See {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @param argPort See {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @param argScheme See {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @param argRealm See {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @param argRetry Is this a retry for retrieving the username/password ?
	 * @return the actual username/password or <code>null</code> if not available
	 */
	protected abstract UsernamePassword doGetUsernamePassword(String argHost,
			int argPort, String argScheme, String argRealm, boolean argRetry);

}
