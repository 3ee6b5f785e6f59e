package com.belbetix.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belbetix.impl.ConfigurationServiceImpl;

import java.io.StringReader;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.sling.testing.mock.sling.ResourceResolverType;
import org.apache.sling.testing.mock.sling.junit.SlingContext;
import org.junit.Rule;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** J5 through its servlet, on the galleries that the bundle ships, in a real repository (the XML is its export). */
public class GetGalleriesServletTest {
    @Rule
    public final SlingContext context = new SlingContext(ResourceResolverType.JCR_OAK);

    @Test
    public void galleries() throws Exception {
        context.load().json("/SLING-INF/content/PrintUI.json", "/content/PrintUI");
        context.request().setMethod("POST");
        context.request().setParameterMap(Collections.<String, Object>singletonMap("c", "default"));
        new GetGalleriesServlet().service(context.request(), context.response());
        String xml = context.response().getOutputAsString();
        assertEquals(xml, 200, context.response().getStatus());
        assertFalse(xml, xml.contains("jcr:primaryType"));

        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        assertEquals("1", root.getAttribute("count"));
        Element gallery = (Element) root.getFirstChild();
        assertEquals("gallery", gallery.getTagName());
        assertEquals("Photos", gallery.getElementsByTagName("name").item(0).getTextContent());
        String galleryUrl = new ConfigurationServiceImpl().GetConfiguration(null).getGalleryUrl();
        assertEquals(galleryUrl, gallery.getElementsByTagName("url").item(0).getTextContent());
        Element category = (Element) gallery.getElementsByTagName("category").item(0);
        assertEquals("Nature", category.getFirstChild().getNodeValue());
        assertEquals("Trees", category.getElementsByTagName("subcategory").item(0).getTextContent());
        assertEquals("print", gallery.getElementsByTagName("runtime_qualifier").item(0).getTextContent());
    }

    @Test
    public void unknownClient() throws Exception {
        context.request().setMethod("POST");
        context.request().setParameterMap(Collections.<String, Object>singletonMap("c", "nobody"));
        new GetGalleriesServlet().service(context.request(), context.response());
        assertEquals(404, context.response().getStatus());
    }
}
