package com.alvator.arch;

import java.security.Permission;

/**
 *	An instance of this class can be installed as the current application's security manager by invoking the
 *		System.setSecurityManager() method. This security manager provides post processing on access control exceptions 
 *		involved in the following three permission checks:
 *		<br> 1. check corresponding java.security.Permission. 
 *		<br> 2. check specified read access to the file specified by the file descriptor
 *		<br> 3. check specified read access to the file specified by the file name. 
 *
 */
public class ElxSecurityManager extends SecurityManager
{

	/**
	 * Throws an AccessControlException if the requested access, specified by the given permission, 
	 * is not permitted.
	 */
	public void checkPermission(Permission perm)
	{
		try
		{
			super.checkPermission(perm);
		}
		catch (java.security.AccessControlException e) 
		{
			// Only logs, then rethrows, so the denial still stands.
			postProcessing(e);
		}
	}
	
	public void checkPermission(Permission perm, Object context)
	{
		try
		{
			super.checkPermission(perm, context);
		}
		catch (java.security.AccessControlException e) 
		{
			postProcessing(e);
		}
	}

	public void checkRead(java.io.FileDescriptor fd)
	{
		try
		{
			super.checkRead(fd);
		}
		catch (java.security.AccessControlException e) 
		{
			postProcessing(e);
		}
	}
		
	public void checkRead(String file)
	{
		try
		{
			super.checkRead(file);
		}
		catch (java.security.AccessControlException e) 
		{
			postProcessing(e);
		}
	}

	public void checkRead(String file, Object context)
	{
		try
		{
			super.checkRead(file, context);
		}
		catch (java.security.AccessControlException e) 
		{
			postProcessing(e);
		}
	}
	
	/**
	 * Prints the trace to stderr and then always throws e. A failure while printing is swallowed,
	 * so it cannot replace the access exception.
	 */
	private void postProcessing(java.security.AccessControlException e)
	{
		try 
		{
			// or do whatever; we will always throw e
			System.err.print("Error detected by ElxSecurityManager: ");
			e.printStackTrace();			
		}
		catch (Throwable ee) 
		{}
		throw e;
	}
}
