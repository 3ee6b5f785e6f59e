/*
 * Posts to the gallery servlet in an Oak-backed Sling context loaded with the bundle's gallery
 * content, then checks the XML it writes. The XML is expected to have one gallery, with a name,
 * the configured URL, a nested category and a runtime qualifier, and no JCR type properties. A
 * second test nests one client's request inside another's on a separate thread and expects each
 * answer to carry its own client's gallery URL. A third expects 404 for a client without content.
 */
package com.belbetix.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetix.impl.ConfigurationServiceImpl;

import java.io.StringReader;
import java.util.Collections;

import javax.jcr.Session;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.sling.api.resource.ModifiableValueMap;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.api.wrappers.ResourceResolverWrapper;
import org.apache.sling.testing.mock.sling.ResourceResolverType;
import org.apache.sling.testing.mock.sling.junit.SlingContext;
import org.apache.sling.testing.mock.sling.servlet.MockSlingHttpServletRequest;
import org.apache.sling.testing.mock.sling.servlet.MockSlingHttpServletResponse;
import org.junit.Rule;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The PrintUI galleries through their servlet, on the galleries that the bundle ships, in a real repository (the XML is its export). */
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
        // The body is the assertion message, so a failure shows the XML.
        assertEquals(xml, 200, context.response().getStatus());
        assertFalse(xml, xml.contains("jcr:primaryType"));

        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        // "count" on the root gives the number of galleries.
        assertEquals("1", root.getAttribute("count"));
        // The first child is taken as the gallery element, so this relies on no whitespace text
        // node coming before it.
        Element gallery = (Element) root.getFirstChild();
        assertEquals("gallery", gallery.getTagName());
        assertEquals("Photos", gallery.getElementsByTagName("name").item(0).getTextContent());
        // The gallery URL must be the default configuration's, because client "default" has no
        // override in the repository.
        String galleryUrl = new ConfigurationServiceImpl().GetConfiguration(null).getGalleryUrl();
        assertEquals(galleryUrl, gallery.getElementsByTagName("url").item(0).getTextContent());
        Element category = (Element) gallery.getElementsByTagName("category").item(0);
        // The category's first child is its own text, which comes before the subcategory element.
        assertEquals("Nature", category.getFirstChild().getNodeValue());
        assertEquals("Trees", category.getElementsByTagName("subcategory").item(0).getTextContent());
        assertEquals("print", gallery.getElementsByTagName("runtime_qualifier").item(0).getTextContent());
    }

    /**
     * Each call gets its own request and response, so it can run on another thread without
     * touching context.request().
     */
    private String post(GetGalleriesServlet servlet, ResourceResolver resolver, String client) throws Exception {
        MockSlingHttpServletRequest request = new MockSlingHttpServletRequest(resolver, context.bundleContext());
        request.setMethod("POST");
        request.setParameterMap(Collections.<String, Object>singletonMap("c", client));
        MockSlingHttpServletResponse response = new MockSlingHttpServletResponse();
        servlet.service(request, response);
        return response.getOutputAsString();
    }

    @Test
    public void twoClientsAtOnce() throws Exception {
        // a second client, with a gallery URL of its own
        context.load().json("/SLING-INF/content/PrintUI.json", "/content/PrintUI");
        // The default client's content is copied to a new "other" node, which then gets its own
        // galleryUrl. The commit saves the change before the servlet reads it.
        context.resourceResolver().adaptTo(Session.class).getWorkspace().copy("/content/PrintUI/default", "/content/PrintUI/other");
        context.resourceResolver().getResource("/content/PrintUI/other").adaptTo(ModifiableValueMap.class).put("galleryUrl", "http://localhost:8080/other/");
        context.resourceResolver().commit();

        final GetGalleriesServlet servlet = new GetGalleriesServlet();
        final String[] other = new String[1];
        // the other client's request runs on a thread of its own while this one reads its galleries
        ResourceResolver resolver = new ResourceResolverWrapper(context.resourceResolver()) {
            @Override
            public <T> T adaptTo(Class<T> type) {
                Thread thread = new Thread(() -> {
                    try {
                        other[0] = post(servlet, context.resourceResolver(), "other");
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
                thread.start();
                try {
                    // join makes the order fixed: the inner request finishes before the outer one
                    // goes on.
                    thread.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.adaptTo(type);
            }
        };
        String xml = post(servlet, resolver, "default");
        // The outer answer must still carry the default URL after the inner request for "other"
        // has run on the same servlet instance.
        assertTrue(xml, xml.contains("<url>" + new ConfigurationServiceImpl().GetConfiguration(null).getGalleryUrl() + "</url>"));
        // The inner answer must carry the URL set on "other", not the default.
        assertTrue(other[0], other[0].contains("<url>http://localhost:8080/other/</url>"));
    }

    @Test
    public void unknownClient() throws Exception {
        context.request().setMethod("POST");
        context.request().setParameterMap(Collections.<String, Object>singletonMap("c", "nobody"));
        new GetGalleriesServlet().service(context.request(), context.response());
        // No content is loaded in this test, so "nobody" has no node and the servlet answers 404.
        assertEquals(404, context.response().getStatus());
    }
}
