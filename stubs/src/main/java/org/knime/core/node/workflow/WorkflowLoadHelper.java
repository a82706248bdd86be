/* Stand-in for the workflow platform's load helper (the host program is not served). */
package org.knime.core.node.workflow;

/**
 * Tells a load where the workflow lies.
 */
public class WorkflowLoadHelper {

    private final WorkflowContext m_context;

    /** @param context where the workflow lies */
    public WorkflowLoadHelper(final WorkflowContext context) {
        m_context = context;
    }
}
