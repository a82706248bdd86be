package com.talbetia.oda.example;

import com.talbetia.oda.driver.Activator;
import com.talbetia.oda.driver.Connection;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IGetParameterDefinitionTask;
import org.eclipse.birt.report.engine.api.IParameterDefn;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.ReportParameterConverter;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Does the hosts' part of running a report on a workflow: starts BIRT's
 * platform and the driver plug-in, sets the workflow as the workflow platform
 * does, and runs a report design to HTML.
 * <p>
 * Arguments: workflow folder, report design, HTML file, then report
 * parameters as name=value.
 */
public final class ReportExample {

    private ReportExample() {
    }

    /**
     * @param args workflow folder, report design, HTML file, name=value...
     * @throws Exception if the report cannot be run
     */
    public static void main(final String[] args) throws Exception {
        final EngineConfig config = new EngineConfig();
        Platform.startup(config);
        // OSGi would start the plug-in with its bundle context
        final Framework osgi = new EquinoxFactory().newFramework(Collections.singletonMap(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString()));
        osgi.init();
        final File html = new File(args[2]).getAbsoluteFile();
        try {
            new Activator().start(osgi.getBundleContext());
            Connection.setCurrentWorkflow(new File(args[0]).getAbsoluteFile().toURI());

            final IReportEngine engine = ((IReportEngineFactory)Platform.createFactoryObject(
                    IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY)).createReportEngine(config);
            final IReportRunnable design = engine.openReportDesign(args[1]);
            final IGetParameterDefinitionTask params = engine.createGetParameterDefinitionTask(design);
            final IRunAndRenderTask task = engine.createRunAndRenderTask(design);
            for (int i = 3; i < args.length; i++) {
                final String[] nameValue = args[i].split("=", 2);
                // as the type that the design declares, e.g. integer or float
                final IParameterDefn defn = (IParameterDefn)params.getParameterDefn(nameValue[0]);
                task.setParameterValue(nameValue[0], defn == null ? nameValue[1]
                        : new ReportParameterConverter(null, Locale.ROOT).parse(nameValue[1], defn.getDataType()));
            }
            params.close();
            final HTMLRenderOption options = new HTMLRenderOption();
            options.setOutputFormat("html");
            options.setOutputFileName(html.getPath());
            options.setImageDirectory(new File(html.getParentFile(), "images").getPath());
            task.setRenderOption(options);
            task.run();
            for (Object error : task.getErrors()) {
                System.err.println(error);
            }
            task.close();
            engine.destroy();
        } finally {
            // a framework left running keeps the JVM alive, also when the run fails
            Platform.shutdown();
            osgi.stop();
        }
        System.out.println("Wrote " + html);
    }
}
