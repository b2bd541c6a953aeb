/*
 * Builds file systems from an XML document and adds them to a repository. Each "filesystem"
 * element names a type for FileSystemFactory. Its child elements set bean properties on the new
 * file system once variables are replaced with system property values. "grant" children instead
 * become user grants, applied only after the file system is in the repository.
 */
package com.alvator.repository;

import com.alvator.arch.security.UserPrincipal;
import org.jdom2.Document;
import org.jdom2.Element;
import com.alvator.util.StringUtil;
import com.alvator.util.VariableSubstitution;
import org.apache.commons.beanutils.BeanMap;
import com.alvator.v2.repository.FileSystem;
import com.alvator.v2.repository.Repository;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class RepositoryUtil
    {
    /**
     * Load the repository with all the filesystems defined in the document.
     */
     public static void loadFileSystems(final Document doc,
                                        final Repository r)
         {
        m_Log.info("loading FileSystems");
        final var repository = doc.getRootElement();
        for (final Iterator<Element> fs_it = repository.getChildren("filesystem").iterator(); fs_it.hasNext();)
            {
            final var fse = fs_it.next();
            final var type = fse.getAttributeValue("type");
            // When the factory returns null, the element is skipped with no log line.
            final var fs = FileSystemFactory.newFileSystem(type);
            if (fs != null)
                {
                m_Log.info("FileSystem: " + type);
                final List<Principal> principals = new ArrayList<Principal>();
                final var map = new BeanMap(fs);
                for (final Iterator<Element> param_it = fse.getChildren().iterator(); param_it.hasNext();)
                    {
                    final var param = param_it.next();
                    final var name = param.getName();
                    // Grants are collected only for an ISecureRepository and only with a non-empty
                    // name attribute; for example, a grant named "*" is treated by
                    // SecureRepository as open to every subject.
                    if ("grant".equals(name))
                        {
                        if (r instanceof ISecureRepository)
                            {
                            String who = param.getAttributeValue("name");
                            if (StringUtil.notEmpty(who))
                                {
                                principals.add(new UserPrincipal(who));
                                }
                            }
                        }
                    else
                        {
                        String value = param.getText();
                        value = m_Substitution.substitute(value);

                        try
                            {
                            // BeanMap.put calls the setter named by the element and converts the
                            // text where it can. An unknown property or bad value throws, and that
                            // element is logged and skipped while the rest still apply.
                            map.put(name, value);
                            }
                        catch (final Throwable ex)
                            {
                            m_Log.warn("Can't initialize " + type + " with " + name + "=" + value);
                            }
                        }
                    }

                ((ERRepository)r).addFileSystem(fs);

                // Applied after the add because SecureRepository.addAccess ignores file systems
                // not yet in the repository.
                if (principals.size() > 0)
                    {
                    final var sr = (ISecureRepository)r;
                    for (final var p : principals)
                        {
                        sr.addAccess(fs, p);
                        }
                    }
                }
            }
        }

    private static final Logger   m_Log   = Logger.getLogger(RepositoryUtil.class);
    private static VariableSubstitution m_Substitution = new VariableSubstitution(new SystemCallback());

    /**
     * Resolves each variable to the system property of that name, or null when it is unset.
     */
    private static class SystemCallback implements VariableSubstitution.ICallback
        {
        @Override
        public String getValue(final String variable)
            {
            return System.getProperty(variable);
            }
        }
   }
