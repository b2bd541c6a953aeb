package com.alvator.opc;

import org.jdom2.Namespace;

/**
 * The OOXML namespaces the parts are built and searched in.
 */
public final class Build
{
    /** Package relationships (the .rels parts). */
    public static final Namespace NS_R = Namespace.getNamespace(
        "http://schemas.openxmlformats.org/package/2006/relationships");

    /** Relationship references inside documents, as in r:id. */
    public static final Namespace NS_R2 = Namespace.getNamespace("r",
        "http://schemas.openxmlformats.org/officeDocument/2006/relationships");

    /** SpreadsheetML. */
    public static final Namespace NS_S = Namespace.getNamespace(
        "http://schemas.openxmlformats.org/spreadsheetml/2006/main");

    private Build()
    {
    }
}
