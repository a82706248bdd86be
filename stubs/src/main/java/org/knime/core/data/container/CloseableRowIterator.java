/* Stand-in for the workflow platform's row iterator (the host program is not served). */
package org.knime.core.data.container;

import java.util.Iterator;

import org.knime.core.data.DataRow;

/**
 * Iterates the rows of a table once; closing it ends the pass.
 */
public class CloseableRowIterator implements Iterator<DataRow> {

    private Iterator<DataRow> m_rows;

    /** @param rows the rows to iterate */
    public CloseableRowIterator(final Iterator<DataRow> rows) {
        m_rows = rows;
    }

    @Override
    public boolean hasNext() {
        return m_rows != null && m_rows.hasNext();
    }

    @Override
    public DataRow next() {
        return m_rows.next();
    }

    /** Ends the pass. */
    public void close() {
        m_rows = null;
    }
}
