package com.talbetia.oda.driver;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.workflow.FlowVariable;
import org.knime.core.node.workflow.WorkflowContext;
import org.knime.core.node.workflow.WorkflowLoadHelper;
import org.knime.core.node.workflow.WorkflowManager;
import org.knime.core.node.workflow.WorkflowPersistor;
import org.knime.core.util.pathresolve.ResolverUtil;
import org.knime.workbench.explorer.filesystem.ExplorerFileSystem;
import org.knime.workbench.ui.navigator.ProjectWorkflowMap;

/**
 * Helper class covering all the stuff concerning connection to a KNIME
 * workflow.
 * 
 * This class is heavyweight -- use extreme care when creating a connection
 * delegate object...
 * 
 * 
 */
public class ConnectionDelegate {

    /** LOGGER. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(
            ConnectionDelegate.class);
    
    /** The manager of the workflow associated with this connection. */
    private WorkflowManager m_workflowManager;
    
    /** Boolean indicating if any different flow variable value was set
     * (otherwise no execution is performed).
     */
    private boolean m_reExecuteWorkflow;
    
    private Map<String, String> m_stringVariables;
    private Map<String, Double> m_doubleVariables;
    private Map<String, Integer> m_integerVariables;

    /**
     * Create and open (i.e. load) a new workflow connection.
     *
     * @param workflowURI the URI of the workflow to open, must not be
     *        <code>null</code> but may point to an unreadabble or invalid
     *        directory.
     * @throws Exception if the operation fails
     */
    public ConnectionDelegate(final URI workflowURI) throws Exception {
        LOGGER.debug("created new connection delegate (heavy-weight)...");
        try {
            
            WorkflowManager manager = 
                (WorkflowManager)ProjectWorkflowMap.getWorkflow(workflowURI);
            
            if (manager == null) {
                // the workflow is not in the map, load it
                manager = loadWorkflow(workflowURI);
            }
        
            if (manager != null) {
                m_workflowManager = manager;
            }
        } catch (Exception e) {
            throw (OdaException)new OdaException(e.getMessage()).initCause(e);
        }
        if (m_workflowManager == null) {
            throw new OdaException("Workflow must not be null for"
                    + workflowURI);
        }
        initializeWorkflowVariables();
    }

    /**
     * Creates a {@link ConnectionDelegate} object from a given workflow
     * manager.
     * 
     * @param manager pointing to a workflow
     */
    ConnectionDelegate(final WorkflowManager manager) {
        LOGGER.debug("creating new connection delegate from workflow " 
                + manager.getNameWithID());
        m_workflowManager = manager;
        initializeWorkflowVariables();
    }

    /**
     * Stores the current values of the double, integer and string workflow
     * variables.
     */
    private void initializeWorkflowVariables() {
        for (FlowVariable var : m_workflowManager.getWorkflowVariables()) {
            switch (var.getType()) {
                case DOUBLE :
                    initializeDoubleVariable(var);
                    break;
                case INTEGER:
                    initializeIntVariable(var);
                    break;
                case STRING:
                    initializeStringVariable(var);
                    break;
                default:
                    // do nothing;
            }
        }   
    }

    /**
     * Stores the value of the given double variable.
     * @param var the flow variable
     */
    private void initializeDoubleVariable(final FlowVariable var) {
        if (m_doubleVariables == null) {
            m_doubleVariables = new HashMap<String, Double>();
        }
        m_doubleVariables.put(var.getName(), var.getDoubleValue());        
    }
    
    /**
     * Stores the value of the given integer variable.
     * @param var the flow variable
     */
    private void initializeIntVariable(final FlowVariable var) {
        if (m_integerVariables == null) {
            m_integerVariables = new HashMap<String, Integer>();
        }
        m_integerVariables.put(var.getName(), var.getIntValue());        
    }
    
    /**
     * Stores the value of the given string variable.
     * @param var the flow variable
     */
    private void initializeStringVariable(final FlowVariable var) {
        if (m_stringVariables == null) {
            m_stringVariables = new HashMap<String, String>();
        }
        m_stringVariables.put(var.getName(), var.getStringValue());        
    }
    
    /**
     * Returns the workflow manager that backs this connection.
     * @return the workflow
     */
    public WorkflowManager getWorkflow() {
        return m_workflowManager;
    }
 
    /**
     * Sets the workflow variable with the given name to the given value. If
     * a flow variable value changes, the flag
     * {@link #m_reExecuteWorkflow} will be set to <code>true</code>.
     * @param name of the flow variable to set
     * @param value to set
     */
    public synchronized void setWorkflowVariableString(final String name,
            final String value) {
        
        if (m_stringVariables == null) {
            m_stringVariables = new HashMap<String, String>();
        }
        if (m_stringVariables.containsKey(name)
                && m_stringVariables.get(name).equals(value)) {
            return;
        }
        m_stringVariables.put(name, value);
        m_workflowManager.addWorkflowVariables(true, 
                new FlowVariable(name, value));
        m_reExecuteWorkflow = true;
    }    
    
    /**
     * Sets the workflow variable with the given name to the given value. If
     * a flow variable value changes, the flag
     * {@link #m_reExecuteWorkflow} will be set to <code>true</code>.
     * @param name of the flow variable to set
     * @param value to set
     */    
    public synchronized void setWorkflowVariableDouble(final String name,
            final double value) {
        if (m_doubleVariables == null) {
            m_doubleVariables = new HashMap<String, Double>();
        }
        if (m_doubleVariables.containsKey(name)
                && m_doubleVariables.get(name).equals(value)) {
            return;
        }
        m_doubleVariables.put(name, value);
        m_workflowManager.addWorkflowVariables(true, 
                new FlowVariable(name, value));
        m_reExecuteWorkflow = true;
    }
    
    /**
     * Sets the workflow variable with the given name to the given value. If
     * a flow variable value changes, the flag
     * {@link #m_reExecuteWorkflow} will be set to <code>true</code>.
     * @param name of the flow variable to set
     * @param value to set
     */
    public synchronized void setWorkflowVariableInt(final String name, 
            final int value) {
        if (m_integerVariables == null) {
            m_integerVariables = new HashMap<String, Integer>();
        }
        if (m_integerVariables.containsKey(name)
                && m_integerVariables.get(name).equals(value)) {
            return;
        }
        m_integerVariables.put(name, value);
        m_workflowManager.addWorkflowVariables(true, 
                new FlowVariable(name, value));   
        m_reExecuteWorkflow = true;
    }   
    
    /**
     * Executes the workflow only if a workflow variable value has changed or
     * the parameter <code>forceReExecution</code> is set to
     * <code>true</code>.
     * 
     * @param forceReExecution if <code>true</code>, the workflow has to be reexecuted
     */
    public synchronized void reExecuteWorkflow(final boolean forceReExecution) {
        if (forceReExecution || m_reExecuteWorkflow) {
            LOGGER.info("executing workflow...");
            m_workflowManager.resetAndConfigureAll();
            m_workflowManager.executeAllAndWaitUntilDone();
            m_reExecuteWorkflow = false;
        }
    }
    
    
    /**
     * Loads a single workflow saved on disk. The WorkflowManager with the
     * meta data there in could be retrieved using
     * {@link ProjectWorkflowMap#getWorkflow(java.net.URI)} using the URI of the
     * workflow dir as key.
     * 
     * This method loads a workflow saved on disk to memory. In case it was
     * already loaded, the workflow from the map is returned.
     * 
     * @param workflowURI the URI of the persisted workflow to load
     * @return the workflow manager
     * @throws IllegalArgumentException if the mount point root of the
     *             workflow cannot be determined
     * @throws IOException if the resource pointed to by 
     *            <strong>workflowURI</strong>
     *             could not be resolved
     * @throws RuntimeException if any other exception occurs while loading the
     *             workflow from disk
     */
    public static WorkflowManager loadWorkflow(final URI workflowURI) 
        throws IOException {
        // resolve if it is not a file
        File wfDir = ResolverUtil.resolveURItoLocalFile(workflowURI);

        //we first try to find the workflow in the local map
        WorkflowManager result =
            (WorkflowManager)ProjectWorkflowMap.getWorkflow(wfDir.toURI());

        if (result == null) {
            File mountPointRoot = null;
            try {
                mountPointRoot = ExplorerFileSystem.INSTANCE
                        .fromLocalFile(wfDir).getContentProvider()
                        .getFileStore("/").toLocalFile();
            } catch (CoreException ex) {
                throw new IllegalArgumentException(ex.getMessage(), ex);
            }
            
            WorkflowContext.Factory wfContextFactory =
                new WorkflowContext.Factory(wfDir);
            wfContextFactory.setMountpointRoot(mountPointRoot);
            wfContextFactory.setMountpointURI(workflowURI);
            WorkflowPersistor.WorkflowLoadResult loadResult;

             try {
                 loadResult = WorkflowManager.loadProject(wfDir, 
                         new ExecutionMonitor(), 
                         new WorkflowLoadHelper(wfContextFactory.createContext())
                 );
               } catch (Exception e) {
                  throw new RuntimeException(e);
               }
               if (loadResult.hasErrors() 
                       && loadResult.getGUIMustReportDataLoadErrors()) {
                // building own error message with only level 1 messages
                StringBuilder message = new StringBuilder();
                buildErrorMessage(loadResult, message, "");
                WorkflowManager wfm = loadResult.getWorkflowManager();
                if (wfm != null) {
                    wfm.getParent().removeNode(wfm.getID());
                }
                throw new RuntimeException("Error while trying to load "
                        + workflowURI + ": " + message);
               } else {
                 result = loadResult.getWorkflowManager();
                 ProjectWorkflowMap.putWorkflow(wfDir.toURI(), result);
               }
        }

        return result;
    }
    
    /**
     * Builds the error message for the dialog to inform the user about the
     * errors. It recursively appends the messages with tabs indention them by
     * hierarchy.
     * 
     * @param entry the entry
     * @param buf the buffer to append the messages
     * @param indent the identation, contains a leading tabs sign per recursion
     *            level
     */
    private static void buildErrorMessage(
            final WorkflowPersistor.LoadResultEntry entry, 
            final StringBuilder buf, final String indent) {
        String ret = indent;
        if (entry.hasErrors()) {
            buf.append(ret).append(entry.getMessage()).append('\n');
            ret += "\t";
        }
        for (WorkflowPersistor.LoadResultEntry child : entry.getChildren()) {
            buildErrorMessage(child, buf, ret);
        }
    }
    
    
    
}
