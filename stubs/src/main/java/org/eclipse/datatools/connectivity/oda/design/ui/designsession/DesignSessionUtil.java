/* Stand-in for DTP's ODA design session helpers (the designer's UI is not served): converts runtime
 * metadata into design elements with the served DesignFactory. */
package org.eclipse.datatools.connectivity.oda.design.ui.designsession;

import java.net.URI;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.design.ColumnDefinition;
import org.eclipse.datatools.connectivity.oda.design.DataElementAttributes;
import org.eclipse.datatools.connectivity.oda.design.DataSetParameters;
import org.eclipse.datatools.connectivity.oda.design.DataSourceDesign;
import org.eclipse.datatools.connectivity.oda.design.DesignFactory;
import org.eclipse.datatools.connectivity.oda.design.DesignSessionRequest;
import org.eclipse.datatools.connectivity.oda.design.ParameterDefinition;
import org.eclipse.datatools.connectivity.oda.design.ParameterMode;
import org.eclipse.datatools.connectivity.oda.design.ResourceIdentifiers;
import org.eclipse.datatools.connectivity.oda.design.ResultSetColumns;
import org.eclipse.datatools.connectivity.oda.design.util.DesignUtil;

/**
 * Static helpers of an ODA design session.
 */
public final class DesignSessionUtil {

    private static final DesignFactory FACTORY = DesignFactory.eINSTANCE;

    private DesignSessionUtil() {
    }

    /**
     * @param design a data source design
     * @return its connection properties
     */
    public static Properties getEffectiveDataSourceProperties(final DataSourceDesign design) {
        return DesignUtil.convertDataSourceProperties(design);
    }

    /**
     * @param md result set metadata of a query
     * @return a column definition a column, in order
     * @throws OdaException if the metadata can't be read
     */
    public static ResultSetColumns toResultSetColumnsDesign(final IResultSetMetaData md) throws OdaException {
        final ResultSetColumns columns = FACTORY.createResultSetColumns();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            final ColumnDefinition column = FACTORY.createColumnDefinition();
            column.setAttributes(attributes(md.getColumnName(i), i, md.getColumnType(i)));
            columns.getResultColumnDefinitions().add(column);
        }
        return columns;
    }

    /**
     * @param md parameter metadata of a query
     * @param mode the mode of every parameter
     * @return a parameter definition a parameter, or null if there are none
     * @throws OdaException if the metadata can't be read
     */
    public static DataSetParameters toDataSetParametersDesign(final IParameterMetaData md,
            final ParameterMode mode) throws OdaException {
        if (md == null || md.getParameterCount() == 0) {
            return null;
        }
        final DataSetParameters params = FACTORY.createDataSetParameters();
        for (int i = 1; i <= md.getParameterCount(); i++) {
            final ParameterDefinition param = FACTORY.createParameterDefinition();
            param.setAttributes(attributes(md.getParameterName(i), i, md.getParameterType(i)));
            param.setInOutMode(mode);
            params.getParameterDefinitions().add(param);
        }
        return params;
    }

    private static DataElementAttributes attributes(final String name, final int position, final int type) {
        final DataElementAttributes attrs = FACTORY.createDataElementAttributes();
        attrs.setName(name);
        attrs.setPosition(position);
        attrs.setNativeDataTypeCode(type);
        return attrs;
    }

    /**
     * @param mode a mode of {@link IParameterMetaData}
     * @return the design's mode
     */
    public static ParameterMode toParameterModeDesign(final int mode) {
        switch (mode) {
            case IParameterMetaData.parameterModeIn:
                return ParameterMode.IN_LITERAL;
            case IParameterMetaData.parameterModeInOut:
                return ParameterMode.IN_OUT_LITERAL;
            case IParameterMetaData.parameterModeOut:
                return ParameterMode.OUT_LITERAL;
            default:
                return null;
        }
    }

    /**
     * @param odaDataSourceId the data source extension id
     * @param dataSourceName the name
     * @param dataSourceDisplayName the display name
     * @param applResourceBaseURI the application's resource folder
     * @param designResourceBaseURI the report design's location
     * @return a request to design a new data source
     * @throws OdaException never here
     */
    public static DesignSessionRequest createNewDataSourceRequest(final String odaDataSourceId,
            final String dataSourceName, final String dataSourceDisplayName, final URI applResourceBaseURI,
            final URI designResourceBaseURI) throws OdaException {
        final DataSourceDesign design = FACTORY.createDataSourceDesign();
        design.setOdaExtensionId(odaDataSourceId);
        design.setName(dataSourceName);
        design.setDisplayName(dataSourceDisplayName);
        final ResourceIdentifiers ids = FACTORY.createResourceIdentifiers();
        ids.setApplResourceBaseURI(applResourceBaseURI);
        ids.setDesignResourceBaseURI(designResourceBaseURI);
        design.setHostResourceIdentifiers(ids);
        return FACTORY.createDesignSessionRequest(design);
    }
}
