/*
 * Signs in to the spreadsheet and document services and answers questions about the user's
 * spreadsheets. setConnection stores the credentials and URLs and calls connect, which builds a
 * ConnectionInfo holding both clients and the spreadsheet feed fetched at that moment. Name
 * lookups and getSpreadsheet read that stored feed. They need a successful connect first and do
 * not see changes, including spreadsheets made by createSpreadSheet, until connect runs again.
 * Creation goes through the document client and needs creation enabled at connect time, so that
 * the documents URL is set.
 */
package com.alvator.data2.google.data.spreadsheet;

import com.google.gdata.client.docs.DocsService;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.docs.DocumentListEntry;
import com.google.gdata.data.docs.SpreadsheetEntry;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class SpreadsheetManager implements IGoogleSpreadsheetAccess {
    static Logger Log = Logger.getLogger(SpreadsheetManager.class);
    private String m_User;
    private String m_Password;
    private String m_MetaSpreadsheetURLString;
    private String m_MetalDocURLString;
    private ConnectionInfo m_Connection;
    /**
     * Decides whether connect sets up the documents URL used by createSpreadSheet.
     */
    private boolean m_bCreated = false;
    
    /**
     * Takes effect only at the next connect().
     */
    public void setEnableSpreadsheetCreate(boolean bCreate) {
        m_bCreated = bCreate;
    }

    public void setConnection(String user, String pass, String spreadsheetURL,
            String docURL, boolean bCreated) throws IOException {
        m_bCreated = bCreated;
        m_User = user;
        m_Password = pass;
        m_MetaSpreadsheetURLString = spreadsheetURL;
        // With creation on, docURL is required; the assert fires only when assertions are enabled.
        if(bCreated) {
            assert(docURL != null);    
        }
        m_MetalDocURLString = docURL;
        connect();
    }

    public boolean isConnected() {
        return m_Connection != null;
    }

    /**
     * Each library failure is logged and rethrown as an IOException with its cause. On failure
     * m_Connection is not replaced, so an earlier connection stays in use and isConnected stays
     * true.
     */
    public void connect() throws IOException {
        try {
            m_Connection = new ConnectionInfo(this, m_bCreated);
        } catch (MalformedURLException me) {
            String errorMsg = "Error in the URL:" + m_MetaSpreadsheetURLString;
            Log.error(errorMsg + ", " + me.getMessage(), me);
            throw new IOException(errorMsg, me);
        } catch (AuthenticationException ae) {
            String errorMsg = "Authetication error for user:" + m_User;
            Log.error(errorMsg + ", " + ae.getMessage(), ae);
            throw new IOException(errorMsg, ae);
        } catch (ServiceException se) {
            String errorMsg = "Google service error for user:" + m_User + " at " + m_MetaSpreadsheetURLString;
            Log.error(errorMsg + ", " + se.getMessage(), se);
            throw new IOException(errorMsg, se);
        }
    }

    /**
     * Reports failure as false rather than an exception, both for an existing name and for any
     * error from the insert. The existence check reads the feed from connect time.
     */
    public boolean createSpreadSheet(String name) {
        assert(m_Connection!=null);
        if (isExists(name)) {
            Log.warn("Unable create as spreadsheet of the same name exists: " + name);
            return false;
        }
        DocumentListEntry newEntry = new SpreadsheetEntry();
        newEntry.setTitle(new PlainTextConstruct(name));
        try {
            m_Connection.docClient.insert(m_Connection.m_PrivateDocsURL,
                    newEntry);
        } catch (Exception se) {
            String errorMsg = "Unable to create Document , " + name + " type spreadsheet, Google service error for user:" + m_User + " at " + m_MetaSpreadsheetURLString;
            Log.error(errorMsg + ", " + se.getMessage(), se);
            return false;
        }
        return true;
    }

    /**
     * An exact, case-sensitive match against titles in the connect-time feed.
     */
    public boolean isExists(String name) {
        return getSpreadsheetNames().contains(name);
    }
    
    /**
     * Builds a new set on each call; duplicate titles collapse to one name.
     */
    public Set<String> getSpreadsheetNames() {
        List<com.google.gdata.data.spreadsheet.SpreadsheetEntry> listOfEntry = m_Connection.feed
                .getEntries();
        HashSet<String> setOfNames = new HashSet<String>();
        for (com.google.gdata.data.spreadsheet.SpreadsheetEntry entry : listOfEntry) {
             setOfNames.add(entry.getTitle().getPlainText());
        }
        return setOfNames;
    }
    
    /**
     * A missing spreadsheet or a load failure is logged and gives an empty set, never null.
     */
    public Set<String> getWorksheetNames(String spreadsheetName){
        try {
            Spreadsheet spreadsheet = getSpreadsheet(spreadsheetName);
            if(spreadsheet != null) {
                return spreadsheet.getWorksheetNames();
            }
        } catch (IOException e) {
            Log.error("Unable to get worksheet name", e);
        }
        return Collections.<String>emptySet();
    }

    /**
     * Throws IOException when the name is absent. With duplicate titles, the first entry in feed
     * order is used. A ServiceException while loading worksheets becomes an IOException without
     * the original cause.
     */
    public Spreadsheet getSpreadsheet(String name) throws IOException {
        if (!isExists(name)) {
            throw new IOException("File not found " + name);
        }
        List<com.google.gdata.data.spreadsheet.SpreadsheetEntry> listOfEntry = m_Connection.feed
                .getEntries();

        try {
            for (com.google.gdata.data.spreadsheet.SpreadsheetEntry entry : listOfEntry) {
                if (name.equals(entry.getTitle().getPlainText())) {
                    return new Spreadsheet(entry);
                }
            }
        } catch (ServiceException e) {
            throw new IOException("Unable to get spreadsheet " + name);
        }
        return null;
    }


    /**
     * Built once per connect. Holds the signed-in spreadsheet client, the spreadsheet feed read
     * from the meta URL, and a documents client signed in with the same credentials.
     */
    public static class ConnectionInfo {
        final com.google.gdata.data.spreadsheet.SpreadsheetFeed feed;
        final URL m_MetaURL;
        URL m_PrivateDocsURL; // null if not bCreated
        final com.google.gdata.client.spreadsheet.SpreadsheetService service;
        final DocsService docClient;

        public ConnectionInfo(SpreadsheetManager sm, boolean bCreate)
                throws MalformedURLException, AuthenticationException,
                IOException, ServiceException {
            // The sign-in host of both services, protocol://domain, e.g. http://localhost:8099.
            String[] login = System.getProperty("elx.google.login", "https://www.google.com").split("://");
            // login[0] and login[1] are the parts before and after the first "://". A property
            // value without "://" has no login[1], and this line throws
            // ArrayIndexOutOfBoundsException.
            service = new com.google.gdata.client.spreadsheet.SpreadsheetService(
                    "Elx-Spreadsheet-" + sm.m_User, login[0], login[1]);
            m_MetaURL = new URL(sm.m_MetaSpreadsheetURLString);
            service.setUserCredentials(sm.m_User, sm.m_Password);
            // The feed is fetched here once and reused by every later lookup until the next
            // connect.
            feed = service.getFeed(m_MetaURL,
                    com.google.gdata.data.spreadsheet.SpreadsheetFeed.class);

            docClient = new DocsService("Elx-Doc", login[0], login[1]);
            docClient.setUserCredentials(sm.m_User, sm.m_Password);

            if (bCreate) {
                // docURL is parsed only here, so a malformed one surfaces as a
                // MalformedURLException from connect only when creation is enabled.
                m_PrivateDocsURL = new URL(sm.m_MetalDocURLString);
            }
        }
    }

    public String getUser() {
        return m_User;
    }

    /**
     * Setters for the user, password and URLs change only what the next connect() uses; the
     * current connection keeps its signed-in clients.
     */
    public void setUser(String user) {
        this.m_User = user;
    }

    public String getPassword() {
        return m_Password;
    }

    public void setPassword(String password) {
        this.m_Password = password;
    }

    public String getMetaURLString() {
        return m_MetaSpreadsheetURLString;
    }

    public void setMetaURLString(String metaURLString) {
        this.m_MetaSpreadsheetURLString = metaURLString;
    }

    public String getMetalDocURLString() {
        return m_MetalDocURLString;
    }

    public void setMetalDocURLString(String metalDocURLString) {
        this.m_MetalDocURLString = metalDocURLString;
    }
}
