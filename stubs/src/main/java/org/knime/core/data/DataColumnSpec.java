/* Stand-in for the workflow platform's column spec (the host program is not served). */
package org.knime.core.data;

/**
 * Name and type of a table column.
 */
public class DataColumnSpec {

    private final String m_name;

    private final DataType m_type;

    /**
     * @param name the name
     * @param type the type
     */
    public DataColumnSpec(final String name, final DataType type) {
        m_name = name;
        m_type = type;
    }

    /** @return the name */
    public String getName() {
        return m_name;
    }

    /** @return the type */
    public DataType getType() {
        return m_type;
    }
}
