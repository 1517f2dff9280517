/*
 * Exercises the static UsernamePasswordProviderManager: a UriBasedContextSelector decides whether
 * a request (host, port, scheme, realm) belongs to the target or the proxy context, and each
 * context has its own provider. Credentials count as retained only after passed() is called.
 */
package com.brinorix.util.credentials;

import java.net.URI;

import org.junit.Assert;
import org.junit.Test;

public class UsernamePasswordProviderManagerTest {

	@Test
	public void targetAndProxyCredentials() {
		final UsernamePassword target = new UsernamePassword("user", "secret");
		final UsernamePassword proxy = new UsernamePassword("proxyUser", "proxySecret");
		UsernamePasswordProviderManager.setContextSelector(new UriBasedContextSelector(URI.create("http://repository.test:8080/path")));
		UsernamePasswordProviderManager.setApplicable(Context.TARGET, new CachingUsernamePasswordProvider(new SimpleUsernamePasswordProvider(target)));
		UsernamePasswordProviderManager.setApplicable(Context.PROXY, new SimpleUsernamePasswordProvider(proxy));

		// Host and port match the selector's URI, so the target provider answers; the other host
		// goes to the proxy provider.
		Assert.assertSame(target, UsernamePasswordProviderManager.getUsernamePassword("repository.test", 8080, "http", "realm"));
		Assert.assertSame(proxy, UsernamePasswordProviderManager.getUsernamePassword("proxy.test", 3128, "http", "proxy"));
		// Asked again before passed(): the simple providers give their credentials once only
		Assert.assertNull(UsernamePasswordProviderManager.getUsernamePassword("proxy.test", 3128, "http", "proxy"));
		Assert.assertNull(UsernamePasswordProviderManager.getRetainedUsernamePassword(Context.PROXY));

		UsernamePasswordProviderManager.passed();
		// The caching provider keeps the credentials that passed; the simple one may give again
		Assert.assertSame(target, UsernamePasswordProviderManager.getUsernamePassword("repository.test", 8080, "http", "realm"));
		// Only the scheme differs from the first request and the target still answers, so the
		// scheme does not decide the match.
		Assert.assertSame(target, UsernamePasswordProviderManager.getUsernamePassword("repository.test", 8080, "https", "realm"));
		Assert.assertSame(proxy, UsernamePasswordProviderManager.getUsernamePassword("proxy.test", 3128, "http", "proxy"));
		Assert.assertSame(proxy, UsernamePasswordProviderManager.getRetainedUsernamePassword(Context.PROXY));
		Assert.assertSame(target, UsernamePasswordProviderManager.getRetainedUsernamePassword(Context.TARGET));
		// A target URI without a port is met on the default port of its scheme
		UsernamePasswordProviderManager.setContextSelector(new UriBasedContextSelector(URI.create("https://repository.test/path")));
		// The https URI has no port, and it matches a request on 443.
		Assert.assertSame(target, UsernamePasswordProviderManager.getUsernamePassword("repository.test", 443, "https", "realm"));
	}
}
