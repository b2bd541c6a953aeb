/*
 * Contract for signing in to a spreadsheet service and listing or creating spreadsheets by name.
 * The two URL constants are feed addresses a caller can pass to setConnection.
 */
package com.alvator.data2.google.data.spreadsheet;

import java.io.IOException;
import java.util.Set;

public interface IGoogleSpreadsheetAccess {
    public static final String PRIVATE_SPREADSHEET_URL = "https://spreadsheets.google.com/feeds/spreadsheets/private/full";
    public static final String PRIVATE_DOCS_URL = "https://docs.google.com/feeds/default/private/full/";
    void setConnection(String user, String pass, String spreadsheetURL, String docURL, boolean bCreated)
            throws IOException;
    void connect() throws IOException;
    Set<String> getSpreadsheetNames();
    Set<String> getWorksheetNames(String spreadsheetName);
    boolean createSpreadSheet(String name);
}
