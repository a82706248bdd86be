/* Stand-in for the workflow platform's row key (the host program is not served). */
package org.knime.core.data;

/**
 * The key of a table row.
 */
public final class RowKey {

    private final String m_key;

    /** @param key the key */
    public RowKey(final String key) {
        m_key = key;
    }

    /** @return the key */
    public String getString() {
        return m_key;
    }
}
