package com.talbetia.oda.driver;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.container.CloseableRowIterator;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.renderer.DataValueRendererFamily;
import org.knime.core.node.BufferedDataTable;

/**
 * The implementation of the {@link IResultSetMetaData} for the ODA driver of
 * KNIME. The offset of 2 here is due to the internal row id column in the
 * Buffered Data Table and the use of 1 based indexing in this interface.
 *
 */
public class ResultSetMetaData implements IResultSetMetaData {

    /**
     * The name of the row id column that is the first column in every Buffered
     * Data Table.
     */
    public static final String ROW_ID_COL_NAME = "Row ID";

    private final BufferedDataTable m_bdt;

    /**
     * Caches SQL type ids per table column, with the row key excluded. It is filled by the first
     * getColumnType call for an index above 1 and never refreshed.
     */
    private int[] m_columnTypes;

    /**
     * Lookup is by exact DataType equality. Types not listed fall back to inspecting a rendered
     * cell in getColumnType.
     */
    private static Map<DataType, Integer> type2IntMap =
            new HashMap<DataType, Integer>();
    static {
        type2IntMap.put(IntCell.TYPE, Types.INTEGER);
        type2IntMap.put(DoubleCell.TYPE, Types.DOUBLE);
        type2IntMap.put(StringCell.TYPE, Types.VARCHAR);
    }

    /**
     * Constructor for initializing the fields.
     *
     * @param bdt
     *            The buffered data table whose results are delivered by the
     *            ResultSet.
     */
    public ResultSetMetaData(final BufferedDataTable bdt) {
        m_bdt = bdt;
    }

    /**
     * @see IResultSetMetaData#getColumnCount()
     */
    @Override
    public int getColumnCount() throws OdaException {
        if (m_bdt == null) {
            return 0;
        }
        // Adds one column for the row key, which is reported at index 1.
        return m_bdt.getDataTableSpec().getNumColumns() + 1;
    }

    /**
     * The displayed length of the value is always proposed as to be
     * unrestricted.
     */
    @Override
    public int getColumnDisplayLength(final int colIdx) throws OdaException {
        // a negative value indicates an unrestricted display length
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColumnLabel(final int colIdx) throws OdaException {
        if (m_bdt == null) {
            return "";
        }
        if (colIdx == 1) {
            return ROW_ID_COL_NAME;
        }
        // For example, index 2 names table column 0.
        return m_bdt.getDataTableSpec().getColumnSpec(colIdx - 2).getName();
    }

    /**
     * Since the label and the name of a column coincide here the delivered
     * column name equals {@link #getColumnLabel(int)}.
     */
    @Override
    public String getColumnName(final int colIdx) throws OdaException {
        if (m_bdt == null) {
            return "";
        }
        return getColumnLabel(colIdx);
    }

    /**
     * The matching Java SQL type of the value is derived from the
     * {@link DataType} of the column or, if not mapped directly, from the
     * renderer of its first non-missing cell.
     */
    @Override
    public int getColumnType(final int colIdx) throws OdaException {
        if (m_bdt == null) {
            return Types.VARCHAR;
        }
        if (colIdx == 1) {
            return Types.VARCHAR;
        }
        if (m_columnTypes != null) {
            // Cached result, so the table is scanned at most once per instance.
            return m_columnTypes[colIdx - 2];
        }
        final DataTableSpec spec = m_bdt.getDataTableSpec();
        final int colCount = spec.getNumColumns();
        // will contain the type ids for the columns
        m_columnTypes = new int[colCount];
        // marks the columns whose type is already determined. Columns not
        // marked yet are determined by a rendered value (row-wise checks).
        // The assumption here is that only one row of the specific column
        // has to be checked.
        final boolean[] valids = new boolean[colCount];
        // Counts columns still undecided. The scan stops as soon as this reaches 0, so a table
        // with only mapped types is never iterated.
        int remaining = colCount;
        for (int i = 0; i < m_columnTypes.length; i++) {
            final DataColumnSpec colSpec = spec.getColumnSpec(i);
            final DataType type = colSpec.getType();
            final Integer result = type2IntMap.get(type);
            if (result != null) {
                m_columnTypes[i] = result;
                valids[i] = true;
                remaining--;
            }
        }
        CloseableRowIterator it = null;
        if (remaining > 0) {
            it = m_bdt.iterator();
        }
        // The order of the condition matters: when nothing remains, it is null and hasNext() must
        // not be reached.
        while (remaining > 0 && it.hasNext()) {
            final DataRow next = it.next();
            for (int i = 0; i < m_columnTypes.length; i++) {
                final DataCell c = next.getCell(i);
                // The first non-missing cell decides the column's type. Later rows are not checked
                // against it.
                if (!valids[i] && !c.isMissing()) {
                    final DataColumnSpec colSpec = spec.getColumnSpec(i);
                    final DataValueRendererFamily renderer =
                            colSpec.getType().getRenderer(colSpec);
                    final boolean isLabel =
                            renderer.getRendererComponent(c) instanceof JLabel;
                    // A renderer that shows a label is treated as text. Any other component is
                    // exported as an image blob.
                    m_columnTypes[i] = isLabel ? Types.VARCHAR : Types.BLOB;
                    valids[i] = true;
                    remaining--;
                }
            }
        }
        if (it != null) {
            // The iterator may still have rows left when all columns are decided early, so it is
            // closed here.
            it.close();
        }
        // if there where no value at all in the table
        // we return Types.VARCHAR.
        for (int i = 0; i < m_columnTypes.length; i++) {
            // Columns with only missing cells, or every unmapped column of an empty table, end up
            // as VARCHAR.
            if (!valids[i]) {
                m_columnTypes[i] = Types.VARCHAR;
            }
        }
        // types which are mapped to a value different to their inverse
        // mapping are handled here.
        switch (m_columnTypes[colIdx - 2]) {
            case Types.CLOB:
                return Types.CLOB;
            default:
                break;
        }
        return m_columnTypes[colIdx - 2];
    }

    /**
     * The name of the {@link DataCell}'s {@link DataType}.
     */
    @Override
    public String getColumnTypeName(final int colIdx) throws OdaException {
        if (m_bdt == null) {
            return "";
        }
        if (colIdx == 1) {
            // Matches the VARCHAR type reported for the row key in getColumnType.
            return StringCell.TYPE.toString();
        }
        final DataTableSpec spec = m_bdt.getDataTableSpec();
        final DataType type = spec.getColumnSpec(colIdx - 2).getType();
        return type.toString();
    }

    /**
     * This meta data information is not applicable and omitted. (delivers
     * always 0)
     */
    @Override
    public int getPrecision(final int colIdx) throws OdaException {
        return 0;
    }

    /**
     * This meta data information is not applicable and omitted. (delivers
     * always 0)
     */
    @Override
    public int getScale(final int colIdx) throws OdaException {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int isNullable(final int colIdx) throws OdaException {
        return IResultSetMetaData.columnNullable;
    }
}
