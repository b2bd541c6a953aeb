/*
 * Describes HTML documents in the repository, with the name "HTML", the extension "html" and a
 * text/html data flavor. Opening a document is handed to the external application that the MIME
 * manager maps to "html". No add action and no properties action are offered.
 */
package com.alvator.arch.html;

import com.alvator.arch.Elixir;
import com.alvator.arch.licence.LicenceUtil;
import com.alvator.arch.mime.IMIMEManager;
import com.alvator.arch.mime.MIMEEntry;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.IRepositoryActions;
import com.alvator.v2.repository.FileObject;

import java.awt.datatransfer.DataFlavor;

import javax.swing.Action;

/**
 * HTML document.
 *
 */
public class HTMLFileType extends FileType {
    /**
     * Built from the MIME type string, with no human-readable name.
     */
    public static final DataFlavor HTML_FLAVOR = new DataFlavor("text/html", null);

    /**
     * Constructor.
     */
    public HTMLFileType() {
        super("HTML", "html", Icons.HTML, HTML_FLAVOR);
    }

    @Override
    public String getMimeType() {
        return "text/html";
    }

    /**
     * Editing is allowed only when the licence is not read-only.
     */
    public static boolean isEditable() {
        return !LicenceUtil.isReadOnly();
    }

    @Override
    public Action getDefaultAction(final FileObject fo) {
        IMIMEManager mgr = Elixir.get(IMIMEManager.class);
        // Passing "html" as the file name looks up the mapping by extension. When there is no
        // mapping, there is no default action.
        MIMEEntry entry = mgr.getEntryForFilename("html");
        if (entry != null) {
            IRepositoryActions actions = Elixir.get(IRepositoryActions.class);
            return actions.getOpenExternalAction(fo, entry);
        } else {
            return null;
        }
    }

    @Override
    public Action getAddAction(FileObject parent) {
        // Returning null means HTML files cannot be created from a parent folder.
        return null;
    }

    @Override
    public Action[] getPopupActions(final FileObject file) {
        // Stays null, not an empty array, when there is no MIME entry for HTML, so callers must
        // handle both cases.
        Action[] ret = null;
        IMIMEManager mgr = Elixir.get(IMIMEManager.class);
        MIMEEntry entry = mgr.getEntryForFilename("html");
        if (entry != null) {
            IRepositoryActions actions = Elixir.get(IRepositoryActions.class);
            ret = new Action[] {
                    actions.getOpenExternalAction(file, entry)
            };
        }
        return ret;
    }

    @Override
    public Action getPropertiesAction(FileObject file) {
        return null;
    }
}
