package com.alvator.arch.mime;

import java.io.IOException;
import java.util.List;

/**
 * The known MIME types: their extensions, launch commands and properties.
 */
public interface IMIMEManager {
    public List<MIMEEntry> getEntries();

    public void setEntries(List<MIMEEntry> entries);

    /**
     * The entry whose extension the name ends with; null when none.
     */
    public MIMEEntry getEntryForFilename(String filenameOrExtension);

    public MIMEEntry getEntryForMIMEType(String mimeType);

    public void addEntry(MIMEEntry entry);

    public void removeEntry(String mimeType);

    public void save() throws IOException;

    public void load() throws IOException;
}
