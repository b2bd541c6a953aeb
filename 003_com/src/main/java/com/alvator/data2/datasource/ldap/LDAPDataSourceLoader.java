/*
 * Holds string constants only: setting names for an LDAP data source, option lists for two of
 * those settings, and resource keys under a shared dotted prefix. Nothing here runs, so the values
 * matter only to code that compares or looks them up, and changing a string changes what such code
 * matches.
 */
package com.alvator.data2.datasource.ldap;

/**
 * Names and resource keys for LDAP data source settings.
 */

public class LDAPDataSourceLoader {


    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Attributes
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final String
            NAME             = "Name";
    public static final String
            TYPE             = "Type";
    public static final String
            DESCRIPTION      = "Description";
    public static final String
            DATASCHEMA       = "Dataschema";
    public static final String
            LOCATION         = "Location";
    public static final String
            PORT             = "Port";
    public static final String
            DN               = "DN";              // the base distinguished name (not dial number, that is).
    public static final String
            OBJECTCLASSES    = "ObjectClasses";
    public static final String
            FILTER           = "Filter";          // LDAP search filter

    public static final String
            TRACE            = "TraceLDAP";             // print debug stuff
    public static final String
            TIMEOUT          = "Timeout";
    public static final String
            ATTRIBUTES       = "Attributes";
    public static final String
            BATCHSIZE        = "Batchsize";
    public static final String
            NETSCAPEBUG      = "Netscape_Bug";
    public static final String
            AUTHENTICATE     = "Authenticate";    // enables Authentication
    public static final String
            AUTHORITATIVE    = "Security_Authoritative";
    /**
     * Choices for AUTHORITATIVE, kept as the strings true and false rather than booleans.
     */
    public static final String[]
            AUTHORITATIVES   = {"true", "false" };
    public static final String
            SECURITY_AUTHENTICATION = "Security_Authenticate";
    /**
     * Choices for SECURITY_AUTHENTICATION; the first, "none", is the same literal that
     * LDAPDataSource uses as its default authentication type and checks before adding security
     * properties.
     */
    public static final String[]
            SECURITY_AUTHENTICATIONS = {"none", "simple", "strong"};
    public static final String
            SECURITY_CREDENTIALS = "Security_Credentials";
    public static final String
            SECURITY_PRINCIPLE = "Security_Principle";
    public static final String
            SECURITY_PROTOCOL  = "Security_Protocol";


    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // resource keys
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public  static final String
            DS_LDAP_URL =  "elixir.report.ds.ldap.url";
    /**
     * These resource keys share one prefix and differ only in the last segment: url, base, filter,
     * batchsize, username and password.
     */
    public static final String
            DS_LDAP_BASE = "elixir.report.ds.ldap.base";
    public static final String
            DS_LDAP_FILTER =  "elixir.report.ds.ldap.filter";
    public static final String
            DS_LDAP_BATCHSIZE ="elixir.report.ds.ldap.batchsize";
    public static final String
            DS_LDAP_USERNAME = "elixir.report.ds.ldap.username";
    public static final String
            DS_LDAP_PASSWORD = "elixir.report.ds.ldap.password";

}
