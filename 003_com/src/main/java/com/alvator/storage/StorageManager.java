package com.alvator.storage;

/**
 * Hands out the storage service in use: the in-memory one.
 */
public final class StorageManager
{
	private StorageManager()
	{
	}

	public static StorageService current()
	{
		return CURRENT;
	}

	private static final StorageService CURRENT = new InMemoryServices();
}
