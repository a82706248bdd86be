/*
 * Builds a fresh report design, has KnimeDataSourceUtil create the driver's data source in it, and
 * checks that each recognition method accepts only its own kind. The new source passes
 * isKnimeDataSource and a data set of the driver's set id passes isKnimeDataSet, while the crossed
 * pairs, a JDBC source and null are all rejected.
 */
package com.talbetia.oda.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.icu.util.ULocale;

import org.eclipse.birt.report.designer.data.ui.util.Utility;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.datatools.connectivity.oda.design.DataSourceDesign;
import org.junit.Test;

/**
 * Recognising and creating the driver's data sources in a report module.
 */
public class KnimeDataSourceUtilTest {

    @Test
    public void createsAndRecognisesKnimeDataSourcesAndSets() throws Exception {
        final ReportDesignHandle module =
                new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.ENGLISH).createDesign();
        // Made the designer's current module first, so anything that reads
        // Utility.getReportModuleHandle, as DTPUtil does, gets this design rather than null.
        Utility.setReportModuleHandle(module);
        final ElementFactory factory = module.getElementFactory();
        final DataSourceDesign design = KnimeDataSourceUtil.createKnimeDataSourceDesign(factory, "Workflow");
        assertEquals("com.talbetia.oda.data.source", design.getOdaExtensionId());
        assertEquals("Workflow", design.getName());
        // The util must also add a data source handle to the module, not only return the design.
        assertEquals(1, module.getDataSources().getCount());

        final Object dataSource = module.getDataSources().get(0);
        final Object dataSet = factory.newOdaDataSet("Data Set", "com.talbetia.oda.data.set");
        assertTrue(KnimeDataSourceUtil.isKnimeDataSource(dataSource));
        assertTrue(KnimeDataSourceUtil.isKnimeDataSet(dataSet));
        assertFalse(KnimeDataSourceUtil.isKnimeDataSource(dataSet));
        assertFalse(KnimeDataSourceUtil.isKnimeDataSet(dataSource));
        assertFalse(KnimeDataSourceUtil.isKnimeDataSource(
                factory.newOdaDataSource("Other", "org.eclipse.birt.report.data.oda.jdbc")));
        // Null must give false, not an exception.
        assertFalse(KnimeDataSourceUtil.isKnimeDataSet(null));
    }
}
