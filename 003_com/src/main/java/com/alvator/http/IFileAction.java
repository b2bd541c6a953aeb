package com.alvator.http;

import java.util.Map;

/**
 * An action offered on a repository file over HTTP: the request to send and how to show it.
 */
public interface IFileAction
{
    String getActionMethod();

    Map<String, String> getActionParameters();

    String getActionURL();

    String getName();

    String getDescription();

    String getImageURL();
}
