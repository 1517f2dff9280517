package com.brinorix.util.credentials;

/**
 * Simple username and password provider.
 * 
 * Implementation allows for no more than one {@link #getUsernamePassword(String, int, String, String)} 
 * method call if no call to {@link #passed()} is executed before the call.  
 */
public final class SimpleUsernamePasswordProvider extends
		AbstractRetriableUsernamePasswordProvider {

	/** Predefined set of username/password */
	private final UsernamePassword predefinedUsernamePassword;

	/**
	 * Build the simple provider with predefined username/password.
	 * 
	 * @param argUsernamePassword
	 *            predefined username/password
	 */
	public SimpleUsernamePasswordProvider(
			UsernamePassword argUsernamePassword) {
		predefinedUsernamePassword = argUsernamePassword;
	}

	@Override
	protected UsernamePassword doGetUsernamePassword(String argHost,
			int argPort, String argScheme, String argRealm, boolean argRetry) {
		// Return the predefined username/password once
		return argRetry ? null : predefinedUsernamePassword;
	}

}
