package com.talbetia.oda.driver;

import java.awt.Component;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.eclipse.datatools.connectivity.oda.IBlob;
import org.eclipse.datatools.connectivity.oda.IClob;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;
import org.knime.core.data.DoubleValue;
import org.knime.core.data.IntValue;
import org.knime.core.data.container.CloseableRowIterator;
import org.knime.core.data.image.png.PNGImageValue;
import org.knime.core.data.renderer.DataValueRendererFamily;
import org.knime.core.node.BufferedDataTable;

/**
 * The result set implementation of the knime oda driver for birt.
 * <strong>Note:</strong> Since the default "row id" column is part of the
 * {@link BufferedDataTable} the column indices have offset of 2. Therefore the
 * column access needs to be adjusted.
 *
 */
public class ResultSet implements IResultSet {

    /**
     * The table whose rows are served. ODA column 1 is the row key, and ODA column n ≥ 2 reads
     * table column n - 2.
     */
    private final BufferedDataTable m_table;
    /**
     * A single forward pass opened in the constructor. It is null once exhausted or closed, after
     * which next() keeps returning false.
     */
    private CloseableRowIterator m_iterator;

    /**
     * The row the getters read. It is null until the first successful next() and stays on the last
     * row after the end is reached.
     */
    private DataRow m_currentRow;
    /**
     * Counts rows delivered by next(), so getRow() is 0 before the first row and 1 on the first
     * row.
     */
    private int m_currentRowNr;

    private Dimension m_imgSize;
    /**
     * Reflects only the most recent getter call that sets it. next() resets it to false.
     */
    private boolean m_wasNull = false;

    private final boolean m_exportImagesAsSVG;

    /**
     * @param table
     *            the data table which forms the result set
     * @param exportImagesAsSVG
     *            <code>true</code> if the cells with an associated renderer
     *            should be exported as SVG blobs, and <code>false</code> if
     *            these images should be exported as PNG blobs.
     */
    ResultSet(final BufferedDataTable table, final boolean exportImagesAsSVG) {
        m_table = table;
        // The iterator is opened here, so a result set is read once and cannot be rewound.
        m_iterator = m_table.iterator();
        m_exportImagesAsSVG = exportImagesAsSVG;
    }

    /**
     * Sets the output dimension for rendered images (e.g. from node view).
     *
     * @param imgSize
     *            the image size
     */
    public void setImgSize(final Dimension imgSize) {
        m_imgSize = imgSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws OdaException {
        if (m_iterator != null) {
            m_iterator.close();
        }
        // Nulling the field lets close() run twice and makes later next() calls return false
        // instead of touching a closed iterator.
        m_iterator = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int findColumn(final String colName) throws OdaException {
        int idx = m_table.getDataTableSpec().findColumnIndex(colName);
        // A negative index means no column has that name.
        if (idx < 0) {
            throw new OdaException("Column " + colName + " was not found.");
        }

        // we add an offset of 2: ODA columns count from 1, and column 1 is the row id.
        return idx + 2;
    }

    /**
     * Since this implementation lacks support for real blobs it delivers a
     * {@link RenderedPNGBlob} or {@link RenderedSVGBlob} instead, which renders
     * the data representation of the cell as an image.
     */
    @Override
    public IBlob getBlob(final int colIdx) throws OdaException {
        final DataCell dc = m_currentRow.getCell(colIdx - 2);
        // Set even though a blob is still rendered for a missing cell, so callers must check
        // wasNull().
        m_wasNull = dc.isMissing();
        final DataColumnSpec colSpec = m_table.getSpec().getColumnSpec(
                colIdx - 2);
        final DataValueRendererFamily family =
                colSpec.getType().getRenderer(colSpec);
        // The component is obtained for every cell, including PNG cells that are passed on as
        // stored bytes below.
        final Component comp = family.getRendererComponent(dc);
        if (m_exportImagesAsSVG) {
            return new RenderedSVGBlob(comp, m_imgSize);
        } else {
            // PNG cells keep their stored image bytes rather than a re-rendered picture.
            if (dc instanceof PNGImageValue) {
                return new RenderedPNGBlob(
                        ((PNGImageValue)dc).getImageContent().getByteArray(),
                        m_imgSize);
            } else {
                return new RenderedPNGBlob(comp, m_imgSize);
            }
        }
    }

    /**
     * Since this implementation lacks support for real blobs it delivers a
     * {@link RenderedPNGBlob} or {@link RenderedSVGBlob} instead, which renders
     * the data representation of the cell as an image.
     */
    @Override
    public IBlob getBlob(final String colName) throws OdaException {
        return getBlob(findColumn(colName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getDouble(final int colIdx) throws OdaException {
        // The type check comes first so the cast below cannot fail on a present cell. For example,
        // ODA column 3 reads table column 1.
        if (!m_table.getDataTableSpec().getColumnSpec(colIdx - 2).getType()
                .isCompatible(DoubleValue.class)) {
            throw new OdaException("Column " + colIdx + "is not of type double!");
        }
        final DataCell cell = m_currentRow.getCell(colIdx - 2);
        // A missing cell is not a DoubleValue, so it must be handled before the cast. NaN is only
        // a placeholder, and wasNull() tells it apart.
        if (cell.isMissing()) {
            m_wasNull = true;
            return Double.NaN;
        }
        m_wasNull = false;
        return ((DoubleValue)cell).getDoubleValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getDouble(final String colName) throws OdaException {
        return getDouble(findColumn(colName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInt(final int colIdx) throws OdaException {
        if (!m_table.getDataTableSpec().getColumnSpec(colIdx - 2).getType()
                .isCompatible(IntValue.class)) {
            throw new OdaException("Column " + colIdx + "is not of type integer!");
        }
        final DataCell cell = m_currentRow.getCell(colIdx - 2);
        if (cell.isMissing()) {
            m_wasNull = true;
            // -1 can also be a real value, so only wasNull() distinguishes a missing cell.
            return -1;
        }
        m_wasNull = false;
        return ((IntValue)cell).getIntValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInt(final String colName) throws OdaException {
        return getInt(findColumn(colName));
    }

    /**
     * The string representation of the data is proposed by {@link DataCell}s
     * {@link DataCell#toString()}.
     */
    @Override
    public String getString(final int colIdx) throws OdaException {
        if (colIdx == 1) {
            // Column 1 is the row key, which every row has. m_wasNull is left unchanged here.
            return m_currentRow.getKey().getString();
        }
        final DataCell cell = m_currentRow.getCell(colIdx - 2);
        if (cell.isMissing()) {
            m_wasNull = true;
            return null;
        }
        m_wasNull = false;
        return cell.toString();
    }

    /**
     * The string representation of the data is proposed by {@link DataCell}s
     * {@link DataCell#toString()}.
     */
    @Override
    public String getString(final String colName) throws OdaException {
        return getString(findColumn(colName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IResultSetMetaData getMetaData() throws OdaException {
        return new ResultSetMetaData(m_table);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRow() throws OdaException {
        return m_currentRowNr;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean next() throws OdaException {
        // no iterator available, cannot iterate through result set.
        if (m_iterator == null) {
            return false;
        }
        if (!m_iterator.hasNext()) {
            // close the iterator once the end is reached.
            m_iterator.close();
            m_iterator = null;
            return false;
        }
        m_currentRow = m_iterator.next();
        m_currentRowNr++;
        // A new row starts with no getter called yet.
        m_wasNull = false;
        return true;
    }

    /**
     * @see IResultSet#setMaxRows(int) will be ignored.
     */
    @Override
    public void setMaxRows(final int maxRows) throws OdaException {
        // not supported.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean wasNull() throws OdaException {
        return m_wasNull;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getBoolean(final int colIdx) throws OdaException {
        // The unsupported getters throw an unchecked exception rather than OdaException, so
        // callers catching only OdaException will not see it.
        throw new UnsupportedOperationException("Boolean is an unsupported type!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getBoolean(final String colName) throws OdaException {
        return getBoolean(findColumn(colName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IClob getClob(final int colIdx) throws OdaException {
        throw new UnsupportedOperationException("Clob is an unsupported type!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IClob getClob(final String colName) throws OdaException {
        return getClob(findColumn(colName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDate(final int colIdx) throws OdaException {
        throw new UnsupportedOperationException("Date is an unsupported type!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDate(final String colName) throws OdaException {
        return getDate(findColumn(colName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Time getTime(final int colIdx) throws OdaException {
        throw new UnsupportedOperationException("Time is an unsupported type!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Time getTime(final String colName) throws OdaException {
        return getTime(findColumn(colName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Timestamp getTimestamp(final int colIdx) throws OdaException {
        throw new UnsupportedOperationException(
                "Timestamp is an unsupported type!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Timestamp getTimestamp(final String colName) throws OdaException {
        return getTimestamp(findColumn(colName));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BigDecimal getBigDecimal(final int colIdx) throws OdaException {
        throw new UnsupportedOperationException(
                "Big Decimal is an unsupported type!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BigDecimal getBigDecimal(final String colName) throws OdaException {
        return getBigDecimal(findColumn(colName));
    }

    /**
     * The object representation is the {@link DataCell} itself, or
     * <code>null</code> if the cell is missing.
     *
     * @see DataCell
     */
    @Override
    public Object getObject(final int colIdx) throws OdaException {
        final DataCell cell = m_currentRow.getCell(colIdx - 2);
        if (cell.isMissing()) {
            m_wasNull = true;
            return null;
        }
        m_wasNull = false;
        // The cell itself is returned, not a converted Java value.
        return cell;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getObject(final String colName) throws OdaException {
        return getObject(findColumn(colName));
    }
}
