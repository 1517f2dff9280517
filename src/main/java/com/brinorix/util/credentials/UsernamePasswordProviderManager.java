package com.brinorix.util.credentials;

import java.util.EnumMap;
import java.util.Map;

/**
 * Manager for {@link UsernamePasswordProvider} where provider can be set
 * up and then retrieved. A general use case is as follows:
 * <ol>
 * <li>Provide a set/chain of {@link UsernamePasswordProvider} to retrieve
 * username/password,</li>
 * <li>Some of these root providers can be optimized with a
 * {@link CachingUsernamePasswordProvider} to set caching behavior to avoid
 * multiple retrieval of the same username/password.</li>
 * <li>The manager will provide the right username/password with the right
 * provider depending on the results of the provided
 * {@link ContextSelector}.
 * </li>
 * </ol>
 * Typical uses include setting up credentials of a (target) website and/or a
 * proxy. The {@link ContextSelector} will decide where the
 * credentials need to be applied.
 */
public final class UsernamePasswordProviderManager {

	/** The default selector in case no one has be set by the client */
	private static final ContextSelector DEFAULT_CONTEXT_SELECTOR = new ContextSelector() {
		// Without a configured selector, every request maps to TARGET, so a PROXY provider is
		// never consulted.
		@Override
		public Context selectContext(String argHost, int argPort,
				String argScheme, String argRealm) {
			return Context.TARGET;
		}
	};

	/** The selector of context */
	private static ContextSelector contextSelector = DEFAULT_CONTEXT_SELECTOR;

	/** Applicable providers */
	private static Map<Context, UsernamePasswordProvider> applicableProviders = new EnumMap<Context, UsernamePasswordProvider>(
			Context.class);

	/** Retained usernames/passwords */
	private static Map<Context, UsernamePassword> retained = new EnumMap<Context, UsernamePassword>(
			Context.class);

	/**
	 * Utility constructor.
	 */
	private UsernamePasswordProviderManager() {
		// Nothing to do
	}

	/**
	 * All state is static and shared by every caller of this class. The selector must never return
	 * null, because the EnumMap behind retained rejects a null key.
	 */
	public static void setContextSelector(ContextSelector argContextSelector) {
		contextSelector = argContextSelector;
	}

	/**
	 * Set a {@link UsernamePasswordProvider} for the provided context. The
	 * provider is applicable until the next call to this method for the
	 * provided context.
	 * 
	 * @param argContext
	 *            The context
	 * @param argUsernamePasswordProvider
	 *            A provider for the context
	 */
	public static void setApplicable(Context argContext,
			UsernamePasswordProvider argUsernamePasswordProvider) {
		// Storing null counts as having no provider, since hasApplicable tests the stored value.
		applicableProviders.put(argContext, argUsernamePasswordProvider);
	}

	/**
	 * Retrieve the username/password using the selector, the applicable
	 * provider and the provided scheme, host, port and realm.
	 * 
	 * @param argHost
	 *            See {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @param argPort
	 *            See {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @param argScheme
	 *            See {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @param argRealm
	 *            See {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @return the found username/password or <code>null</code> if not found
	 */
	public static UsernamePassword getUsernamePassword(String argHost,
			int argPort, String argScheme, String argRealm) {
		Context locContext = selectContext(argHost, argPort, argScheme,
				argRealm);
		UsernamePassword locRetained = null;
		if (hasApplicable(locContext)) {
			// Only the provider of the selected context is asked; the others keep their retry or
			// cache state.
			locRetained = applicableProviders.get(locContext)
					.getUsernamePassword(argHost, argPort, argScheme, argRealm);
		}
		// Overwritten on every lookup, with null when no provider is set or it has nothing.
		// getRetainedUsernamePassword therefore reflects the latest attempt for that context.
		retained.put(locContext, locRetained);
		return locRetained;
	}

	/**
	 * Return the last retained username/password for the provided context.
	 * 
	 * @param argContext
	 *            The context
	 * @return the last retained username/password for the provided context, may
	 *         return <code>null</code> if {@link #getUsernamePassword(String, int, String, String)} has never
	 *         been called.
	 */
	public static UsernamePassword getRetainedUsernamePassword(Context argContext) {
		return retained.get(argContext);
	}

	/**
	 * Returns <code>true</code> if a provider is registered for the provided
	 * context.
	 * 
	 * @param argContext
	 *            The context
	 * @return <code>true</code> if a provider is registered for the provided
	 *         context, false otherwise.
	 */
	public static boolean hasApplicable(Context argContext) {
		if (applicableProviders.get(argContext) != null) {
			return true;
		}
		return false;
	}

	/**
	 * This method is called when the used {@link UsernamePassword} have
	 * successfully been used.
	 */
	public static void passed() {
		// Every context with a provider that has been looked up is notified, not only the one
		// used last. A context never looked up keeps its provider state untouched.
		for (Context locContext : Context.values()) {
			if (hasApplicable(locContext) && retained.containsKey(locContext)) {
				applicableProviders.get(locContext).passed();
			}
		}
	}

	/**
	 * Select the context where credentials need to be applied using the
	 * context selector.
	 * 
	 * @param argHost
	 *            See
	 *            {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @param argPort
	 *            See
	 *            {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @param argScheme
	 *            See
	 *            {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @param argRealm
	 *            See
	 *            {@link UsernamePasswordProvider#getUsernamePassword(String, int, String, String)}
	 * @return the context returned by the context selector
	 */
	private static Context selectContext(String argHost, int argPort,
			String argScheme, String argRealm) {
		return contextSelector.selectContext(argHost, argPort, argScheme,
				argRealm);
	}

}
