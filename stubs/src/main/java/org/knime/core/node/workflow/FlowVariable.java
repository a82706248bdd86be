/* Stand-in for the workflow platform's flow variable (the host program is not served). */
package org.knime.core.node.workflow;

/**
 * A named workflow variable of type string, integer or double.
 */
public final class FlowVariable {

    /** The types a variable can have. */
    public enum Type {
        /** A double. */
        DOUBLE,
        /** An int. */
        INTEGER,
        /** A string. */
        STRING
    }

    private final String m_name;

    private final Type m_type;

    private final Object m_value;

    private FlowVariable(final String name, final Type type, final Object value) {
        m_name = name;
        m_type = type;
        m_value = value;
    }

    /**
     * @param name the name
     * @param value the value
     */
    public FlowVariable(final String name, final String value) {
        this(name, Type.STRING, value);
    }

    /**
     * @param name the name
     * @param value the value
     */
    public FlowVariable(final String name, final double value) {
        this(name, Type.DOUBLE, value);
    }

    /**
     * @param name the name
     * @param value the value
     */
    public FlowVariable(final String name, final int value) {
        this(name, Type.INTEGER, value);
    }

    /** @return the name */
    public String getName() {
        return m_name;
    }

    /** @return the type */
    public Type getType() {
        return m_type;
    }

    /** @return the value of a string variable */
    public String getStringValue() {
        return (String)m_value;
    }

    /** @return the value of a double variable */
    public double getDoubleValue() {
        return (Double)m_value;
    }

    /** @return the value of an integer variable */
    public int getIntValue() {
        return (Integer)m_value;
    }

    /** @return the value as text, as it goes into a setting */
    public String getValueAsString() {
        return String.valueOf(m_value);
    }
}
