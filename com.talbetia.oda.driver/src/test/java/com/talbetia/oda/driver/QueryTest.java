/*
 * Runs queries end to end on the example's sample workflow: the driver, connection, query, result
 * set, metadata and image blobs. openSampleWorkflow gives each test a fresh copy and makes it the
 * current workflow, so files written during a test, such as the CSV in the re-execution test,
 * change only that copy. Node 2 exports images as PNG and node 3 as SVG.
 */
package com.talbetia.oda.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Types;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.eclipse.datatools.connectivity.oda.IBlob;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.Before;
import org.junit.Test;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.image.png.PNGImageCell;
import org.knime.core.data.image.png.PNGImageContent;
import org.knime.core.node.BufferedDataTable;

/**
 * Queries on the example's sample workflow, from the driver down to the rows.
 */
public class QueryTest {

    /**
     * The current test's workflow copy; the export and re-execution tests read and write files in
     * it.
     */
    private File m_dir;

    /**
     * Created by the driver and not opened by these tests; all queries come from newQuery on it.
     */
    private Connection m_conn;

    /**
     * @return a new copy of the example's sample workflow
     * @throws IOException if it cannot be copied
     */
    static File copySampleWorkflow() throws IOException {
        // The relative sample path resolves against the working directory. listFiles is flat, so
        // Files.copy copies each top-level entry, and a subdirectory would arrive without its
        // contents.
        final File dir = Files.createTempDirectory("workflow").toFile();
        for (File f : new File("../example/workflow").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        return dir;
    }

    @Before
    public void openSampleWorkflow() throws Exception {
        m_dir = copySampleWorkflow();
        // Set before any query, because prepare already looks the node up in the connection's
        // workflow.
        Connection.setCurrentWorkflow(m_dir.toURI());
        m_conn = (Connection)new Driver().getConnection(null);
    }

    /**
     * prepare parses the trimmed text as a node index and throws at once when no reporting node
     * has it, so a returned query always names an existing node.
     */
    private IQuery prepare(final String queryText) throws OdaException {
        final IQuery query = m_conn.newQuery(null);
        query.prepare(queryText);
        return query;
    }

    /**
     * executeQuery first has the connection execute the workflow; the helper then moves to the
     * first row and fails the test on an empty table.
     */
    private IResultSet firstRow(final String queryText) throws OdaException {
        final IResultSet rs = prepare(queryText).executeQuery();
        assertTrue(rs.next());
        return rs;
    }

    @Test
    public void readsTheRowsOfTheNodeByIndexAndName() throws Exception {
        // Column 1 is the row key, so table columns start at 2: getString(1) is "Row0" and index 3
        // is "units".
        final IResultSet rs = firstRow("2");
        assertEquals("Row0", rs.getString(1));
        assertEquals("Apples", rs.getString(2));
        assertEquals(12, rs.getInt(3));
        assertEquals(1.5, rs.getDouble(4), 0);
        assertEquals("Apples", rs.getString("product"));
        assertEquals(12, rs.getInt("units"));
        assertEquals("1.5", rs.getObject("price").toString());
        assertEquals(1, rs.getRow());
        assertTrue(rs.next());
        // getDouble widens the int 7. The second row's price is missing, so it reads as NaN and
        // sets wasNull; the next present value clears it.
        assertEquals(7, rs.getDouble("units"), 0);
        assertTrue(Double.isNaN(rs.getDouble("price")));
        assertTrue(rs.wasNull());
        assertEquals("Pears", rs.getString("product"));
        assertFalse(rs.wasNull());
        assertTrue(rs.next());
        // A missing int reads as -1 with wasNull set, and missing object or string values read as
        // null.
        assertEquals(-1, rs.getInt(3));
        assertTrue(rs.wasNull());
        assertNull(rs.getObject(5));
        assertNull(rs.getString("chart"));
        // getRow counts from 1; after the third row next is false, and it stays false after close.
        assertEquals(3, rs.getRow());
        assertFalse(rs.next());
        rs.close();
        assertFalse(rs.next());
    }

    @Test
    public void rejectsQueriesOnNoReportingNodeAndGettersOfWrongType() throws Exception {
        // "abc" is no number, and neither 1 nor 9 is the index of a reporting data set node, so
        // prepare throws for each.
        for (String text : new String[] {"abc", "1", "9"}) {
            try {
                prepare(text);
                fail(text);
            } catch (OdaException e) {
                // expected
            }
        }
        final IResultSet rs = firstRow("2");
        try {
            // A getter of the wrong type, by name or by index, and an unknown column name each
            // throw OdaException instead of converting.
            rs.getInt("product");
            fail();
        } catch (OdaException e) {
            // expected
        }
        try {
            rs.getDouble(2);
            fail();
        } catch (OdaException e) {
            // expected
        }
        try {
            rs.getString("none");
            fail();
        } catch (OdaException e) {
            // expected
        }
    }

    @Test
    public void describesTheDataSet() throws Exception {
        final IQuery query = prepare("2");
        final IResultSetMetaData md = query.getMetaData();
        // Five columns, including the row key, map to java.sql.Types; the native type name is the
        // cell class. Named and in parameters are reported as supported, yet the count is 0, since
        // parameters are set only as workflow variables by name.
        assertEquals(5, md.getColumnCount());
        final String[] names = new String[5];
        final int[] types = new int[5];
        for (int i = 1; i <= 5; i++) {
            names[i - 1] = md.getColumnName(i);
            types[i - 1] = md.getColumnType(i);
        }
        assertArrayEquals(new String[] {"Row ID", "product", "units", "price", "chart"}, names);
        assertArrayEquals(new int[] {Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.DOUBLE, Types.BLOB},
                types);
        assertEquals("IntCell", md.getColumnTypeName(3));
        assertTrue(m_conn.getMetaData(null).supportsNamedParameters());
        assertTrue(m_conn.getMetaData(null).supportsInParameters());
        assertEquals(0, query.getParameterMetaData().getParameterCount());
    }

    @Test
    public void typesUnmappedColumnsByTheRendererOfTheirFirstPresentCell() throws Exception {
        // A cell class with no mapping takes its type from its first present cell: "label" holds
        // text and becomes VARCHAR; "image" finds a PNG in Row1 and becomes BLOB; "empty" has only
        // missing cells and falls back to VARCHAR. Indices are shifted by one for the row key.
        final DataCell text = new DataCell() {
            @Override
            public String toString() {
                return "text";
            }
        };
        final DataCell png = new PNGImageCell(new PNGImageContent(new byte[0]));
        final DataCell missing = DataType.getMissingCell();
        final DataTableSpec spec = new DataTableSpec(new DataColumnSpec("label", DataType.getType(text.getClass())),
                new DataColumnSpec("image", PNGImageCell.TYPE), new DataColumnSpec("empty", PNGImageCell.TYPE));
        final ResultSetMetaData md = new ResultSetMetaData(new BufferedDataTable(spec, Arrays.asList(
                new DataRow(new RowKey("Row0"), text, missing, missing),
                new DataRow(new RowKey("Row1"), text, png, missing))));
        assertEquals(Types.VARCHAR, md.getColumnType(2));
        assertEquals(Types.BLOB, md.getColumnType(3));
        assertEquals(Types.VARCHAR, md.getColumnType(4));
    }

    @Test
    public void exportsCellsAsImagesOfTheNodesSizeAndFormat() throws Exception {
        IResultSet rs = firstRow("2");
        final byte[] red = Files.readAllBytes(new File(m_dir, "red.png").toPath());
        // Blob positions start at 1, so getBytes(1, n) returns bytes 0 to n-1, here the stored PNG
        // unchanged. The product text, however, is rendered to a PNG of node 2's size, 120 by 80.
        assertArrayEquals(red, rs.getBlob("chart").getBytes(1, red.length));
        final BufferedImage img = ImageIO.read(rs.getBlob("product").getBinaryStream());
        assertEquals(120, img.getWidth());
        assertEquals(80, img.getHeight());
        // Node 3 exports as SVG: the chart becomes UTF-8 SVG text that is 60 wide and embeds the
        // picture as an image element.
        rs = firstRow("3");
        final IBlob blob = rs.getBlob("chart");
        final String svg = new String(blob.getBytes(1, (int)blob.length()), StandardCharsets.UTF_8);
        assertTrue(svg, svg.contains("<svg") && svg.contains("width=\"60\"") && svg.contains("<image"));
    }

    @Test
    public void reExecutesTheWorkflowOnlyWhenAParameterChanges() throws Exception {
        // The first run with region south shows Oranges. Editing the CSV and setting the same
        // value again does not re-execute, so Oranges stays; only forceReExecution(true) makes the
        // next query run again and read Kiwis.
        final IQuery query = prepare("2");
        query.setString("region", "south");
        IResultSet rs = query.executeQuery();
        assertTrue(rs.next());
        assertEquals("Oranges", rs.getString(2));
        Files.write(new File(m_dir, "sales-south.csv").toPath(), "product:string\nKiwis\n".getBytes());
        query.setString("region", "south");
        rs = query.executeQuery();
        assertTrue(rs.next());
        assertEquals("Oranges", rs.getString(2));
        m_conn.forceReExecution(true);
        rs = query.executeQuery();
        assertTrue(rs.next());
        assertEquals("Kiwis", rs.getString(2));
    }
}
