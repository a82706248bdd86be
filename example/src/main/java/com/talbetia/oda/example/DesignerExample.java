/*
 * Sets the workflow folder for the driver's connection, then builds a new report module holding a
 * driver data source and a data set handle. It opens a wizard dialog with the driver's data set
 * page, started from a DataSetDesign tied to that source. When the user finishes, the page fills
 * that same design object. The wizard then prints its query text, its result columns with native
 * type codes, its parameters, and whether the module's source and set are recognised as the
 * driver's.
 */
package com.talbetia.oda.example;

import com.ibm.icu.util.ULocale;
import com.talbetia.oda.driver.Connection;
import com.talbetia.oda.driver.KnimeOdaConstants;
import com.talbetia.oda.ui.KnimeDataSetWizardPage;
import com.talbetia.oda.ui.util.KnimeDataSourceUtil;

import java.io.File;

import org.eclipse.birt.report.designer.data.ui.util.Utility;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.datatools.connectivity.oda.design.ColumnDefinition;
import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.datatools.connectivity.oda.design.DataSourceDesign;
import org.eclipse.datatools.connectivity.oda.design.DesignFactory;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Does the designer's part of defining a data set: a new report module, a
 * new data source of the driver, and the data set page in a wizard dialog.
 * <p>
 * Arguments: workflow folder, then optionally the data set's query text.
 */
public final class DesignerExample {

    private DesignerExample() {
    }

    /**
     * @param args workflow folder [query text]
     * @throws Exception if the report module cannot be built
     */
    public static void main(final String[] args) throws Exception {
        // The folder is made absolute before its URI is taken, so a relative argument such as
        // workflow becomes a full file URI; a missing first argument ends the run with an index
        // exception.
        Connection.setCurrentWorkflow(new File(args[0]).getAbsoluteFile().toURI());
        final ReportDesignHandle module =
                new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.ENGLISH).createDesign();
        Utility.setReportModuleHandle(module);
        final ElementFactory factory = module.getElementFactory();
        final DataSourceDesign dataSource = KnimeDataSourceUtil.createKnimeDataSourceDesign(factory, "Workflow");
        final OdaDataSetHandle dataSetHandle = factory.newOdaDataSet("Data Set", KnimeOdaConstants.DATA_SET_ID);
        module.getDataSets().add(dataSetHandle);

        // The design the page starts from is a design-model object, apart from the module's
        // handle, and is linked to the driver's source through setDataSourceDesign.
        final DataSetDesign dataSet = DesignFactory.eINSTANCE.createDataSetDesign();
        dataSet.setName("Data Set");
        dataSet.setOdaExtensionDataSetId(KnimeOdaConstants.DATA_SET_ID);
        dataSet.setDataSourceDesign(dataSource);
        // Without a second argument the design carries no query text.
        if (args.length > 1) {
            dataSet.setQueryText(args[1]);
        }
        final KnimeDataSetWizardPage page = new KnimeDataSetWizardPage("Select Node");
        page.setInitializationDesign(dataSet);
        final Display display = new Display();
        final Wizard wizard = new Wizard() {
            @Override
            public boolean performFinish() {
                // finishDataSetDesign hands the initialization design to the page's
                // collectDataSetDesign, so this is the object built above, filled in.
                final DataSetDesign design = page.finishDataSetDesign();
                System.out.println("Query text: " + design.getQueryText());
                // No primary result set means there are no columns to print.
                if (design.getPrimaryResultSet() != null) {
                    for (ColumnDefinition c : design.getPrimaryResultSet().getResultSetColumns()
                            .getResultColumnDefinitions()) {
                        System.out.println("Column: " + c.getAttributes().getName() + " "
                                + c.getAttributes().getNativeDataTypeCode());
                    }
                }
                System.out.println("Parameters: " + design.getParameters());
                System.out.println("Data source is a KNIME data source: "
                        + KnimeDataSourceUtil.isKnimeDataSource(module.getDataSources().get(0)));
                System.out.println("Data set is a KNIME data set: "
                        + KnimeDataSourceUtil.isKnimeDataSet(dataSetHandle));
                return true;
            }
        };
        wizard.addPage(page);
        // open blocks until the dialog closes, so the display is disposed only afterwards.
        new WizardDialog(new Shell(display), wizard).open();
        display.dispose();
    }
}
