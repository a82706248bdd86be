/* Stand-in for the workflow platform's data table (the host program is not served): rows held in memory. */
package org.knime.core.node;

import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.container.CloseableRowIterator;

/**
 * A table of rows under a spec, as a node outputs it.
 */
public class BufferedDataTable {

    private final DataTableSpec m_spec;

    private final List<DataRow> m_rows;

    /**
     * @param spec the columns
     * @param rows the rows, in order
     */
    public BufferedDataTable(final DataTableSpec spec, final List<DataRow> rows) {
        m_spec = spec;
        m_rows = rows;
    }

    /** @return the columns */
    public DataTableSpec getDataTableSpec() {
        return m_spec;
    }

    /** @return the columns */
    public DataTableSpec getSpec() {
        return m_spec;
    }

    /** @return a new iterator over the rows */
    public CloseableRowIterator iterator() {
        return new CloseableRowIterator(m_rows.iterator());
    }
}
