package com.talbetia.oda.ui.util;

import com.talbetia.oda.driver.KnimeOdaConstants;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.birt.report.designer.data.ui.util.DTPUtil;
import org.eclipse.birt.report.designer.data.ui.util.Utility;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.design.DataSourceDesign;
import org.eclipse.datatools.connectivity.oda.design.DesignSessionRequest;
import org.eclipse.datatools.connectivity.oda.design.ui.designsession.DesignSessionUtil;

/**
 * Utility class with supporting methods to identify a KNIME data source / data set and create a design
 * request for new KNIME data sources.
 * 
 */
public final class KnimeDataSourceUtil {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private KnimeDataSourceUtil() {
	}

	/**
	 * Checks whether the given parameter is an ODA data source handle which is a KNIME data source.
	 * 
	 * @param o The object which might be a KNIME data source handle.
	 * @return <code>true</code> if <code>o</code> is a KNIME data source handle, <code>false</code> otherwise.
	 */
	public static boolean isKnimeDataSource(final Object o) {
		// Null fails the instanceof check, so it yields false.
		if (!(o instanceof OdaDataSourceHandle)) {
			return false;
		}

		OdaDataSourceHandle odaDS = (OdaDataSourceHandle) o;
		String extID = odaDS.getExtensionID();
		// The constant is on the left, so a null extension ID yields false.
		return KnimeOdaConstants.DATA_SOURCE_ID.equals(extID);
	}

	/**
	 * Checks whether the given parameter is an ODA data set handle which is a KNIME data set.
	 * 
	 * @param o The object which might be a data set.
	 * @return <code>true</code> if <code>o</code> is a KNIME data set handle, <code>false</code> otherwise.
	 */
	public static boolean isKnimeDataSet(final Object o) {
		if (!(o instanceof OdaDataSetHandle)) {
			return false;
		}

		OdaDataSetHandle dsHdl = (OdaDataSetHandle) o;
		String extID = dsHdl.getExtensionID();
		// Data sets use a different extension ID from data sources.
		return KnimeOdaConstants.DATA_SET_ID.equals(extID);
	}

	/**
	 * Adds a new KNIME data source to the report module and creates a {@link DataSourceDesign} for it.
	 * 
	 * @return The data source design of a new data source design session request.
	 */
	public static final DataSourceDesign createKnimeDataSourceDesign(final ElementFactory factory,
			String dataSourceName) throws URISyntaxException, OdaException, SemanticException {

		// The given name serves as both the element ID and the display name.
		DataSourceHandle dataSourceHandle =
				factory.newOdaDataSource(dataSourceName, KnimeOdaConstants.DATA_SOURCE_ID);
		dataSourceHandle.setDisplayName(dataSourceName);
		// The new source is added to the current report module before the session request is
		// built, so the module already holds it when the design is returned.
		SlotHandle slotHandle = Utility.getReportModuleHandle().getDataSources();
		slotHandle.add(dataSourceHandle);

		URI applURI = DTPUtil.getInstance().getBIRTResourcePath();
		URI designURI = DTPUtil.getInstance().getReportDesignPath();

		// The BIRT resource path and the report design path are passed along with the data source
		// ID.
		DesignSessionRequest request =
				DesignSessionUtil.createNewDataSourceRequest(KnimeOdaConstants.DATA_SOURCE_ID,
						dataSourceName, dataSourceName, applURI, designURI);

		return request.getDataSourceDesign();
	}

}
