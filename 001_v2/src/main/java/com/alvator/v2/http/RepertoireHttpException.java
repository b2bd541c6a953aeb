/*
 * Reports a server error as an IOException and keeps the status code and the untrimmed message
 * apart; the exception text trims the message, so (500, " Timeout ") gives "Server error:
 * Timeout(500)".
 */
package com.alvator.v2.http;

import java.io.IOException;

public class RepertoireHttpException extends IOException {

    public RepertoireHttpException(int statusCode, String message) {
        super("Server error: " + message.trim() + "(" + statusCode + ")");
        m_StatusCode = statusCode;
        m_Message = message;
    }

    public int getStatusCode() {
        return m_StatusCode;
    }

    public String getErrorMessage() {
        return m_Message;
    }

    // ------------------------------------------------- Instance Data
    private int m_StatusCode;
    private String m_Message;
    private static final long serialVersionUID = -7978957890238827839L;

}
