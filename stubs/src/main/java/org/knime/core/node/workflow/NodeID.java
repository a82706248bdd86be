/* Stand-in for the workflow platform's node id (the host program is not served). */
package org.knime.core.node.workflow;

/**
 * The id of a node: its index in its workflow.
 */
public final class NodeID {

    private final int m_index;

    /** @param index the index */
    public NodeID(final int index) {
        m_index = index;
    }

    /** @return the index */
    public int getIndex() {
        return m_index;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof NodeID && ((NodeID)o).m_index == m_index;
    }

    @Override
    public int hashCode() {
        return m_index;
    }

    @Override
    public String toString() {
        return "0:" + m_index;
    }
}
