package com.talbetia.oda.driver;

import com.ibm.icu.util.ULocale;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.workflow.WorkflowManager;

/**
 * This {@link IConnection} class represent the connection to a KNIME workflow.
 * It is created by the {@link Driver}, it implements all the method needed for
 * KNIME.
 * <p>
 * Actual implementation of connection to a KNIME workflow is covered via
 * single {@link ConnectionDelegate} that is kept in a map mapping each workflow
 * directory to a its connection.
 * <p>
 * To use the methods <code>setWorkflowVariable</code>, a
 * connection to the workflow has to be available. If there is no connection
 * established, the method {@link #newQuery(String)} will call
 * {@link #open(Properties)}.
 * 
 * 
 */
public class Connection implements IConnection {

    /** LOGGER. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(
            Connection.class);

    /**
     * The key of the workflow manager given to a connection via an
     * application context ({@link #setAppContext(Object)}).
     * 
     */
    public static final String KNIME_WFM_APP_CONTEXT_IDENTIFIER = 
        "com.talbetia.oda.driver.knime_workflow";
    
    /** The application context set by {@link #setAppContext(Object)} method.
     * Is evaluated in the {@link #open(Properties)} method. 
     */
    private Map<Object, Object> m_appContext;

    /** This is a workflow set via 
     * {@link #setCurrentWorkflow(URI)}. It is used if for the open connection 
     * there is no other workflow defined. 
     * 
     */
    private static URI m_currentWorkflow;
    
    /**
     * Sets the current workflow that is used by the
     * {@link #open(Properties)} method if no other workflow is defined.
     * 
     * @param wf workflow to use
     */
    public static void setCurrentWorkflow(final URI wf) {
        m_currentWorkflow = preprocessURI(wf);
    }    

    /** Flag to force execution of the workflow. */
    private boolean m_forceReExecution = false;
    
    
    /** Map from the workflow directories to the connections to this workflow.
     *  The key is the workflow directory of a workflow on the server
     * - the value is the (heavyweight) connection to this workflow that will be
     * re-used for all queries to this data source.
     */
    private static final Map<URI, ConnectionDelegate> CONNECTION_POOL =
            new HashMap<URI, ConnectionDelegate>();
    
    
    /** Connection to the workflow, set when the connection is opened. */
    private ConnectionDelegate m_delegateConnection;

    
    /**
     * Removes the connection delegate of the given workflow from the cache.
     * 
     * @param workflowURI the workflow URI
     * @return <code>true</code> if a connection delegate was removed
     */
    public static synchronized boolean removeFromCache(final URI workflowURI) {
        URI uri = preprocessURI(workflowURI);
        ConnectionDelegate old = CONNECTION_POOL.remove(uri);
        if (old != null) {
            LOGGER.debug("Removing connection delegate for workflow URI \""
                    + workflowURI + "\" from map (new total size: "
                    + CONNECTION_POOL.size() + ")");
        }
        return old != null;
    }
    
    /** Makes sure the given URI has no trailing slash. */ 
    private static final URI preprocessURI(final URI uri) {
        if (uri == null) {
            return null;
        }
        String str = uri.toString();
        if (str.endsWith("/")) {
            return URI.create(str.substring(0, str.length() - 1));
        }
        return uri;
    }
    
    /**
     * Sets the flag that a Query to this datasource has to
     * make sure that as the dataset is executible, all inputs have to be
     * reexecuted - this basically sets {@link #m_forceReExecution} to the given
     * value.
     * 
     * @param force <code>true</code> if the workflow must be executed
     */
    public void forceReExecution(final boolean force) {
        m_forceReExecution = force;
    }

    
    /** 
     * {@inheritDoc}
     */
    @SuppressWarnings("PMD.NPathComplexity")
    @Override
    public void open(final Properties props) throws OdaException {
        URI fileURI = null;
        // look if a workflow manager is given by app context
        Object wfmInAppCtx = null;
        if (m_appContext != null) {
            wfmInAppCtx = m_appContext.get(
                    KNIME_WFM_APP_CONTEXT_IDENTIFIER);
        }
        // check if the workflow manager is set...
        if (!(wfmInAppCtx instanceof WorkflowManager)) {
            // no workflow manager -- continue with the workflow dir URI
            boolean ensureReExecution = false;
            // retrieve the correct URI from the registered URI resolvers
            for (final WorkflowURIResolver resolver :
                 WorkflowURIResolverManager.INSTANCE.getRegisteredURIResolvers()
                 ) {
                fileURI = resolver.resolve(m_appContext);
                if (fileURI != null) {
                    // found a resolver
                    ensureReExecution = resolver.ensureReExecution();
                    break;
                }
            }
                    
            if (ensureReExecution) {
                // remove the cached connection to force a reload
                removeFromCache(fileURI);
            }
            
            if (fileURI != null) {
                // found a resolver, create delegate connection for the given
                // workflow
                createConnectionDelegate(fileURI);
            } else {
                fileURI = Connection.m_currentWorkflow;
                if (fileURI != null) {
                    // set as delegate!
                    createConnectionDelegate(fileURI);
                } else {
                    // if the current workflow is also not set throw exception.
                    throw new OdaException("Cannot open connection! ");
                }
            }
        } else {
            // a workflow manager is given - has priority over a workflow dir
            m_delegateConnection =
                    new ConnectionDelegate((WorkflowManager)wfmInAppCtx);
        }        
    }

    /**
     * Creates a new {@link ConnectionDelegate} to a workflow that is referenced
     * by the given workflow dir. In case the connection already exists, it is
     * re-used.
     * 
     * @param fileURI the workflow URI this connection is connected to
     * @throws OdaException if the workflow dir does not exist or the workflow
     *         cannot be loaded
     *
     */
    private void createConnectionDelegate(final URI fileURI) 
        throws OdaException {
        URI uri = preprocessURI(fileURI);
        File file = new File(uri);
        if (!file.exists() || !file.canRead()) {
            String msg = "Workflow dir " + uri
                    + " does not exist! Cannot open connection";
            LOGGER.error(msg);
            throw new OdaException(msg);
        }
        try {
            // one load per workflow, also for concurrent connections
            synchronized (Connection.class) {
                ConnectionDelegate delegate = Connection.CONNECTION_POOL.get(uri);
                if (delegate == null) {
                    delegate = new ConnectionDelegate(uri);
                    Connection.CONNECTION_POOL.put(uri, delegate);
                    LOGGER.debug("Putting connection delegate for workflow URI \""
                            + uri + "\" into map "
                            + "(new total size: " + CONNECTION_POOL.size() + ")");
                }
                m_delegateConnection = delegate;
            }
        } catch (Exception e) {
            String msg  = "Error while loading workflow! " 
                + e.getMessage();
            LOGGER.error(msg, e);
            throw (OdaException)new OdaException(msg).initCause(e);
        }
    }
    
    /**
     * Returns the {@link WorkflowManager} from the 
     * {@link #m_delegateConnection}.
     * 
     * @return the workflow manager of the workflow this connection is working
     *         with - if connection was not established yet, tries to estabilish
     *         it
     * @throws OdaException if the connection cannot be established
     */
    public WorkflowManager getWorkflow() throws OdaException {
        if (m_delegateConnection == null 
                || m_delegateConnection.getWorkflow() == null) {
            try {
                open(null);
            } catch (OdaException e) {
                LOGGER.error(e.getMessage(), e);
                throw e;
            }
        }
        return m_delegateConnection.getWorkflow();
    }
    
    
    /**
     * Sets the workflow variable with the given name to the given value.
     * 
     * @param name of the workflow variable
     * @param value to set
     */
    public void setWorkflowVariableString(final String name,
            final String value) {
        m_delegateConnection.setWorkflowVariableString(name, value);
    }
    
    /**
     * Sets the workflow variable with the given name to the given value.
     * 
     * @param name of the workflow variable
     * @param value to set
     */
    public void setWorkflowVariableDouble(final String name,
            final double value) {
                m_delegateConnection.setWorkflowVariableDouble(name,
                        value);
    }
    
    /**
     * Sets the workflow variable with the given name to the given value.
     * 
     * @param name of the workflow variable
     * @param value to set
     */
    public void setWorkflowVariableInt(final String name,
            final int value) {
                m_delegateConnection.setWorkflowVariableInt(name,
                        value);
    }    
    
    /**
     * Creates new query!
     *  
     * {@inheritDoc}
     */
    public IQuery newQuery(final String queryText) throws OdaException {
        if (m_delegateConnection == null) {
            open(null);
        }
        return new Query(this);
    }

    

    /**
     * {@inheritDoc}
     */
    public IDataSetMetaData getMetaData(final String dataSetType) 
        throws OdaException {
        return new DataSetMetaData(this);
       
    }

    
    /** 
     * {@inheritDoc}
     */
    public void close() throws OdaException {
        // ignore, we keep the workflow open
    }
    
    /**
     * {@inheritDoc}
     */
    public int getMaxQueries() throws OdaException {
        // zero == infinite
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isOpen() throws OdaException {
        return (m_delegateConnection != null);
    }
    
    /**
     * Executes the workflow if needed. This method must be called by the 
     * {@link Query}.
     */
    public void execute() {
        m_delegateConnection.reExecuteWorkflow(m_forceReExecution);
    }

    /**
     * {@inheritDoc}
     */
    public void commit() throws OdaException {
        // no side-effect, do nothing
    }

    
    /**
     * {@inheritDoc}
     */
    public void rollback() throws OdaException {
        // no side-effect, do nothing
    }

    /** 
     * {@inheritDoc}
     */
    public void setAppContext(final Object context) throws OdaException {
        if (context instanceof Map<?, ?>) {
            m_appContext = (Map<Object, Object>) context;
        } 

    }
        

    /**
     * Does nothing.
     * {@inheritDoc}
     */
    public void setLocale(final ULocale locale) throws OdaException {
        // not in use
        
    }

}
