/*
 * Keeps pages in a list that subclasses fill through the protected field. The first entry is the
 * starting page, and pages are looked up by name. Finish is possible only when every page reports
 * complete, while the default performFinish and performCancel always accept. The finished flag
 * changes only through setFinished, which the caller sets after a successful finish.
 */
package com.alvator.ui.wizard;

import java.util.ArrayList;
import java.util.List;

import com.alvator.arch.IUINavigator;
import com.alvator.arch.UINavigatorPath;

/**
 * A wizard over a list of pages; the first page starts it.
 */
public class Wizard implements IWizard {
    protected List<IWizardPage> m_Pages = new ArrayList<IWizardPage>();
    protected IWizardContainer m_Container;
    protected String m_WindowTitle;
    private boolean m_Finished;

    public Wizard(String title) {
        m_WindowTitle = title;
    }

    public IWizardContainer getContainer() {
        return m_Container;
    }

    public void setContainer(IWizardContainer container) {
        m_Container = container;
    }

    public String getWindowTitle() {
        return m_WindowTitle;
    }

    /**
     * The page of that name, or null.
     */
    public IWizardPage getPage(String name) {
        for (IWizardPage page : m_Pages) {
            // Pages with a null name are skipped, and a duplicate name resolves to the earlier
            // page in the list.
            if (page.getName() != null && page.getName().equals(name)) {
                return page;
            }
        }
        return null;
    }

    public IWizardPage getStartingPage() {
        // An empty list gives null, and WizardDialog then shows no page.
        return m_Pages.isEmpty() ? null : m_Pages.get(0);
    }

    /**
     * True when every page is complete.
     */
    public boolean canFinish() {
        // An empty list gives true.
        for (IWizardPage page : m_Pages) {
            if (!page.isPageComplete()) {
                return false;
            }
        }
        return true;
    }

    public boolean performFinish() {
        return true;
    }

    public boolean performCancel() {
        return true;
    }

    public boolean isReadOnly() {
        return false;
    }

    public boolean isFinished() {
        return m_Finished;
    }

    public void setFinished(boolean finished) {
        m_Finished = finished;
    }

    /**
     * Disposes the pages.
     */
    public void dispose() {
        for (IWizardPage page : m_Pages) {
            page.dispose();
        }
    }

    public void showUINavigator(UINavigatorPath path) {
        // The path's first element names the page. The rest of the path is passed on only if more
        // elements remain and the page is an IUINavigator. An unknown name gives null, and nothing
        // happens.
        if (path.hasNext()) {
            IWizardPage page = getPage(path.next());
            if (page instanceof IUINavigator && path.hasNext()) {
                ((IUINavigator) page).showUINavigator(path);
            }
        }
    }
}
