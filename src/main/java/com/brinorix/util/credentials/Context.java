package com.brinorix.util.credentials;

/**
 * Enumeration of contexts in which credentials can be retrieved.
 */
public enum Context {

	/** The target URL */
	TARGET,
	/** The proxy */
	PROXY

}
