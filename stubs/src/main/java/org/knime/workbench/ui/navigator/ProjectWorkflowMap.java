/* Stand-in for the workflow platform's map of open workflows (the host program is not served). */
package org.knime.workbench.ui.navigator;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.knime.core.node.workflow.NodeContainer;
import org.knime.core.node.workflow.WorkflowManager;

/**
 * The workflows that are open, by the URI of their folder.
 */
public final class ProjectWorkflowMap {

    private static final Map<URI, WorkflowManager> WORKFLOWS = new HashMap<URI, WorkflowManager>();

    private ProjectWorkflowMap() {
    }

    /**
     * @param uri the URI of a workflow folder
     * @return the open workflow, or null
     */
    public static synchronized NodeContainer getWorkflow(final URI uri) {
        return WORKFLOWS.get(uri);
    }

    /**
     * @param uri the URI of the workflow folder
     * @param workflow the open workflow
     */
    public static synchronized void putWorkflow(final URI uri, final WorkflowManager workflow) {
        WORKFLOWS.put(uri, workflow);
    }
}
