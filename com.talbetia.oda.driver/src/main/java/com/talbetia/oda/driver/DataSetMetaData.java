/*
 * Reports fixed capabilities of the workflow data source to the ODA framework. Every method
 * returns a constant, except getConnection, which returns the Connection given at construction,
 * and getDataSourceProductVersion, which builds its string from the major and minor version
 * methods. Connection.getMetaData creates a new instance on each call, so instances share nothing
 * beyond that connection reference.
 */
package com.talbetia.oda.driver;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * This class is the Meta data for a KNIME workflow.
 * For the moment everything is returning default values.
 * 
 * 
 */
public class DataSetMetaData implements IDataSetMetaData {

    /**
     * Set once by the constructor and never changed; it is neither opened nor checked here.
     */
    private final Connection m_conn;

    /**
     * 
     * @param conn the connection this meta data belongs to
     */
    public DataSetMetaData(final Connection conn) {
        m_conn = conn;
    }
    
    
    /**
     * 
     * {@inheritDoc}
     */
    public IConnection getConnection() throws OdaException {
        // Returns the same Connection object that was passed in, so callers can reach its workflow
        // through it.
        return m_conn;
    }

    /**
     * {@inheritDoc}.
     */
    public int getDataSourceMajorVersion() throws OdaException {
        return 1;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public int getDataSourceMinorVersion() throws OdaException {
        return 0;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public IResultSet getDataSourceObjects(final String catalog,
            final String schema, final String object, final String version)
            throws OdaException {
        // Object browsing is refused with an unchecked exception rather than an OdaException, so
        // callers that catch only OdaException will not intercept it.
        throw new UnsupportedOperationException("getDataSourceObjects in "
                + this.getClass().getName() + " is not supported");
    }

    /**
     * 
     * {@inheritDoc}
     */
    public String getDataSourceProductName() throws OdaException {
        return "KNIME Workflow";
    }

    /**
     * 
     * {@inheritDoc}
     */
    public String getDataSourceProductVersion() throws OdaException {
        // Combines the two version methods, so major 1 and minor 0 yield "1.0"; changing either
        // method changes this string as well.
        return Integer.toString(getDataSourceMajorVersion()) + "."
                + Integer.toString(getDataSourceMinorVersion());
    }

   
    /**
     * 
     * {@inheritDoc}
     */
    public int getSQLStateType() throws OdaException {
        return IDataSetMetaData.sqlStateXOpen;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public int getSortMode() {
        // Declares that no sort order is guaranteed for the rows returned.
        return IDataSetMetaData.sortModeNone;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public boolean supportsInParameters() throws OdaException {
        // Input parameters and named parameters are declared supported, while output parameters
        // are not.
        return true;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public boolean supportsMultipleOpenResults() throws OdaException {
        return false;
    }


    /**
     * 
     * {@inheritDoc}
     */
    public boolean supportsMultipleResultSets() throws OdaException {
        // Only one result set per query, and only one open at a time, is declared.
        return false;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public boolean supportsNamedParameters() throws OdaException {
        return true;
    }


    /**
     * 
     * {@inheritDoc}
     */
    public boolean supportsNamedResultSets() throws OdaException {
        return false;
    }


    /**
     * 
     * {@inheritDoc}
     */
    public boolean supportsOutParameters() throws OdaException {
        return false;
    }

}
