package com.brinorix.util.logger.specialized;

import com.brinorix.util.logger.ILogWriter;
import com.brinorix.util.logger.ILogWriterConfiguration;
import com.brinorix.util.logger.LogWriterConfigurationHelper;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration for remote loggers. The remote logger is not created until the first call on 
 * 	{@link #getWriter()}. If called multiple times, then this method will return distinct instances 
 * 	of the logger.
 * 
 */
public class RemoteLogConfiguration implements ILogWriterConfiguration
{
	/** Name of the host on which the log server is available */
	private final String hostname;
	/** Port of the server exposing the log server */
	private final int port;
	/** Token used for authentication */
	private final String authenticationToken;

	/**
	 * Constructor for this logger; uses <code>localhost</code> as the host on which
	 * 	the server is available.
	 * @param port Port on which the server is available
	 * @param authenticationToken Authentication token for the server
	 */
	public RemoteLogConfiguration(final int port, final String authenticationToken) 
	{
		this("localhost", port, authenticationToken);
	}

	/**
	 * Constructor for this logger	
	 * @param hostname Name of the host on which the log server is available
	 * @param port Port of the server exposing the log server
	 * @param authenticationToken Token used for authentication
	 */
	public RemoteLogConfiguration(final String hostname, final int port, final String authenticationToken) {
		this.hostname = hostname;
		this.port = port;
		this.authenticationToken = authenticationToken;
	}
	
	/**
	 * Obtain a new instance of the remote log writer configuration, based on an option
	 * 	value which has the following syntax: <code>[hostname:]port:authentication</code>
	 * <p>
	 * 	If no hostname is provided, <code>localhost</code> is used.
	 * @param optionValue Option value specifying the origin of the remote log server
	 * @return A new instance of the configuration, not <code>null</code>
	 * @throws LogException In case the given option value was not valid, throw a log exception
	 * 	to explicit what did not succeed.
	 */
	public static RemoteLogConfiguration parseOption(final String optionValue) throws LogException
	{
		// Splitting on the last colons means the token cannot contain ':' while the host may. For
		// example, "::1:8080:abc" gives host "::1", port 8080 and token "abc", while "8080:abc"
		// gives localhost.
		int pos = optionValue.lastIndexOf(':');
		if (pos == -1) {
			throw Logging.error("cast.utilities.logger.remoteLog.parseMissingPort", "VALUE", optionValue);
		}
		final String token = optionValue.substring(pos + 1);
		
		String reducedValue = optionValue.substring(0, pos);
		String host;
		pos = reducedValue.lastIndexOf(':');
		if (pos == -1) {
			host = "localhost";
		} else {
			host = reducedValue.substring(0, pos);
			reducedValue = reducedValue.substring(pos + 1);
		}
		
		final int port;
		try {
			// Only the text between the last two colons is parsed. Anything parseInt rejects is
			// reported with the whole option value.
			port = Integer.parseInt(reducedValue);
		} catch (final NumberFormatException e) {
			throw Logging.error("cast.utilities.logger.remoteLog.parseInvalidPort", "VALUE", optionValue);
		}
		
		return new RemoteLogConfiguration(host, port, token);
	}

	@Override
	public ILogWriter getWriter() throws LogException
	{
		// Each call builds a new writer; nothing is cached.
		return new RemoteLogWriter(this.hostname, this.port, this.authenticationToken);
	}

	@Override
	public String getConfiguration()
	{
		// The authentication token is not included, so this output alone cannot rebuild the
		// writer.
		final Map<String, Object> config = new HashMap<>();
		config.put("host", this.hostname);
		config.put("port", Integer.toString(this.port));
		
		return LogWriterConfigurationHelper.encodeConfiguration(config);
	}
}
