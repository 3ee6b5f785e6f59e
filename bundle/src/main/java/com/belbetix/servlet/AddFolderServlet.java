/*
 * Creates a folder at /bin/linkrui/add-folder from a POST that gives a parent path and a folder
 * name. It calls AssetServiceImpl.newFolder with the request's resource resolver and returns the
 * resulting JSON pretty-printed, using its "code" member as the HTTP status. A missing parameter
 * surfaces as a NullPointerException and gets 400 without logging; other failures also get 400,
 * with the error logged.
 */
package com.belbetix.servlet;

import com.belbetix.impl.AssetServiceImpl;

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

@SlingServlet(paths = "/bin/linkrui/add-folder", methods = "POST", metatype = false)
public class AddFolderServlet extends SlingAllMethodsServlet {
    private static final long serialVersionUID = 2598436539994787515L;
    protected final Logger log = LoggerFactory.getLogger(AddFolderServlet.class);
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
        String path;
        String folder;
        try {
            String contentType = request.getContentType();
            if (contentType == null || "".equals(contentType)) {
                contentType = "unknown";
            }
            // "parent" and "name" are both required; for an absent one getRequestParameter returns
            // null and getString throws, which is handled by the first catch below.
            path = request.getRequestParameter("parent").getString();
            folder = request.getRequestParameter("name").getString();
            log.info("contentType=" + contentType + "; path=" + path + "; folder=" + folder);
            ResourceResolver resourceResolver = request.getResourceResolver();
            AssetServiceImpl assetService = new AssetServiceImpl();
            JSONObject json = assetService.newFolder(resourceResolver, path, folder);
            response.setCharacterEncoding("utf-8");
            // A result without "code" makes getInt throw a JSONException, which falls to the
            // general catch: 400 and logged.
            int code = json.getInt("code");  // 200 or otherwise
            response.setStatus(code);
            response.setContentType("application/json;charset=utf-8");
            PrintWriter respond = response.getWriter();
            respond.print(json.toString(4));
            respond.flush();
        } catch (NullPointerException e) {
            response.setStatus(400);  // a parameter is missing
        } catch (Exception e) {
            response.setStatus(400);
            log.error("error with post:", e);
        }
    }

    protected void bindResolverFactory(ResourceResolverFactory resolverFactory) {
        this.resolverFactory = resolverFactory;
    }

    /**
     * Clears the field only if the departing factory is the bound one, so a stale unbind leaves a
     * newer binding in place.
     */
    protected void unbindResolverFactory(ResourceResolverFactory factory) {
        if (resolverFactory == factory) {
            resolverFactory = null;
        }
    }
}
