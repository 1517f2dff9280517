package com.brinorix.util.credentials;

/**
 * Adds caching capability to the chained provider.
 */
public class CachingUsernamePasswordProvider implements UsernamePasswordProvider {

	/** The chained username/password provider */
	private final UsernamePasswordProvider chained;

	/** Have passwords provisionned by the chained provider passed ? */
	private boolean passed = false;

	/** The cached password */
	private UsernamePassword cached;

	public CachingUsernamePasswordProvider(UsernamePasswordProvider argChained) {
		chained = argChained;
	}

	@Override
	public UsernamePassword getUsernamePassword(String argHost, int argPort,
			String argScheme, String argRealm) {
		// Until passed(), each call re-asks the chained provider and overwrites the cache, even
		// with null. Afterwards the cache is returned for any host or port.
		if (!passed) { // Once passed, keep the cached value, do not call the chained one
			if (chained != null) {
				cached = chained.getUsernamePassword(argHost, argPort,
						argScheme, argRealm);
			}
		}
		return cached;
	}

	@Override
	public void passed() {
		// Only freezes this cache; the chained provider is not notified.
		passed = true;
	}

}
