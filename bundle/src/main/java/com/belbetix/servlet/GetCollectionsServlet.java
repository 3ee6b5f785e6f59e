/*
 * Returns the collections tree stored at /content/LinkrUI/default/collections as pretty JSON for a
 * POST to /bin/linkrui/collections. The data is read through DataServiceImpl with the request's
 * resolver. The id of the "all" collection is logged when present, and jcr:primaryType entries are
 * stripped from the text before sending. A NullPointerException gives 404, any other failure gives
 * 403, and both are logged.
 */
package com.belbetix.servlet;

import com.belbetix.impl.DataServiceImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.ServerException;

import javax.jcr.Session;

import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.sling.SlingServlet;
import org.apache.sling.api.SlingHttpServletRequest;
import org.apache.sling.api.SlingHttpServletResponse;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.api.resource.ResourceResolverFactory;
import org.apache.sling.api.servlets.SlingAllMethodsServlet;
import org.apache.sling.commons.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SlingServlet(paths = "/bin/linkrui/collections", methods = "POST", metatype = false)
public class GetCollectionsServlet extends SlingAllMethodsServlet {
    private static final long serialVersionUID = 2598426539996787515L;
    protected final Logger log = LoggerFactory.getLogger(GetCollectionsServlet.class);
    private Session session;

    @Reference
    private ResourceResolverFactory resolverFactory;

    @Override
    protected void doGet(final SlingHttpServletRequest request, final SlingHttpServletResponse response)
            throws ServerException, IOException {
    }

    @Override
    protected void doPost(final SlingHttpServletRequest request, final SlingHttpServletResponse response) throws ServerException, IOException {
        String auth = request.getParameter("auth");
        try {
            String contentType = request.getContentType();
            if (contentType == null || "".equals(contentType)) {
                contentType = "unknown";
            }
            log.info("contentType=" + contentType);
            ResourceResolver resourceResolver = request.getResourceResolver();

            DataServiceImpl data = new DataServiceImpl();
            JSONObject json = data.getDataAsJSON(resourceResolver, "/content/LinkrUI/default/collections");
            // The opt* calls do not throw: a missing "all" gives a null path, and a missing "id"
            // gives an empty string. Either only affects the log line.
            JSONObject all = json.optJSONObject("all");
            String path = all == null ? null : all.optString("id");
            log.info("assets path=" + path);
            response.setCharacterEncoding("utf-8");
            response.setStatus(200);
            response.setContentType("application/json;charset=utf-8");
            PrintWriter respond = response.getWriter();
            // Matches "jcr:primaryType": followed by anything up to "nt:unstructured", on one
            // line, because .* does not cross line breaks. Since toString(4) puts each member on
            // its own line, an entry such as "jcr:primaryType": "nt:unstructured", is removed. An
            // entry with another value, or one with no trailing comma because it is the last
            // member, stays.
            String results = json.toString(4).replaceAll("\\\"jcr:primaryType\\\":.*\\\"nt:unstructured\\\",", "");  // strip jcr
            respond.print(results);
            respond.flush();
        } catch (NullPointerException e) {
            response.setStatus(404);
            log.error("error with post:", e);
        } catch (Exception e) {
            response.setStatus(403);
            log.error("error with post:", e);
        }
    }

    protected void bindResolverFactory(ResourceResolverFactory resolverFactory) {
        this.resolverFactory = resolverFactory;
    }

    protected void unbindResolverFactory(ResourceResolverFactory factory) {
        // Only the factory that is actually bound gets cleared.
        if (resolverFactory == factory) {
            resolverFactory = null;
        }
    }
}
