/* Stand-in for the workflow platform's load helper (the host program is not served); like the
 * context it is handed, it keeps nothing. */
package org.knime.core.node.workflow;

/**
 * Tells a load where the workflow lies.
 */
public class WorkflowLoadHelper {

    /** @param context where the workflow lies */
    public WorkflowLoadHelper(final WorkflowContext context) {
    }
}
