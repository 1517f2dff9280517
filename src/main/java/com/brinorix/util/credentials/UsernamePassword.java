package com.brinorix.util.credentials;

/**
 * Username/password credentials handed back by a {@link UsernamePasswordProvider}.
 */
public class UsernamePassword {

	/** The username */
	private final String username;

	/** The password */
	private final String password;

	/**
	 * Build the credentials.
	 * 
	 * @param argUsername
	 *            the username
	 * @param argPassword
	 *            the password
	 */
	public UsernamePassword(String argUsername, String argPassword) {
		username = argUsername;
		password = argPassword;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

}
