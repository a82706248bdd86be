/* Stand-in for the workflow platform's workflow manager (the host program is not served): loads a
 * workflow folder whose workflow.knime is a properties file (variables and nodes), runs its nodes in
 * index order and puts the workflow variables into ${name} settings. It keeps no saved tables, so a
 * load runs the nodes once. */
package org.knime.core.node.workflow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.NodeModel;

/**
 * A workflow: nodes by id and workflow variables.
 */
public final class WorkflowManager extends NodeContainer {

    /** The parent of all loaded workflows. */
    public static final WorkflowManager ROOT = new WorkflowManager(new NodeID(0), "ROOT", null, null);

    private static int s_projects;

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}");

    private final WorkflowManager m_parent;

    private final File m_dir;

    private final Map<NodeID, NodeContainer> m_nodes = new TreeMap<NodeID, NodeContainer>(
            (a, b) -> Integer.compare(a.getIndex(), b.getIndex()));

    private final Map<String, FlowVariable> m_variables = new LinkedHashMap<String, FlowVariable>();

    private WorkflowManager(final NodeID id, final String name, final WorkflowManager parent,
            final File dir) {
        super(id, name, null, null, null, -1);
        m_parent = parent;
        m_dir = dir;
    }

    /**
     * Loads the workflow in the given folder and executes it.
     *
     * @param dir the workflow folder
     * @param exec the monitor
     * @param helper tells where the workflow lies
     * @return the result, with errors for a missing file or an unknown node
     * @throws IOException if workflow.knime can't be read
     */
    public static WorkflowPersistor.WorkflowLoadResult loadProject(final File dir,
            final ExecutionMonitor exec, final WorkflowLoadHelper helper) throws IOException {
        final WorkflowManager wfm;
        synchronized (ROOT) {
            wfm = new WorkflowManager(new NodeID(++s_projects), dir.getName(), ROOT, dir);
            ROOT.m_nodes.put(wfm.getID(), wfm);
        }
        final WorkflowPersistor.WorkflowLoadResult result =
                new WorkflowPersistor.WorkflowLoadResult("Loading workflow " + dir, wfm);
        final File file = new File(dir, "workflow.knime");
        if (!file.isFile()) {
            result.addChild(new WorkflowPersistor.LoadResultEntry("No workflow.knime in " + dir, true));
            return result;
        }
        final Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        final Map<Integer, Map<String, String>> nodes = new TreeMap<Integer, Map<String, String>>();
        for (String key : props.stringPropertyNames()) {
            final String value = props.getProperty(key).trim();
            final String[] parts = key.split("\\.", 3);
            if (parts[0].equals("var")) {
                final String[] typed = value.split(":", 2);
                switch (FlowVariable.Type.valueOf(typed[0])) {
                    case DOUBLE:
                        wfm.addWorkflowVariables(true, new FlowVariable(parts[1], Double.parseDouble(typed[1])));
                        break;
                    case INTEGER:
                        wfm.addWorkflowVariables(true, new FlowVariable(parts[1], Integer.parseInt(typed[1])));
                        break;
                    default:
                        wfm.addWorkflowVariables(true, new FlowVariable(parts[1], typed[1]));
                }
            } else if (parts[0].equals("node")) {
                nodes.computeIfAbsent(Integer.valueOf(parts[1]), i -> new HashMap<String, String>())
                        .put(parts[2], value);
            }
        }
        for (Map.Entry<Integer, Map<String, String>> e : nodes.entrySet()) {
            final Map<String, String> settings = e.getValue();
            final String model = settings.remove("model");
            final String in = settings.remove("in");
            try {
                final NodeModel nm = (NodeModel)Class.forName(model).getDeclaredConstructor().newInstance();
                final NodeID id = new NodeID(e.getKey());
                wfm.m_nodes.put(id, new NodeContainer(id, settings.remove("name"), settings.remove("label"),
                        nm, settings, in == null ? -1 : Integer.parseInt(in)));
            } catch (ReflectiveOperationException | ClassCastException ex) {
                result.addChild(new WorkflowPersistor.LoadResultEntry(
                        "Node " + e.getKey() + ": unknown node model " + model, true));
            }
        }
        for (String error : wfm.executeAll()) {
            result.addChild(new WorkflowPersistor.LoadResultEntry(error, true));
        }
        return result;
    }

    /**
     * Runs the nodes in index order.
     *
     * @return the messages of the nodes that failed
     */
    private List<String> executeAll() {
        final List<String> errors = new ArrayList<String>();
        for (NodeContainer nc : m_nodes.values()) {
            final Map<String, String> settings = new HashMap<String, String>();
            for (Map.Entry<String, String> s : nc.m_settings.entrySet()) {
                final Matcher m = VARIABLE.matcher(s.getValue());
                final StringBuilder value = new StringBuilder();
                while (m.find()) {
                    final FlowVariable v = m_variables.get(m.group(1));
                    m.appendReplacement(value,
                            Matcher.quoteReplacement(v == null ? m.group() : v.getValueAsString()));
                }
                settings.put(s.getKey(), m.appendTail(value).toString());
            }
            try {
                BufferedDataTable[] in = new BufferedDataTable[0];
                if (nc.m_input >= 0) {
                    final NodeContainer pred = m_nodes.get(new NodeID(nc.m_input));
                    if (pred == null || pred.m_outputs == null) {
                        throw new IllegalStateException("input node " + nc.m_input + " is not executed");
                    }
                    in = new BufferedDataTable[] {pred.m_outputs[0]};
                }
                nc.m_model.loadValidatedSettingsFrom(settings, m_dir);
                nc.m_outputs = nc.m_model.execute(in, new ExecutionMonitor());
            } catch (Exception ex) {
                errors.add(nc.getNameWithID() + ": " + ex.getMessage());
            }
        }
        return errors;
    }

    /**
     * Runs all nodes with the current variables.
     *
     * @return <code>true</code> if all nodes ran
     */
    public boolean executeAllAndWaitUntilDone() {
        return executeAll().isEmpty();
    }

    /** Drops the results of all nodes. */
    public void resetAndConfigureAll() {
        for (NodeContainer nc : m_nodes.values()) {
            nc.m_model.reset();
            nc.m_outputs = null;
        }
    }

    /**
     * @param skipReset whether nodes are left as they are (they always are here)
     * @param vars the variables to add or replace
     */
    public void addWorkflowVariables(final boolean skipReset, final FlowVariable... vars) {
        for (FlowVariable v : vars) {
            m_variables.put(v.getName(), v);
        }
    }

    /** @return the workflow variables */
    public List<FlowVariable> getWorkflowVariables() {
        return new ArrayList<FlowVariable>(m_variables.values());
    }

    /**
     * @param <T> the model class
     * @param nodeModelClass the model class
     * @param recurse whether to search nested workflows (there are none here)
     * @return the models of that class by node id, in index order
     */
    public <T> Map<NodeID, T> findNodes(final Class<T> nodeModelClass, final boolean recurse) {
        final Map<NodeID, T> result = new LinkedHashMap<NodeID, T>();
        for (NodeContainer nc : m_nodes.values()) {
            if (nodeModelClass.isInstance(nc.m_model)) {
                result.put(nc.getID(), nodeModelClass.cast(nc.m_model));
            }
        }
        return result;
    }

    /**
     * @param id a node id
     * @return the node
     */
    public NodeContainer getNodeContainer(final NodeID id) {
        return m_nodes.get(id);
    }

    /** @return the workflow that holds this one */
    public WorkflowManager getParent() {
        return m_parent;
    }

    /** @param id the node to remove */
    public void removeNode(final NodeID id) {
        synchronized (ROOT) {
            m_nodes.remove(id);
        }
    }
}
