/*
 * Drives KnimeDataSetWizardPage in a real SWT shell on the example's sample workflow. It checks
 * the combo of reporting nodes, page completion and messages, and the DataSetDesign the page
 * finishes: query text, columns and parameters. One Display serves the whole class and is disposed
 * at the end; every open sets the static current workflow and builds the page in a new Shell on
 * that Display.
 */
package com.talbetia.oda.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talbetia.oda.driver.Connection;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.datatools.connectivity.oda.design.ColumnDefinition;
import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.datatools.connectivity.oda.design.DesignFactory;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data set page in a real SWT shell, on the example's sample workflow.
 */
public class KnimeDataSetWizardPageTest {

    /**
     * Resolved once against the working directory, so toURI yields an absolute URI.
     */
    private static final File SAMPLE = new File("../example/workflow").getAbsoluteFile();

    private static Display s_display;

    @BeforeClass
    public static void createDisplay() {
        s_display = new Display();
    }

    @AfterClass
    public static void disposeDisplay() {
        s_display.dispose();
    }

    /**
     * The design carries a data source design and the query text; null text means no node has been
     * chosen. The design is set before createControl, so the controls are built from it.
     */
    private static KnimeDataSetWizardPage open(final File workflow, final String queryText) {
        Connection.setCurrentWorkflow(workflow.toURI());
        final DataSetDesign design = DesignFactory.eINSTANCE.createDataSetDesign();
        design.setDataSourceDesign(DesignFactory.eINSTANCE.createDataSourceDesign());
        design.setQueryText(queryText);
        final KnimeDataSetWizardPage page = new KnimeDataSetWizardPage("Select Node");
        page.setInitializationDesign(design);
        page.createControl(new Shell(s_display));
        return page;
    }

    /** @return the first control of the given class in the tree under c */
    private static <T extends Control> T find(final Control c, final Class<T> type) {
        // Searches depth first: a matching control wins before its children, and null comes back
        // when nothing in the tree matches.
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Composite) {
            for (Control child : ((Composite)c).getChildren()) {
                final T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void definesADataSetOnTheChosenNode() {
        final KnimeDataSetWizardPage page = open(SAMPLE, null);
        final Combo combo = find(page.getControl(), Combo.class);
        // Index 0 is node 2, labelled "Sales"; index 1 is node 3, whose label ends in its node ID.
        assertArrayEquals(new String[] {"Sales", "Reporting Data Set 0:3"}, combo.getItems());
        // With no node chosen, the page is incomplete, finishing gives no query text, and the
        // message is an error.
        assertFalse(page.isPageComplete());
        assertNull(page.finishDataSetDesign().getQueryText());
        assertEquals(IMessageProvider.ERROR, page.getMessageType());

        combo.select(0);
        // A programmatic select sends no event in SWT, so the Selection listener is fired by hand.
        combo.notifyListeners(SWT.Selection, new Event());
        assertTrue(page.isPageComplete());
        // free text in the combo is no node: the chosen one stays
        combo.setText("Sales?");
        combo.notifyListeners(SWT.DefaultSelection, new Event());
        assertTrue(page.isPageComplete());
        final DataSetDesign design = page.finishDataSetDesign();
        assertEquals("2", design.getQueryText());
        final StringBuilder columns = new StringBuilder();
        for (ColumnDefinition c : design.getPrimaryResultSet().getResultSetColumns().getResultColumnDefinitions()) {
            columns.append(c.getAttributes().getName()).append(':').append(c.getAttributes().getNativeDataTypeCode())
                    .append(' ');
        }
        // The native codes are java.sql.Types values: 12 VARCHAR, 4 INTEGER, 8 DOUBLE and 2004
        // BLOB, the same types QueryTest reads from the metadata.
        assertEquals("Row ID:12 product:12 units:4 price:8 chart:2004 ", columns.toString());
        // The design defines no parameters, so the parameter list is null.
        assertNull(design.getParameters());
    }

    @Test
    public void reopensADesignOnItsNodeAndTellsWhatIsWrong() throws Exception {
        KnimeDataSetWizardPage page = open(SAMPLE, "3");
        // Reopening on "3" selects the second entry, and the page is complete at once.
        assertEquals(1, find(page.getControl(), Combo.class).getSelectionIndex());
        assertTrue(page.isPageComplete());

        // "9" names no node, so nothing is selected and the page stays incomplete.
        page = open(SAMPLE, "9");
        assertEquals(-1, find(page.getControl(), Combo.class).getSelectionIndex());
        assertFalse(page.isPageComplete());

        page = open(SAMPLE, "abc");
        assertTrue(page.getMessage(), page.getMessage().endsWith("Query must consist of node index only!"));

        // An empty directory cannot load, so the page shows the error in a Label and builds no
        // combo.
        page = open(Files.createTempDirectory("empty").toFile(), null);
        final String error = find(page.getControl(), Label.class).getText();
        assertTrue(error, error.startsWith("Unable to load workflow! Error while loading workflow!"));
    }
}
