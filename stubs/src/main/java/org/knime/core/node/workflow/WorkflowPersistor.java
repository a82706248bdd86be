/* Stand-in for the workflow platform's load results (the host program is not served). */
package org.knime.core.node.workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the results of loading a workflow.
 */
public interface WorkflowPersistor {

    /**
     * A message of a load, with the messages of its parts.
     */
    class LoadResultEntry {

        private final String m_message;

        private final boolean m_error;

        private final List<LoadResultEntry> m_children = new ArrayList<LoadResultEntry>();

        /**
         * @param message the message
         * @param error <code>true</code> if it tells of an error
         */
        public LoadResultEntry(final String message, final boolean error) {
            m_message = message;
            m_error = error;
        }

        /** @return <code>true</code> if this entry or one of its parts tells of an error */
        public boolean hasErrors() {
            boolean errors = m_error;
            for (LoadResultEntry c : m_children) {
                errors |= c.hasErrors();
            }
            return errors;
        }

        /** @return the message */
        public String getMessage() {
            return m_message;
        }

        /** @return the entries of the parts */
        public LoadResultEntry[] getChildren() {
            return m_children.toArray(new LoadResultEntry[0]);
        }

        /** @param child the entry of a part */
        public void addChild(final LoadResultEntry child) {
            m_children.add(child);
        }
    }

    /**
     * The result of loading a workflow.
     */
    final class WorkflowLoadResult extends LoadResultEntry {

        private final WorkflowManager m_manager;

        /**
         * @param message the message
         * @param manager the loaded workflow
         */
        public WorkflowLoadResult(final String message, final WorkflowManager manager) {
            super(message, false);
            m_manager = manager;
        }

        /** @return the loaded workflow */
        public WorkflowManager getWorkflowManager() {
            return m_manager;
        }

        /** @return <code>true</code> if errors must be shown, which they must when there are any */
        public boolean getGUIMustReportDataLoadErrors() {
            return hasErrors();
        }
    }
}
