/*
 * Groups registered sub-factories behind a single "Add..." action for a file object.
 * buildFileActions runs every sub-factory into a scratch list and adds one AddFileAction only if
 * that list came back non-empty. buildAddFileActions returns the full list of sub-factory actions.
 * The "Add..." action issues a GET to the object's name with mode=add.
 */
package com.alvator.http;

import com.alvator.v2.repository.FileObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddActionFactory implements IFileActionFactory
{
    public void registerAddFactory(IFileActionFactory fac)
    {
        m_AddFactories.add(fac);
    }
    
    @Override
    public boolean hasFileActions(FileObject fo)
    {
        // This is true once any sub-factory is registered, whatever fo is, so a caller may still
        // get no action from buildFileActions.
        return (m_AddFactories.size() > 0);
    }

    @Override
    public void buildFileActions(FileObject fo, List<IFileAction> list)
    {
        // The collected actions are thrown away. Only whether there is at least one decides
        // whether the "Add..." entry appears.
        List<IFileAction> temp = new ArrayList<IFileAction>();
        buildAddFileActions(fo,temp);
        if ( temp.size() > 0 )
        {
            // A single "Add..." menu item stands in for the collected add actions.
            list.add(new AddFileAction(fo));
        }
    }

    public void buildAddFileActions(FileObject fo, List<IFileAction> list)
    {
        // Sub-factories run in registration order and append to the caller's list. A factory
        // registered twice contributes twice.
        for ( IFileActionFactory f : m_AddFactories )
            f.buildFileActions(fo,list);
    }

    private List<IFileActionFactory> m_AddFactories = new ArrayList<IFileActionFactory>();
    
    class AddFileAction implements IFileAction
    {
        private final FileObject m_FO;
        
        public AddFileAction(FileObject fo)
        {
            m_FO = fo;
        }

        @Override
        public String getActionMethod()
        {
            return "GET";
        }

        @Override
        public Map<String, String> getActionParameters()
        {
            Map<String,String> map = new HashMap<String,String>();
            // A new map is built on each call. A caller sees {mode=add} and can change it without
            // affecting later calls.
            map.put("mode", "add");
            return map;
        }

        @Override
        public String getActionURL()
        {
            // The URL is just the object's name, so it resolves relative to the page the action is
            // shown on.
            return m_FO.getName();
        }

        @Override
        public String getName()
        {
            return "Add...";
        }

        @Override
        public String getDescription()
        {
            return null;
        }

        @Override
        public String getImageURL()
        {
            return null;
        }
    }
}
