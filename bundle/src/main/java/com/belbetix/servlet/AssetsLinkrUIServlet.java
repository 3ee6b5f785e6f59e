/*
 * Lists assets at /bin/linkrui/list-assets. It first picks the collection to search, falling back
 * to the "all" collection's id read from /content/LinkrUI/default/collections. It then turns the
 * requested file extensions into MIME types and turns page and limit into an offset.
 * QueryServiceImpl.execute runs with these values, and getResultsAsJSON is then asked for the same
 * offset and limit on that same instance. The result goes out as pretty JSON with status 200. A
 * NullPointerException anywhere gives 404 without logging; any other exception gives 400 and is
 * logged.
 */
package com.belbetix.servlet;

import com.belbetix.impl.DataServiceImpl;
import com.belbetix.impl.QueryServiceImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.ServerException;

import javax.jcr.Session;

import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.sling.SlingServlet;
import org.apache.jackrabbit.vault.util.MimeTypes;
import org.apache.sling.api.SlingHttpServletRequest;
import org.apache.sling.api.SlingHttpServletResponse;
import org.apache.sling.api.request.RequestParameter;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.api.resource.ResourceResolverFactory;
import org.apache.sling.api.servlets.SlingAllMethodsServlet;
import org.apache.sling.commons.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SlingServlet(paths = "/bin/linkrui/list-assets", methods = "POST", metatype = false)
public class AssetsLinkrUIServlet extends SlingAllMethodsServlet {
    private static final long serialVersionUID = 2598436539996787515L;
    protected final Logger log = LoggerFactory.getLogger(AssetsLinkrUIServlet.class);
    private Session session;

    @Reference
    private ResourceResolverFactory resolverFactory;

    @Override
    protected void doGet(final SlingHttpServletRequest request, final SlingHttpServletResponse response)
            throws ServerException, IOException {
    }

    @Override
    protected void doPost(final SlingHttpServletRequest request, final SlingHttpServletResponse response) throws ServerException, IOException {

        try {
            ResourceResolver resourceResolver = request.getResourceResolver();

            String contentType = request.getContentType();
            if (contentType == null || "".equals(contentType)) {
                contentType = "unknown";
            }

            String auth = request.getParameter("auth");

            // An absent value, an empty value and the literal "all" all select the all-assets
            // collection. If the collections data lacks "all" or its "id", getJSONObject/getString
            // throw a JSONException, which ends in 400.
            String path = request.getParameter("collection_id");
            if (path == null || "".equals(path) || "all".equals(path)) {
                DataServiceImpl data = new DataServiceImpl();
                JSONObject json = data.getDataAsJSON(resourceResolver, "/content/LinkrUI/default/collections");
                path = json.getJSONObject("all").getString("id");
            }

            String query = request.getParameter("query");

            // Each repeated "ext" value becomes one MIME type, so ext=pdf&ext=png yields two
            // entries. When no "ext" is sent, getRequestParameters returns null and the three
            // default types are used.
            RequestParameter[] extensions = request.getRequestParameters("ext");  // array of file extensions
            String[] mimeTypes;
            if (extensions == null) {  // default
                mimeTypes = new String[]{"application/pdf", "image/png", "image/jpeg"};
            } else {
                int count = extensions.length;
                mimeTypes = new String[count];
                for (int i=0; i < count; i++) {
                    mimeTypes[i] = MimeTypes.getMimeType(extensions[i].getString());
                }
            }
            // An empty value becomes "0". An absent value reaches parseInt as null, which throws
            // NumberFormatException, so absent or non-numeric input also gives page 0.
            String pageParam = request.getParameter("page");
            if ("".equals(pageParam)) pageParam = "0";
            int page = 0;
            try {
                page = Integer.parseInt(pageParam);
            } catch (NumberFormatException nfe) {
                page = 0;
            }
            // Same handling as page: empty, absent or non-numeric input gives 10.
            String limitParam = request.getParameter("limit");
            if ("".equals(limitParam)) limitParam = "10";
            int limit = 10;
            try {
                limit = Integer.parseInt(limitParam);
            } catch (NumberFormatException nfe) {
                limit = 10;
            }
            // page is zero-based: page=2 with limit=10 gives offset 20, the third block of ten.
            // Neither value is range-checked.
            int offset = page * limit;

            log.info("contentType=" + contentType + "; path=" + path + "; query=" + query + "; page=" + page
                    + "; #mimetypes=" + mimeTypes.length + "; offset=" + offset + "; limit=" + limit);

            QueryServiceImpl queryService = new QueryServiceImpl();
            // execute must run before getResultsAsJSON on this instance, and both get the same
            // offset and limit.
            queryService.execute(resourceResolver, path, query, mimeTypes, false, offset, limit);
            JSONObject json = queryService.getResultsAsJSON(offset, limit);
            response.setCharacterEncoding("utf-8");
            int code = 200;
            response.setStatus(code);
            response.setContentType("application/json;charset=utf-8");
            PrintWriter respond = response.getWriter();
            respond.print(json.toString(4));
            respond.flush();
        } catch (NullPointerException e) {
            response.setStatus(404);
        } catch (Exception e) {
            response.setStatus(400);
            log.error("error with post:", e);
        }
    }

    protected void bindResolverFactory(ResourceResolverFactory resolverFactory) {
        this.resolverFactory = resolverFactory;
    }

    /**
     * Only the currently bound factory is cleared; an unbind for a different instance is ignored.
     */
    protected void unbindResolverFactory(ResourceResolverFactory factory) {
        if (resolverFactory == factory) {
            resolverFactory = null;
        }
    }
}
