package com.talbetia.reporting.nodes.dataset;

import java.io.File;
import java.util.Map;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.NodeModel;

/**
 * The reporting data set node: it keeps the table at its input for a report,
 * with the size and format of the images rendered from its cells.
 */
public class ReportingDataSetNodeModel extends NodeModel {

    /** The input table of the last execution, null while not executed. */
    private BufferedDataTable m_table;

    private int m_imageWidth;

    private int m_imageHeight;

    private boolean m_useSVG;

    /**
     * Reads the settings <code>imageWidth</code>, <code>imageHeight</code>
     * and <code>useSVG</code>.
     * 
     * {@inheritDoc}
     */
    @Override
    public void loadValidatedSettingsFrom(final Map<String, String> settings,
            final File workflowDir) {
        m_imageWidth = Integer.parseInt(settings.get("imageWidth"));
        m_imageHeight = Integer.parseInt(settings.get("imageHeight"));
        m_useSVG = Boolean.parseBoolean(settings.get("useSVG"));
    }

    /**
     * Keeps the input table; the node has no output.
     * 
     * {@inheritDoc}
     */
    @Override
    public BufferedDataTable[] execute(final BufferedDataTable[] inData,
            final ExecutionMonitor exec) {
        m_table = inData[0];
        return new BufferedDataTable[0];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        m_table = null;
    }

    /**
     * @return the table for the report, null while not executed
     */
    public BufferedDataTable getDataTable() {
        return m_table;
    }

    /**
     * @return the width of rendered images in pixels
     */
    public int getImageWidth() {
        return m_imageWidth;
    }

    /**
     * @return the height of rendered images in pixels
     */
    public int getImageHeight() {
        return m_imageHeight;
    }

    /**
     * @return <code>true</code> if images are exported as SVG, else as PNG
     */
    public boolean getUseSVG() {
        return m_useSVG;
    }
}
