package com.talbetia.oda.driver;

import com.talbetia.reporting.nodes.dataset.ReportingDataSetNodeModel;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.SortSpec;
import org.eclipse.datatools.connectivity.oda.spec.QuerySpecification;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.workflow.NodeID;

/**
 * A query on a KNIME workflow. Its text is the index of a reporting data set
 * node; its result is the table of that node. Named parameters set the
 * workflow variables of the same name.
 *
 */
public class Query implements IQuery {

    private final Connection m_conn;

    /** The query text, set by {@link #prepare(String)}. */
    private String m_queryText;

    /** The index of the node the query reads. */
    private int m_nodeIndex;

    /**
     * @param conn the connection to the workflow
     */
    Query(final Connection conn) {
        m_conn = conn;
    }

    /**
     * @param queryText the index of a reporting data set node
     * @throws OdaException if the text is no number or names no such node
     */
    @Override
    public void prepare(final String queryText) throws OdaException {
        try {
            m_nodeIndex = Integer.parseInt(queryText.trim());
        } catch (NumberFormatException e) {
            throw new OdaException("Query must consist of node index only: "
                    + queryText);
        }
        m_queryText = queryText;
        findNode();
    }

    /**
     * @return the reporting data set node of the query
     * @throws OdaException if the workflow has no such node
     */
    private ReportingDataSetNodeModel findNode() throws OdaException {
        final ReportingDataSetNodeModel node = m_conn.getWorkflow()
                .findNodes(ReportingDataSetNodeModel.class, false)
                .get(new NodeID(m_nodeIndex));
        if (node == null) {
            throw new OdaException("No reporting data set node with index "
                    + m_nodeIndex);
        }
        return node;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IResultSetMetaData getMetaData() throws OdaException {
        return new ResultSetMetaData(findNode().getDataTable());
    }

    /**
     * Executes the workflow if needed and delivers the node's table.
     * 
     * {@inheritDoc}
     */
    @Override
    public IResultSet executeQuery() throws OdaException {
        m_conn.execute();
        final ReportingDataSetNodeModel node = findNode();
        final BufferedDataTable table = node.getDataTable();
        if (table == null) {
            throw new OdaException("Node " + m_nodeIndex + " is not executed");
        }
        final ResultSet rs = new ResultSet(table, node.getUseSVG());
        rs.setImgSize(new Dimension(node.getImageWidth(),
                node.getImageHeight()));
        return rs;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IParameterMetaData getParameterMetaData() throws OdaException {
        return new ParameterMetaData();
    }

    /**
     * Sets the string workflow variable of the given name.
     * 
     * {@inheritDoc}
     */
    @Override
    public void setString(final String parameterName, final String value)
        throws OdaException {
        m_conn.setWorkflowVariableString(parameterName, value);
    }

    /**
     * Sets the integer workflow variable of the given name.
     * 
     * {@inheritDoc}
     */
    @Override
    public void setInt(final String parameterName, final int value)
        throws OdaException {
        m_conn.setWorkflowVariableInt(parameterName, value);
    }

    /**
     * Sets the double workflow variable of the given name.
     * 
     * {@inheritDoc}
     */
    @Override
    public void setDouble(final String parameterName, final double value)
        throws OdaException {
        m_conn.setWorkflowVariableDouble(parameterName, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEffectiveQueryText() {
        return m_queryText;
    }

    /**
     * Does nothing.
     * {@inheritDoc}
     */
    @Override
    public void setAppContext(final Object context) throws OdaException {
    }

    /**
     * Does nothing, the query has no properties.
     * {@inheritDoc}
     */
    @Override
    public void setProperty(final String name, final String value)
        throws OdaException {
    }

    /**
     * Does nothing, the workflow variables keep their values.
     * {@inheritDoc}
     */
    @Override
    public void clearInParameters() throws OdaException {
    }

    /**
     * Does nothing.
     * {@inheritDoc}
     */
    @Override
    public void close() throws OdaException {
    }

    /**
     * @see IQuery#setMaxRows(int) will be ignored.
     */
    @Override
    public void setMaxRows(final int max) throws OdaException {
        // not supported.
    }

    /**
     * @return 0, there is no limit
     */
    @Override
    public int getMaxRows() throws OdaException {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public QuerySpecification getSpecification() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSpecification(final QuerySpecification spec)
        throws OdaException {
        throw new UnsupportedOperationException(
                "Query specifications are unsupported!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSortSpec(final SortSpec sortBy) throws OdaException {
        throw new UnsupportedOperationException("Sorting is unsupported!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SortSpec getSortSpec() throws OdaException {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() throws OdaException {
        throw new UnsupportedOperationException("Cancel is unsupported!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int findInParameter(final String parameterName)
        throws OdaException {
        throw new UnsupportedOperationException(
                "Parameters are by name only!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInt(final int parameterId, final int value)
        throws OdaException {
        throw new UnsupportedOperationException("Parameters are by name only!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDouble(final int parameterId, final double value)
        throws OdaException {
        throw new UnsupportedOperationException("Parameters are by name only!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setString(final int parameterId, final String value)
        throws OdaException {
        throw new UnsupportedOperationException("Parameters are by name only!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBigDecimal(final String parameterName,
            final BigDecimal value) throws OdaException {
        throw new UnsupportedOperationException(
                "Big Decimal is an unsupported type!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBigDecimal(final int parameterId, final BigDecimal value)
        throws OdaException {
        setBigDecimal(null, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDate(final String parameterName, final Date value)
        throws OdaException {
        throw new UnsupportedOperationException("Date is an unsupported type!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDate(final int parameterId, final Date value)
        throws OdaException {
        setDate(null, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTime(final String parameterName, final Time value)
        throws OdaException {
        throw new UnsupportedOperationException("Time is an unsupported type!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTime(final int parameterId, final Time value)
        throws OdaException {
        setTime(null, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimestamp(final String parameterName,
            final Timestamp value) throws OdaException {
        throw new UnsupportedOperationException(
                "Timestamp is an unsupported type!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimestamp(final int parameterId, final Timestamp value)
        throws OdaException {
        setTimestamp(null, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBoolean(final String parameterName, final boolean value)
        throws OdaException {
        throw new UnsupportedOperationException(
                "Boolean is an unsupported type!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBoolean(final int parameterId, final boolean value)
        throws OdaException {
        setBoolean(null, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setObject(final String parameterName, final Object value)
        throws OdaException {
        throw new UnsupportedOperationException(
                "Object is an unsupported type!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setObject(final int parameterId, final Object value)
        throws OdaException {
        setObject(null, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNull(final String parameterName) throws OdaException {
        throw new UnsupportedOperationException("Null is unsupported!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNull(final int parameterId) throws OdaException {
        setNull(null);
    }
}
