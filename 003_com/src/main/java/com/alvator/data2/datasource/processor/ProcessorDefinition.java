/*
 * Reads and writes the XML form of a processor data source. On load, the processor child's type
 * attribute picks a processor class from ProcessorRegistry, and the new processor then reads its
 * own settings from that same element. The parent named on the element is found through the
 * inherited getParent helper and set after the processor is attached. On save, the parent name and
 * the processor type are written, and the processor adds its own settings to the same element. An
 * empty or unregistered type produces a source with no processor.
 */
package com.alvator.data2.datasource.processor;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

import java.io.IOException;

public class ProcessorDefinition extends DataSourceDefinition {

    public ProcessorDefinition() {
        super();
    }

    @Override
    public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
        if ("datasource".equals(e.getName()) && NS_DATASOURCE.equals(e.getNamespace())) {
            String name = e.getAttributeValue("name");
            Element proc = e.getChild("processor", NS_DATASOURCE);
            if (proc == null) {
                throw(new DataException("Can't load processor element"));
            }
            ProcessorDataSource src = new ProcessorDataSource(name);
            try {
                // An IOException from the processor's loadFrom is rethrown as a DataException with
                // the cause kept.
                IProcessor p = getProcessor(proc);
                // p is null when the type is empty, unregistered or could not be instantiated; the
                // source is still built and returned without a processor.
                if (p != null) {
                    src.setProcessor(p);
                }
            } catch (IOException ex) {
                throw(new DataException("Error loading processor: " + ex, ex));
            }
            // Must come after setProcessor, because ProcessorDataSource hands the parent to the
            // processor, or keeps it itself if none is attached.
            IDataSource parentDS = getParent(dsm, proc);
            src.setParent(parentDS);
            return src;
        } else {
            throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
        }
    }

    @Override
    public Element setDataSource(IDataSource ds) throws DataException {
        if (ds instanceof ProcessorDataSource) {
            ProcessorDataSource src = (ProcessorDataSource) ds;
            Element datasource = defineDataSource(src);
            Element proc = new Element("processor", NS_DATASOURCE);
            // Needs a non-null parent; the source keeps the loaded one even without a processor.
            proc.setAttribute("parent", src.getParent().getName());
            IProcessor p = src.getProcessor();
            if (p != null) {
                // The type written must be the key the processor was registered under, so that
                // newProcessor can find it on the next load.
                proc.setAttribute("type", p.getType());
                // saveTo writes into the same element that carries the parent and type attributes,
                // matching loadFrom, which reads from that element.
                p.saveTo(proc);
            }
            datasource.addContent(proc);
            return datasource;
        } else {
            throw new IllegalArgumentException("Not a ProcessorDataSource");
        }
    }

    /**
     * Example: type="Trim" creates a TrimProcessor through the registry and lets it load from
     * proc; an empty or missing type returns null without consulting the registry.
     */
    private IProcessor getProcessor(Element proc) throws IOException {
        IProcessor p = null;
        String type = proc.getAttributeValue("type");
        if (StringUtil.notEmpty(type)) {
            p = ProcessorRegistry.newProcessor(type);
            if (p != null) {
                p.loadFrom(proc);
            }
        }
        return(p);
    }

}
