package com.talbetia.oda.driver;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.LogConfiguration;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.knime.core.node.NodeLogger;

/**
 * This is the KNIME driver. It is called when a connection needs to be created.
 *
 */
public class Driver implements IDriver {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(Driver.class);
    
    /**
     * Creates a new driver.
     */
    public Driver() {
        LOGGER.debug("KNIME workflow Driver created...!");
    }

    /** 
     * The dataSourceName is actually not supported/needed!
     * 
     * {@inheritDoc}
     */
    public  IConnection getConnection(final String dataSourceName)
        throws OdaException {
        return new Connection();
    }

    /**
     * {@inheritDoc}
     */
    public  int getMaxConnections() throws OdaException {
        // unlimited connections
        return Integer.MAX_VALUE;
    }

    /**
     * Does nothing.
     * {@inheritDoc}
     */
    public  void setAppContext(final Object context) throws OdaException {
        
    }

    /** 
     * Does nothing.
     * {@inheritDoc}
     */
    public void setLogConfiguration(final LogConfiguration config) 
        throws OdaException {
    }

}
