package com.alvator.v2.notifier;

/**
 * Sends a short message (mail, page, log...) to whoever watches a server.
 */
public interface INotifier
{
  public void notify(String title, String message);
}
