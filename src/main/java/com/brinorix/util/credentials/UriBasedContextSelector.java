package com.brinorix.util.credentials;

import java.net.MalformedURLException;
import java.net.URI;

/**
 * Implementation of the {@link ContextSelector} that selects the
 * {@link Context#TARGET} context if the host and port match the constant target
 * URI. Otherwise, {@link Context#PROXY} is selected.
 */
public class UriBasedContextSelector implements ContextSelector {

	/**
	 * The target URI.
	 */
	private final URI targetUri;

	/**
	 * Instantiate the selector with the target URI.
	 * 
	 * @param argTargetUri
	 */
	public UriBasedContextSelector(URI argTargetUri) {
		targetUri = argTargetUri;
	}

	@Override
	public Context selectContext(String argHost, int argPort, String argScheme,
			String argRealm) {
		if (!targetUri.getHost().equals(argHost)) {
			return Context.PROXY;
		}
		// URI.getPort returns -1 when the target URI has no explicit port, so such a URI matches
		// argPort -1 or the default port of its scheme. Scheme and realm are not used.
		int targetPort = targetUri.getPort();
		if (targetPort == -1) {
			try {
				targetPort = targetUri.toURL().getDefaultPort();
			} catch (MalformedURLException | IllegalArgumentException e) {
				targetPort = -1;
			}
		}
		if (targetUri.getPort() != argPort && targetPort != argPort) {
			return Context.PROXY;
		}
		return Context.TARGET;
	}

}
