/* Stand-in for the workflow platform's node container (the host program is not served): a node of a
 * workflow, with its model, settings, input and last output. */
package org.knime.core.node.workflow;

import java.util.Map;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.NodeModel;

/**
 * A node in a workflow.
 */
public class NodeContainer {

    private final NodeID m_id;

    private final String m_name;

    private final String m_label;

    final NodeModel m_model;

    final Map<String, String> m_settings;

    /** The index of the node whose first table feeds this one, or -1. */
    final int m_input;

    /** The tables of the last execution, null while not executed. */
    BufferedDataTable[] m_outputs;

    NodeContainer(final NodeID id, final String name, final String label, final NodeModel model,
            final Map<String, String> settings, final int input) {
        m_id = id;
        m_name = name;
        m_label = label;
        m_model = model;
        m_settings = settings;
        m_input = input;
    }

    /** @return the id */
    public NodeID getID() {
        return m_id;
    }

    /** @return the name and the id */
    public String getNameWithID() {
        return m_name + " " + m_id;
    }

    /** @return the label the user gave, else the name and the id */
    public String getDisplayLabel() {
        return m_label != null ? m_label : getNameWithID();
    }
}
