/*
 * Drives the LinkrUI servlets with the bundle's LinkrUI and DAM content loaded before each test,
 * and checks their status codes and JSON. The tests cover creating folders and assets, listing
 * assets with paging, type and name filters, and reading collections. Assets sit under one DAM
 * folder, and collection "all" is expected to resolve to that folder.
 */
package com.belbetix.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;

import org.apache.sling.api.resource.ModifiableValueMap;
import org.apache.sling.api.resource.ValueMap;
import org.apache.sling.commons.json.JSONObject;
import org.apache.sling.testing.mock.sling.junit.SlingContext;
import org.apache.sling.testing.mock.sling.servlet.MockSlingHttpServletResponse;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** Adding assets and folders, listing assets and collections through their servlets, on the content that the bundle ships. */
public class LinkrUIServletsTest {
    private static final String ASSETS = "/content/dam/linkrui";
    private static final String COLLECTIONS = "/content/LinkrUI/default/collections";

    @Rule
    public final SlingContext context = new SlingContext();

    @Before
    public void loadContent() {
        context.load().json("/SLING-INF/content/LinkrUI.json", "/content/LinkrUI");
        context.load().json("/SLING-INF/content/dam.json", "/content/dam");
    }

    /**
     * Arguments pair up as name, value, so an odd count runs past the array's end.
     */
    private MockSlingHttpServletResponse post(Servlet servlet, Object... params) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        context.request().setMethod("POST");
        context.request().setParameterMap(map);
        // A fresh response per call, so one post's status or output never carries into the next.
        MockSlingHttpServletResponse response = new MockSlingHttpServletResponse();
        servlet.service(context.request(), response);
        return response;
    }

    /**
     * Builds the node shape that QueryServiceImpl matches: an nt:file with an nt:resource
     * jcr:content carrying the mime type.
     */
    private void file(String name, String mimeType) {
        context.create().resource(ASSETS + "/" + name, "jcr:primaryType", "nt:file");
        context.create().resource(ASSETS + "/" + name + "/jcr:content", "jcr:primaryType", "nt:resource", "jcr:mimeType", mimeType);
    }

    @Test
    public void addFolder() throws Exception {
        MockSlingHttpServletResponse response = post(new AddFolderServlet(), "parent", ASSETS, "name", "photos");
        assertEquals(200, response.getStatus());
        assertEquals(ASSETS + "/photos", new JSONObject(response.getOutputAsString()).getString("path"));
        assertEquals("sling:Folder", context.resourceResolver().getResource(ASSETS + "/photos").getValueMap().get("jcr:primaryType"));

        // Repeating the same name gives 409, and a missing parent gives 404.
        assertEquals(409, post(new AddFolderServlet(), "parent", ASSETS, "name", "photos").getStatus());
        assertEquals(404, post(new AddFolderServlet(), "parent", "/content/none", "name", "photos").getStatus());
        // Omitting the name is expected to give 400.
        assertEquals(400, post(new AddFolderServlet(), "parent", ASSETS).getStatus());
    }

    @Test
    public void addAsset() throws Exception {
        MockSlingHttpServletResponse response = post(new AddAssetServlet(), "folder_id", ASSETS, "filename", "flyer.pdf",
                "collection_id", "all", "file", "%PDF-1.4".getBytes("US-ASCII"));
        assertEquals(200, response.getStatus());
        ValueMap content = context.resourceResolver().getResource(ASSETS + "/flyer.pdf/jcr:content").getValueMap();
        assertEquals("application/pdf", content.get("jcr:mimeType"));
        assertEquals("all", content.get("collection"));
        // No version was sent, so none is stored.
        assertNull(content.get("version"));
        assertEquals("nt:file", context.resourceResolver().getResource(ASSETS + "/flyer.pdf").getValueMap().get("jcr:primaryType"));

        // Without a filename the servlet is expected to answer 400.
        assertEquals(400, post(new AddAssetServlet(), "folder_id", ASSETS, "file", new byte[1]).getStatus());
    }

    @Test
    public void listAssets() throws Exception {
        file("a.pdf", "application/pdf");
        file("b.png", "image/png");
        file("c.jpg", "image/jpeg");
        file("d.txt", "text/plain");
        // sub is not a file, and e.png under it has no jcr:content. The default listing is
        // expected to count 3 of these nodes, starting with a.pdf.
        context.create().resource(ASSETS + "/sub/e.png", "jcr:primaryType", "nt:file");

        JSONObject all = new JSONObject(post(new AssetsLinkrUIServlet()).getOutputAsString());
        assertEquals(3, all.getInt("total"));
        assertEquals(ASSETS + "/a.pdf", all.getJSONArray("assets").getJSONObject(0).getString("id"));

        // page 1 with limit 2 is the second page, since pages count from zero. So skip is 2 and
        // subList(2,3) leaves one item, c.jpg, while the total stays 3.
        JSONObject page = new JSONObject(post(new AssetsLinkrUIServlet(), "collection_id", ASSETS, "page", "1", "limit", "2").getOutputAsString());
        assertEquals(3, page.getInt("total"));
        assertEquals(1, page.getJSONArray("assets").length());
        assertEquals("c.jpg", page.getJSONArray("assets").getJSONObject(0).getString("name"));

        // ext takes several values; png and txt give a total of 2.
        JSONObject png = new JSONObject(post(new AssetsLinkrUIServlet(), "ext", new String[] {"png", "txt"}).getOutputAsString());
        assertEquals(2, png.getInt("total"));
        // query "c." is a substring match on the name, so only c.jpg is found.
        JSONObject named = new JSONObject(post(new AssetsLinkrUIServlet(), "query", "c.").getOutputAsString());
        assertEquals("image/jpeg", named.getJSONArray("assets").getJSONObject(0).getString("mimetype"));
        assertEquals(1, named.getInt("total"));

        // An unknown collection folder gives 404.
        assertEquals(404, post(new AssetsLinkrUIServlet(), "collection_id", "/content/none").getStatus());
    }

    @Test
    public void collections() throws Exception {
        MockSlingHttpServletResponse response = post(new GetCollectionsServlet());
        assertEquals(200, response.getStatus());
        // The JSON is expected to carry no JCR node types.
        assertFalse(response.getOutputAsString().contains("nt:unstructured"));
        // Collection "all" maps to the assets folder's path as its id.
        assertEquals(ASSETS, new JSONObject(response.getOutputAsString()).getJSONObject("all").getString("id"));

        // collections without a title of their own
        context.resourceResolver().getResource(COLLECTIONS).adaptTo(ModifiableValueMap.class).remove("title");
        // Removing the title must not break either the collection list or a listing of collection
        // "all".
        assertEquals(200, post(new GetCollectionsServlet()).getStatus());
        assertEquals(200, post(new AssetsLinkrUIServlet(), "collection_id", "all").getStatus());
    }
}
