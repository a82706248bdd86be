/*
 * Runs ReportExample once per region on the sales design and the workflow folder, both relative to
 * the working directory. For each run it checks that the HTML file shows only that region's
 * product and links its images in the images folder beside it.
 */
package com.talbetia.oda.example;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The report example run through the BIRT engine, once a region.
 */
public class ReportExampleTest {

    @Test
    public void showsTheRowsAndImagesOfTheRegionGiven() throws Exception {
        final File out = Files.createTempDirectory("report").toFile();
        final String[][] regions = {{"north", "Apples", "Oranges"}, {"south", "Oranges", "Apples"}};
        for (String[] region : regions) {
            final File html = new File(out, region[0] + ".html");
            ReportExample.main(new String[] {"workflow", "sales.rptdesign", html.getPath(), "region=" + region[0]});
            final String text = new String(Files.readAllBytes(html.toPath()), "UTF-8");
            // Matching >Apples< finds the name only as the whole text of an element; for example,
            // north must contain Apples and must lack Oranges.
            assertTrue(text.contains(">" + region[1] + "<") && !text.contains(">" + region[2] + "<"));
            assertTrue(text.contains("src=\"file:" + out + "/images/"));
        }
    }
}
