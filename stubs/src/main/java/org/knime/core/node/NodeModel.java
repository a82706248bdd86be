/* Stand-in for the workflow platform's node model (the host program is not served): settings in, tables out. */
package org.knime.core.node;

import java.io.File;
import java.util.Map;

/**
 * The logic of a node in a workflow.
 */
public abstract class NodeModel {

    /**
     * Takes the node's settings, with the workflow variables already put in.
     *
     * @param settings the settings by key
     * @param workflowDir the folder of the workflow
     * @throws Exception if a setting is invalid
     */
    public abstract void loadValidatedSettingsFrom(Map<String, String> settings, File workflowDir)
            throws Exception;

    /**
     * Runs the node.
     *
     * @param inData the tables of the predecessors, empty for a source node
     * @param exec the monitor
     * @return the output tables
     * @throws Exception if it fails
     */
    public abstract BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionMonitor exec)
            throws Exception;

    /** Drops what the last execution produced. */
    public abstract void reset();
}
