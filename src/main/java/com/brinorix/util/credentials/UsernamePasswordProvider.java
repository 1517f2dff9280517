package com.brinorix.util.credentials;

/**
 * Generic interface for any providers for username/password credentials
 * (authentication)
 */
public interface UsernamePasswordProvider {

	/**
	 * Returns the username/password to be used
	 * 
	 * @param argHost
	 *            the host for which the authentication is needed
	 * @param argPort
	 *            the port
	 * @param argScheme
	 *            The scheme of the protocol
	 * @param argRealm
	 *            The security realm for this authentication (or
	 *            <code>null</code> if not provided)
	 * 
	 * @return the username/password or <code>null</code> if not available
	 */
	UsernamePassword getUsernamePassword(String argHost, int argPort,
			String argScheme, String argRealm);

	/**
	 * This method is called when the username/password returned by the
	 * {@link #getUsernamePassword(String, int, String, String)} method has
	 * successfully passed authentication.
	 * 
	 * It can then be marked has successfully used. This enables the
	 * {@link UsernamePasswordProvider} to keep a cache of passed credentials if
	 * this behavior append to be useful.
	 */
	void passed();

}
