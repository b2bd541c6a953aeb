/*
 * Saves and restores Google spreadsheet data store settings: the append flag as an attribute, and
 * the URLs, user, spreadsheet and worksheet names and password as namespaced child elements
 * through the BaseCodec helpers. The password is the only value transformed, stored as Base64 of
 * its UTF-8 bytes and decoded back to a string on load. The Keys constants name the node and store
 * properties on both sides, so the two methods stay in step.
 */
package com.alvator.data2.datasource.codec;

import com.alvator.arch.Base64;
import com.alvator.canvas.graph.Node;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.datasource.composite.DataStore;
import org.jdom2.Element;

import org.apache.log4j.Logger;

public class GoogleSpreadsheetCodec extends BaseCodec
{
    public static Logger Log = Logger.getLogger(GoogleSpreadsheetCodec.class);

    @Override
    public Element buildElement(Node go)
    {
        Element spreadsheet = new Element("google-spreadsheet", Data2Constants.NS_DATASOURCE);
            spreadsheet.setAttribute("append", notNull(go.getUserProperty(Keys.APPEND)));
            setText(spreadsheet, "spreadsheeturl", go.getUserProperty(Keys.SPREADSHEETURL));
            setText(spreadsheet, "documenturl", go.getUserProperty(Keys.SPREADSHEETDOCURL));
            setText(spreadsheet, "user", go.getUserProperty(Keys.USER));
            setText(spreadsheet, "spreadsheetname", go.getUserProperty(Keys.SPREADSHEET));
            setText(spreadsheet, "worksheetname", go.getUserProperty(Keys.WORKSHEET));
            // A null password makes getBytes throw; the exception is caught and logged, and no
            // password child is written.
            String pass = go.getUserProperty(Keys.PASSWORD);
            try
            {
                // For example, the password "ab" gives the bytes 0x61 0x62, which encode to
                // "YWI=".
                byte[] bytes = pass.getBytes("UTF8");
                setText(spreadsheet, "password", Base64.encode(bytes));
            }
            catch (Exception e)
            {
                Log.error("Unable to set password", e);
            }
        return spreadsheet;
    }

    @Override
    public DataStore buildDataStore(Element e)
    {
        DataStore store = new DataStore("Google Spreadsheet");
        Element gsheet = e.getChild("google-spreadsheet", Data2Constants.NS_DATASOURCE);
        if (gsheet != null)
        {
            store.setProperty(Keys.SPREADSHEETURL, getText(gsheet, "spreadsheeturl"));
            store.setProperty(Keys.SPREADSHEETDOCURL, getText(gsheet, "documenturl"));
            store.setProperty(Keys.USER, getText(gsheet, "user"));
            store.setProperty(Keys.SPREADSHEET, getText(gsheet, "spreadsheetname"));
            store.setProperty(Keys.WORKSHEET, getText(gsheet, "worksheetname"));
            store.setProperty(Keys.APPEND, gsheet.getAttributeValue("append"));
            // If reading or decoding the password throws, the error is logged and the password
            // property is not set, while the settings read above are kept.
            try
            {
                String base64Str = getText(gsheet, "password");
                byte[] bytes = Base64.decode(base64Str);
                store.setProperty(Keys.PASSWORD, new String(bytes, "UTF8"));
            }
            catch (Exception ex)
            {
                Log.error("Unable to get password", ex);
            }
        }
        return store;
    }

    /**
     * Property names shared by buildElement and buildDataStore; renaming one changes both which
     * node property is saved and which store property is restored.
     */
    public static class Keys
    {
        public static final String SPREADSHEETURL = "GoogleSpreadsheet_SpreadsheetUrl";
        public static final String SPREADSHEETDOCURL = "GoogleSpreadsheet_DocumentUrl";
        public static final String USER = "GoogleSpreadsheet_User";
        public static final String PASSWORD = "GoogleSpreadsheet_Password";
        public static final String SPREADSHEET = "GoogleSpreadsheet_SpreadsheetName";
        public static final String WORKSHEET = "GoogleSpreadsheet_WorksheetName";
        public static final String APPEND = "GoogleSpreadsheet_Append";
    }
}
