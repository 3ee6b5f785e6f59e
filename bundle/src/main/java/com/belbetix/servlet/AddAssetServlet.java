/*
 * Accepts a file upload at /bin/linkrui/add-asset. It reads the target folder, the file name, an
 * optional collection and version, and the "file" part from the request, and derives a MIME type
 * from the file name's extension. It passes all of these to AssetServiceImpl.create together with
 * the request's own resource resolver. The JSON that create returns is written back
 * pretty-printed, and its "code" member becomes the HTTP status. Any exception on the way,
 * including a missing required parameter, ends with status 400 and a logged error instead of a
 * body.
 */
package com.belbetix.servlet;

import com.belbetix.impl.AssetServiceImpl;

import java.io.IOException;
import java.io.InputStream;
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

@SlingServlet(paths = "/bin/linkrui/add-asset", methods = "POST", metatype = false)
public class AddAssetServlet extends SlingAllMethodsServlet {
    private static final long serialVersionUID = 2598436539994787515L;
    protected final Logger log = LoggerFactory.getLogger(AddAssetServlet.class);
    private Session session;

    /**
     * Filled through bindResolverFactory/unbindResolverFactory below; doPost works with the
     * request's resolver instead.
     */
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
        String filename;
        String mimetype;  // derived from the filename extension
        String collection, version;
        InputStream stream;
        try {
            String contentType = request.getContentType();
            if (contentType == null || "".equals(contentType)) {
                contentType = "unknown";
            }
            log.info("contentType=" + contentType);
            // folder_id is required: when it is absent, getRequestParameter returns null and
            // getString throws a NullPointerException, which the outer catch turns into 400.
            path = request.getRequestParameter("folder_id").getString();
            log.info("path=" + path);
            // collection_id and version are optional: any failure reading them, including absence,
            // leaves them null, and they are passed to create as null.
            try {
                collection = request.getRequestParameter("collection_id").getString();
            } catch (Exception ignored) {
                collection = null;
            }
            try {
                version = request.getRequestParameter("version").getString();
            } catch (Exception ignored) {
                version = null;
            }
            filename = request.getRequestParameter("filename").getString();
            log.info("contentType=" + contentType + "; path=" + path + "; filename=" + filename + "; collection=" + collection + "; version=" + version);
            // Uses the text after the last dot, so "report.v2.pdf" looks up "pdf". With no dot,
            // lastIndexOf returns -1 and the whole name is looked up, so "README" is treated as
            // its own extension.
            mimetype = MimeTypes.getMimeType(filename.substring(filename.lastIndexOf(".")+1));
            log.info("mimetype=" + mimetype);
            RequestParameter param = request.getRequestParameter("file");
            stream = param.getInputStream();
            log.info("got stream");
            ResourceResolver resourceResolver = request.getResourceResolver();
            AssetServiceImpl assetService = new AssetServiceImpl();
            JSONObject json = assetService.create(resourceResolver, path, filename, collection, version, mimetype, stream);
            response.setCharacterEncoding("utf-8");
            // If the service's JSON has no "code" member, getInt throws a JSONException and the
            // request ends in the 400 catch without a body.
            int code = json.getInt("code");  // 200 or otherwise
            response.setStatus(code);
            response.setContentType("application/json;charset=utf-8");
            PrintWriter respond = response.getWriter();
            // An indent factor of 4 pretty-prints each member on its own line.
            respond.print(json.toString(4));
            respond.flush();
        } catch (Exception e) {
            response.setStatus(400);
            log.error("error with post:", e);
        }
    }

    protected void bindResolverFactory(ResourceResolverFactory resolverFactory) {
        this.resolverFactory = resolverFactory;
    }

    /**
     * Clears the reference only when the departing service is the one held, so an unbind for an
     * older service does not wipe a newer binding.
     */
    protected void unbindResolverFactory(ResourceResolverFactory factory) {
        if (resolverFactory == factory) {
            resolverFactory = null;
        }
    }
}
