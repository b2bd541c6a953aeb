/*
 * Builds HTTP POST requests whose Content-Type header both constructors preset to UTF-8 form
 * encoding, and which refuse any explicit request entity, so callers supply body data through the
 * inherited PostMethod parameter methods instead.
 */
package com.alvator.v2.http;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

public class ElxPostMethod extends PostMethod
{
    public ElxPostMethod() {
        super();
        setRequestHeader("Content-Type", DEFAULT_CONTENT_TYPE);
    }

    public ElxPostMethod(String uri) {
        super(uri);
        setRequestHeader("Content-Type", DEFAULT_CONTENT_TYPE);
    }

    /**
     * @see org.apache.commons.httpclient.methods.EntityEnclosingMethod#setRequestEntity(org.apache.commons.httpclient.methods.RequestEntity)
     */
    @Override
    public void setRequestEntity(RequestEntity requestEntity) {
        // Every call throws, so no body set through this method can ever disagree with the form
        // Content-Type set by the constructors.
        throw new UnsupportedOperationException("Use PostMethod to send entities");
    }

    // --------------------------------------------------- class instance variables
    public static final String DEFAULT_CONTENT_TYPE =
        "application/x-www-form-urlencoded; charset=utf-8";
}
