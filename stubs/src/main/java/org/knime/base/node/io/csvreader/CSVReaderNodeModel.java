/* Stand-in for a workflow platform node (the host program is not served): reads a CSV file of the
 * workflow folder into a table. The header names each column as name:type (string, int, double or
 * png); an empty field is a missing cell; a png field is the path of a PNG file in the folder. */
package org.knime.base.node.io.csvreader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.image.png.PNGImageCell;
import org.knime.core.data.image.png.PNGImageContent;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.NodeModel;

/**
 * Reads the CSV file of the setting <code>file</code>.
 */
public class CSVReaderNodeModel extends NodeModel {

    private File m_dir;

    private File m_file;

    @Override
    public void loadValidatedSettingsFrom(final Map<String, String> settings, final File workflowDir) {
        m_dir = workflowDir;
        m_file = new File(workflowDir, settings.get("file"));
    }

    @Override
    public BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionMonitor exec)
            throws Exception {
        final List<String> lines = Files.readAllLines(m_file.toPath(), StandardCharsets.UTF_8);
        final String[] header = lines.get(0).split(",");
        final DataColumnSpec[] cols = new DataColumnSpec[header.length];
        for (int i = 0; i < header.length; i++) {
            final String[] nameType = header[i].split(":");
            cols[i] = new DataColumnSpec(nameType[0], typeOf(nameType[1]));
        }
        final List<DataRow> rows = new ArrayList<DataRow>();
        for (String line : lines.subList(1, lines.size())) {
            final String[] fields = line.split(",", -1);
            final DataCell[] cells = new DataCell[cols.length];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = fields[i].isEmpty() ? DataType.getMissingCell() : cell(cols[i].getType(), fields[i]);
            }
            rows.add(new DataRow(new RowKey("Row" + rows.size()), cells));
        }
        return new BufferedDataTable[] {new BufferedDataTable(new DataTableSpec(cols), rows)};
    }

    private static DataType typeOf(final String name) {
        switch (name) {
            case "int":
                return IntCell.TYPE;
            case "double":
                return DoubleCell.TYPE;
            case "png":
                return PNGImageCell.TYPE;
            default:
                return StringCell.TYPE;
        }
    }

    private DataCell cell(final DataType type, final String field) throws Exception {
        if (type == IntCell.TYPE) {
            return new IntCell(Integer.parseInt(field));
        } else if (type == DoubleCell.TYPE) {
            return new DoubleCell(Double.parseDouble(field));
        } else if (type == PNGImageCell.TYPE) {
            final File png = new File(m_dir, field);
            return new PNGImageCell(new PNGImageContent(Files.readAllBytes(png.toPath())));
        }
        return new StringCell(field);
    }

    @Override
    public void reset() {
        // the file setting stays; there is no other state
    }
}
