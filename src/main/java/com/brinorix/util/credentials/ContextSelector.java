package com.brinorix.util.credentials;

/**
 * Selector of contexts where credentials can be applied.
 */
public interface ContextSelector {

	/**
	 * Selects the context where credentials can be applied. This returned value
	 * is used to obtain applicable credentials provider.
	 * 
	 * @param argHost
	 *            See {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @param argPort
	 *            See {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @param argScheme
	 *            See {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @param argRealm
	 *            See {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @return the selected context
	 */
	public Context selectContext(String argHost, int argPort, String argScheme,
			String argRealm);

}
