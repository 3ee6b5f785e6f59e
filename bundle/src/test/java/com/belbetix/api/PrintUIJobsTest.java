/*
 * Runs the PrintUI job, template and preview code end to end against a local HTTP server.
 * PrintUIStub starts the server once for the class, on port 8081, from a template list file. The
 * tests expect job creation to return an id or the string "ERROR", and open and close to report
 * success as booleans. Previews and PDFs are expected only once they have been requested. The
 * template lists are expected to include and exclude templates by their ids.
 */
package com.belbetix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbetix.servlet.PreviewServlet;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.sling.testing.mock.sling.junit.SlingContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.w3c.dom.Document;

import printui.PrintUIStub;

/** The PrintUI job and template services and the preview servlet, against the PrintUI stand-in, which the default configuration points at. */
public class PrintUIJobsTest {
	private static HttpServer printui;

	@Rule
	public final SlingContext context = new SlingContext();

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 8081 matches the idsUrl that ConfigurationServiceImplTest expects by default.
		// "acme" gets default URLs whether or not a configuration was saved for it.
		printui = PrintUIStub.start(8081, "../stubs/templates.txt");
	}

	@AfterClass
	public static void stopStandIn() {
		// A delay of 0 stops the server without waiting for open exchanges.
		printui.stop(0);
	}

	@Test
	public void jobServices() throws Exception {
		String job = new NewJob().newJob("acme", "101", "card");
		assertNotEquals("ERROR", job);
		assertTrue(new OpenJob().openJob("acme", job));

		InputStream preview = new AssetActions().requestAndGetPreview("acme", job, "jpeg", "200");
		// The preview is requested at res "200", and the server's image is expected to be 300
		// pixels high.
		assertEquals(300, ImageIO.read(preview).getHeight());
		InputStream pdf = new AssetActions().requestAndGetPdf("acme", job);
		// A PDF file begins with the ASCII header %PDF-.
		assertTrue(IOUtils.toString(pdf, "US-ASCII").startsWith("%PDF-"));

		assertTrue(new CloseJob().closeJob("acme", job));

		// a title with a percent sign, an ampersand and spaces goes to PrintUI as it is
		assertNotEquals("ERROR", new NewJob().newJob("acme", "101", "50% off & more"));
	}

	@Test
	public void unknownTemplateOrJob() {
		// An unknown template gives the string "ERROR" rather than an exception, and an unknown
		// job id makes open and close return false.
		assertEquals("ERROR", new NewJob().newJob("acme", "999", "card"));
		assertFalse(new OpenJob().openJob("acme", "42"));
		assertFalse(new CloseJob().closeJob("acme", "42"));
	}

	@Test
	public void previewOrPdfOnlyOnceRequested() {
		String job = new NewJob().newJob("acme", "102", "letter");
		// Without a prior request, both fetches are expected to give null, which the post helpers
		// also return on any failure. The 5000 ms timeout keeps the wait short.
		assertNull(new GetPreview().getPreview("acme", job, "jpeg", 5000));
		assertNull(new GetPdf().getPdf("acme", job, "pdf/" + job + ".pdf", 5000));
	}

	@Test
	public void templateLists() {
		String own = new ListTemplates().getList("acme");
		assertTrue(own.contains("id=\"101\"") && own.contains("id=\"102\"") && !own.contains("id=\"201\""));
		String all = new ListAllTemplates().getList("acme", "1");
		assertTrue(all.contains("id=\"201\"") && all.contains("id=\"301\"") && !all.contains("id=\"401\""));
		Document details = new ListTemplatesDetails().getDetails("acme");
		assertEquals(2, details.getElementsByTagName("template").getLength());
		assertEquals("85x55mm", details.getElementsByTagName("template").item(0).getAttributes().getNamedItem("size").getNodeValue());
	}

	@Test
	public void previewServlet() throws Exception {
		String job = new NewJob().newJob("acme", "101", "card");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("jobid", job);
		params.put("auth", "acme");
		context.request().setParameterMap(params);
		// Only jobid and auth are set; the servlet is expected to answer with a JPEG 450 pixels
		// high.
		new PreviewServlet().service(context.request(), context.response());
		assertEquals("image/jpeg", context.response().getContentType());
		assertEquals(450, ImageIO.read(new java.io.ByteArrayInputStream(context.response().getOutput())).getHeight());

		params.put("jobid", "42");
		context.request().setParameterMap(params);
		// Clearing the buffer drops the first image, so the length check sees only the second
		// answer.
		context.response().resetBuffer();
		new PreviewServlet().service(context.request(), context.response());
		// An unknown job gives an empty body.
		assertEquals(0, context.response().getOutput().length);
	}
}
