/*
 * Lets the user pick a reporting data set node from a KNIME workflow and stores that node's index
 * as the ODA data set's query text. When the page is built, loadWorkflow opens a driver connection
 * with the data source properties, caches the WorkflowManager in m_manager and closes the
 * connection. The combo is then filled with the labels of top-level ReportingDataSetNodeModel
 * nodes. Choosing a label resolves it back to a NodeContainer in m_selectedNode, and validateData
 * sets page completeness from that. On collection, savePage writes the index, opens a fresh
 * connection, prepares the index as a query and copies the result-set and parameter metadata into
 * the design.
 */
package com.talbetia.oda.ui;

import com.talbetia.oda.driver.Connection;
import com.talbetia.oda.driver.Driver;
import com.talbetia.oda.driver.KnimeOdaConstants;
import com.talbetia.reporting.nodes.dataset.ReportingDataSetNodeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.design.DataSetDesign;
import org.eclipse.datatools.connectivity.oda.design.DataSetParameters;
import org.eclipse.datatools.connectivity.oda.design.DesignFactory;
import org.eclipse.datatools.connectivity.oda.design.ResultSetColumns;
import org.eclipse.datatools.connectivity.oda.design.ResultSetDefinition;
import org.eclipse.datatools.connectivity.oda.design.ui.designsession.DesignSessionUtil;
import org.eclipse.datatools.connectivity.oda.design.ui.wizards.DataSetWizardPage;
import org.eclipse.datatools.connectivity.oda.design.util.DesignUtil;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.workflow.NodeContainer;
import org.knime.core.node.workflow.NodeID;
import org.knime.core.node.workflow.WorkflowManager;

/**
 * This class is used to create a data set page for the Knime data source.
 * 
 * @see #createPageCustomControl(Composite)
 */
public class KnimeDataSetWizardPage extends DataSetWizardPage {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(KnimeDataSetWizardPage.class);

	private static final String DEFAULT_MESSAGE = "Select the output of a node as a KNIME Data Set";

	/**
	 * Items appear in the iteration order of the findNodes key set; findIndexForNodeIndex counts
	 * through the same set to map a node index back to a combo position.
	 */
	private Combo m_nodeSelection;

	/** Holds the selected node while the wizard page is used to define a data set. */
	private NodeContainer m_selectedNode;
	/**
	 * Non-null only after loadWorkflow succeeded; validateData refuses completion while it is
	 * null.
	 */
	private WorkflowManager m_manager;

	public KnimeDataSetWizardPage(String pageName) {
		super(pageName);
		setTitle(pageName);
		setMessage(DEFAULT_MESSAGE);
		// The page stays incomplete until validateData finds a selected node.
		setPageComplete(false);
	}

	public KnimeDataSetWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setMessage(DEFAULT_MESSAGE);
		setPageComplete(false);
	}

	/**
	 * Runs its body at most once per page, since a cached manager returns early; the connection is
	 * closed in the finally block whether open or getWorkflow succeeds or throws.
	 */
	private void loadWorkflow() throws Exception {
		if (m_manager != null) {
			return;
		}

		Driver driver = new Driver();
		// The cast to the plugin's Connection is needed to reach getWorkflow, which IConnection
		// does not offer.
		Connection conn = (Connection) driver.getConnection(KnimeOdaConstants.DATA_SOURCE_ID);

		// Requires an initialization design that carries a data source design, or this line throws
		// before any connection is opened.
		Properties connProps =
				DesignUtil.convertDataSourceProperties(getInitializationDesign().getDataSourceDesign());
		try {
			conn.open(connProps);
			m_manager = conn.getWorkflow();
		} finally {
			closeConnection(conn);
		}
	}

	/**
	 * initializeControl must follow setControl because it selects items in the combo built by
	 * createPageControl; any exception from either is shown in an error dialog and logged.
	 */
	public void createPageCustomControl(Composite parent) {
		try {
			setControl(createPageControl(parent));
			initializeControl();
		} catch (Exception e) {
			String message = "Error while trying to load workflow.";
			IStatus status = new Status(IStatus.ERROR, "com.talbetia.oda.ui", null, e);
			ErrorDialog.openError(getShell(), "Error loading workflow", message, status);
			LOGGER.error(message, e);
		}
	}

	private Control createPageControl(Composite parent) throws Exception {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL);
		composite.setLayoutData(gridData);

		try {
			// On failure the page shows only an error label and no combo, so no node can be chosen
			// and the page stays incomplete.
			loadWorkflow();
		} catch (Exception e) {
			Label error = new Label(composite, SWT.NONE);
			error.setText("Unable to load workflow! " + e.getMessage());
			return composite;
		}

		// Node selection row.
		Composite nodeBox = new Composite(composite, SWT.NONE);
		nodeBox.setLayout(new GridLayout(2, false));
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		nodeBox.setLayoutData(gridData);

		Label nodeLabel = new Label(nodeBox, SWT.NONE);
		nodeLabel.setText("Select Node:");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = SWT.LEFT;
		gridData.grabExcessHorizontalSpace = false;
		nodeLabel.setLayoutData(gridData);

		m_nodeSelection = new Combo(nodeBox, SWT.DROP_DOWN);
		String[] nodes = collectAvailableNodes();
		for (String s : nodes) {
			m_nodeSelection.add(s);
		}

		// Set layout.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// The combo is 300 pixels wide by default and takes the row's spare horizontal space.
		data.widthHint = 300;
		data.horizontalAlignment = SWT.RIGHT;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = false;
		m_nodeSelection.setLayoutData(data);

		m_nodeSelection.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection, such as pressing Enter, is handled like a normal pick.
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				int idx = m_nodeSelection.getSelectionIndex();
				// Free text typed into the combo names no node: the selection stays.
				if (idx < 0) {
					return;
				}
				String nodeString = m_nodeSelection.getItem(idx);
				findSelectedNode(nodeString);
				// Revalidating after each pick refreshes the message and page completeness.
				validateData();
			}

		});

		return composite;
	}

	/**
	 * Searches the underlying workflow for the selected node. Once found, a reference to the node
	 * is stored in the m_selectedNode field.
	 * 
	 * @param nodeLabel the display label of the selected node
	 */
	private void findSelectedNode(final String nodeLabel) {
		// Only nodes at the top level of the workflow are searched, not nested ones. Matching is
		// by the label the combo lists, so if several nodes share a label the last one found wins.
		// With no match, the previous selection is kept.
		final Set<NodeID> nodeIds = m_manager.findNodes(ReportingDataSetNodeModel.class,
				/* recurse */false).keySet();

		for (NodeID id : nodeIds) {
			NodeContainer c = m_manager.getNodeContainer(id);
			String label = c.getDisplayLabel();
			if (nodeLabel.equals(label != null ? label : c.getNameWithID())) {
				m_selectedNode = c;
			}
		}
	}

	/**
	 * Lists the display label of each top-level reporting node, or its name with ID when it has no
	 * label; with no such nodes the array is empty and so is the combo.
	 */
	private String[] collectAvailableNodes() throws Exception {
		if (m_manager == null) {
			loadWorkflow();
		}

		final List<String> nodeList = new ArrayList<String>();
		final Set<NodeID> nodeIds = m_manager.findNodes(ReportingDataSetNodeModel.class,
				/* recurse */false).keySet();

		for (NodeID id : nodeIds) {
			NodeContainer cont = m_manager.getNodeContainer(id);
			String label = cont.getDisplayLabel();
			if (label != null) {
				nodeList.add(label);
			} else {
				nodeList.add(cont.getNameWithID());
			}
		}

		return nodeList.toArray(new String[0]);
	}

	/**
	 * Restores the selection from an existing design. For query "7", the node with index 7 is
	 * looked up; if it is third in iteration order, combo item 2 is selected. A query such as
	 * "abc" fails parsing and only sets the error message.
	 */
	private void initializeControl() throws Exception {
		// Retrieve an initialization design instance
		DataSetDesign dataSetDesign = getInitializationDesign();
		if (dataSetDesign == null) {
			return;
		}

		String queryText = dataSetDesign.getQueryText();

		// A new data set has no query text, so the combo stays unselected and the page incomplete.
		if (queryText != null && queryText.length() > 0) {
			try {
				int nodeIdx = Integer.parseInt(queryText);
				int selectionIdx = findIndexForNodeIndex(nodeIdx);
				// A node that is no longer in the workflow leaves the page without a selection.
				if (selectionIdx >= 0) {
					m_nodeSelection.select(selectionIdx);
					findSelectedNode(m_nodeSelection.getItem(selectionIdx));
				}
				validateData();
				setMessage(DEFAULT_MESSAGE);
			} catch (NumberFormatException e) {
				setMessage("Error while parsing query: " + queryText
						+ ". Query must consist of node index only!", 64);
			}
		}
	}

	/**
	 * Uses only the node's index within its parent, so a node with index 5 yields "5". Needs
	 * m_selectedNode to be non-null, which hasValidData checks before savePage calls this.
	 */
	private String getQueryText() {
		return "" + m_selectedNode.getID().getIndex();
	}

	/**
	 * The counter rises once per node, matching combo positions because collectAvailableNodes
	 * iterates the same set. With nodes indexed 3, 9, 4, asking for 9 returns 1.
	 */
	private int findIndexForNodeIndex(final int nodeIdx) throws Exception {
		if (m_manager == null) {
			loadWorkflow();
		}

		int selectBoxIndex = -1;
		final Set<NodeID> nodeIds = m_manager.findNodes(ReportingDataSetNodeModel.class,
				/* recurse */false).keySet();

		for (NodeID id : nodeIds) {
			NodeContainer cont = m_manager.getNodeContainer(id);
			selectBoxIndex++;
			if (cont.getID().getIndex() == nodeIdx) {
				return selectBoxIndex;
			}
		}

		// The node is no longer in the workflow.
		return -1;
	}

	/**
	 * An invalid page returns the design untouched; otherwise savePage fills it in place.
	 */
	protected DataSetDesign collectDataSetDesign(DataSetDesign design) {
		if (!hasValidData()) {
			return design;
		}

		savePage(design);
		return design;
	}

	protected boolean canLeave() {
		return isPageComplete();
	}

	/**
	 * Without a loaded workflow the page is marked incomplete and no message is set.
	 */
	private void validateData() {
		boolean isValid = true;

		if (m_manager == null) {
			setPageComplete(false);
			return;
		}

		if (m_selectedNode == null) {
			setMessage("Please select a node from the underlying KNIME workflow.",
					DataSetWizardPage.ERROR);
			isValid = false;
		} else {
			setMessage(DEFAULT_MESSAGE);
		}

		setPageComplete(isValid);
	}

	/**
	 * Revalidating first makes completeness reflect the current selection rather than a stale
	 * state.
	 */
	private boolean hasValidData() {
		validateData();
		return canLeave();
	}

	/**
	 * The query text is written before any connection work, so it stays in the design even if the
	 * metadata lookup fails; such a failure clears result sets and parameters instead.
	 */
	private void savePage(DataSetDesign dataSetDesign) {
		String queryText = getQueryText();

		// Set query text.
		dataSetDesign.setQueryText(queryText);

		IConnection customConn = null;

		try {
			IDriver customDriver = new Driver();
			// This connection is requested with a null id, and its properties come from the
			// effective data source properties rather than the conversion used in loadWorkflow.
			customConn = customDriver.getConnection(null);
			Properties connProps = DesignSessionUtil
					.getEffectiveDataSourceProperties(getInitializationDesign().getDataSourceDesign());

			customConn.open(connProps);
			updateDesign(dataSetDesign, customConn, queryText);
		} catch (OdaException e) {
			dataSetDesign.setResultSets(null);
			dataSetDesign.setParameters(null);
			LOGGER.error("Error while trying to save page!", e);
		} finally {
			closeConnection(customConn);
		}

	}

	/**
	 * Result-set and parameter metadata are read in separate try blocks, so a failure in one still
	 * lets the other update; exceptions from newQuery or prepare reach savePage, which clears
	 * both.
	 */
	private void updateDesign(DataSetDesign dataSetDesign, IConnection conn, String queryText)
			throws OdaException {
		IQuery query = conn.newQuery(null);
		query.prepare(queryText);

		try {
			IResultSetMetaData md = query.getMetaData();
			updateResultSetDesign(md, dataSetDesign);
		} catch (OdaException e) {
			// no result set definition available
			dataSetDesign.setResultSets(null);

			LOGGER.error("Error while trying to update this page", e);
		}

		try {
			IParameterMetaData paramMd = query.getParameterMetaData();
			updateParameterDesign(paramMd, dataSetDesign);
		} catch (OdaException ex) {
			// no parameter definition available
			dataSetDesign.setParameters(null);

			LOGGER.error("Error while trying to update data set parameters", ex);
		}
	}

	private void updateResultSetDesign(IResultSetMetaData md, DataSetDesign dataSetDesign)
			throws OdaException {
		// Columns are converted before the count check, so a conversion error propagates to
		// updateDesign even for an empty result.
		ResultSetColumns columns = DesignSessionUtil.toResultSetColumnsDesign(md);
		// Set to null if there is no result set columns.
		if (md.getColumnCount() == 0) {
			dataSetDesign.setResultSets(null);
			return;
		}

		// Create a new result set definition.
		ResultSetDefinition resultSetDefn = DesignFactory.eINSTANCE.createResultSetDefinition();
		// set this data set's result set to use the new result set column definitions
		resultSetDefn.setResultSetColumns(columns);
		dataSetDesign.setPrimaryResultSet(resultSetDefn);
		// Marks the new result set definition as derived from the query's metadata.
		dataSetDesign.getResultSets().setDerivedMetaData(true);
	}

	private void updateParameterDesign(IParameterMetaData paramMd, DataSetDesign dataSetDesign)
			throws OdaException {
		// Each parameter is converted with the input mode as its default.
		DataSetParameters paramDesign = DesignSessionUtil.toDataSetParametersDesign(paramMd,
				DesignSessionUtil.toParameterModeDesign(IParameterMetaData.parameterModeIn));

		dataSetDesign.setParameters(paramDesign);

		// A null conversion leaves the design with no parameters; returning avoids calling
		// setDerivedMetaData on null.
		if (paramDesign == null) {
			return;
		}

		paramDesign.setDerivedMetaData(true);
	}

	/**
	 * Accepts null, which savePage passes when getConnection throws before a connection is
	 * assigned.
	 */
	private void closeConnection(IConnection conn) {
		try {
			// Closing only applies to an open connection. A failure here is printed and not
			// rethrown, so it never hides an exception from its caller.
			if (conn != null && conn.isOpen())
				conn.close();
		} catch (OdaException e) {
			e.printStackTrace();
		}
	}
}
