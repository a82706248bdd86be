/* Stand-in for the workflow platform's string cell (the host program is not served). */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/**
 * A cell holding a string.
 */
public final class StringCell extends DataCell {

    /** The type of these cells. */
    public static final DataType TYPE = DataType.getType(StringCell.class);

    private final String m_value;

    /** @param value the value */
    public StringCell(final String value) {
        m_value = value;
    }

    @Override
    public String toString() {
        return m_value;
    }
}
