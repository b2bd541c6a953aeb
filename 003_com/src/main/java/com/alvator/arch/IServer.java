package com.alvator.arch;

/**
 * The server an engine runs in: who asks and where.
 */
public interface IServer {
	public String getUserName();

	public String getHost();
}
