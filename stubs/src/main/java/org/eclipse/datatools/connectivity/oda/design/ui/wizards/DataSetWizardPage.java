/* Stand-in for DTP's ODA design UI data set page (the designer's UI is not served): a JFace wizard page
 * that hands its initialization design to the page and collects the finished one. */
package org.eclipse.datatools.connectivity.oda.design.ui.wizards;

import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of a data set wizard that an ODA driver's UI extends.
 */
public abstract class DataSetWizardPage extends WizardPage {

    private DataSetDesign m_initDesign;

    /** @param pageName the page name */
    public DataSetWizardPage(final String pageName) {
        super(pageName);
    }

    /**
     * @param pageName the page name
     * @param title the title
     * @param titleImage the title image
     */
    public DataSetWizardPage(final String pageName, final String title, final ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    /** @param parent where the page's controls go */
    public abstract void createPageCustomControl(Composite parent);

    @Override
    public void createControl(final Composite parent) {
        createPageCustomControl(parent);
    }

    /** @param design the data set design the page starts from */
    public void setInitializationDesign(final DataSetDesign design) {
        m_initDesign = design;
    }

    /** @return the data set design the page starts from */
    protected DataSetDesign getInitializationDesign() {
        return m_initDesign;
    }

    /**
     * @param design the design to fill
     * @return the filled design
     */
    protected abstract DataSetDesign collectDataSetDesign(DataSetDesign design);

    /** @return <code>true</code> if the user may leave the page */
    protected boolean canLeave() {
        return true;
    }

    /** @return the initialization design, filled by the page, as the designer takes it on finish */
    public DataSetDesign finishDataSetDesign() {
        return collectDataSetDesign(m_initDesign);
    }
}
