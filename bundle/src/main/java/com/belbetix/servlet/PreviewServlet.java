/*
 * Streams a JPEG preview of a job for a GET to /bin/printui-preview. It takes jobid and auth and
 * loads the configuration for auth. It opens the job through OpenJob and, only if that returns
 * true, asks AssetActions for a preview with "jpeg" and "300" and copies the stream to the
 * response for inline display. When the job does not open, nothing is written and the response
 * keeps its default status. POST does nothing.
 */
package com.belbetix.servlet;

import com.belbetix.api.AssetActions;
import com.belbetix.api.OpenJob;
import com.belbetix.impl.ConfigurationServiceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.rmi.ServerException;

import javax.jcr.Session;

import org.apache.commons.io.IOUtils;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.sling.SlingServlet;
import org.apache.sling.api.SlingHttpServletRequest;
import org.apache.sling.api.SlingHttpServletResponse;
import org.apache.sling.api.resource.ResourceResolverFactory;
import org.apache.sling.api.servlets.SlingAllMethodsServlet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SlingServlet(paths = "/bin/printui-preview", methods = "GET", metatype = false)
public class PreviewServlet extends SlingAllMethodsServlet {
    private static final long serialVersionUID = 2598426539996789515L;
    protected final Logger log = LoggerFactory.getLogger(PreviewServlet.class);
    private Session session;

    @Reference
    private ResourceResolverFactory resolverFactory;

    @Override
    protected void doGet(final SlingHttpServletRequest request, final SlingHttpServletResponse response)
            throws ServerException, IOException {

        String jobid = request.getParameter("jobid");
        String job = jobid;
        // jobid is required; if it is absent this line throws. The replacement string is one
        // literal backslash, so "a/b" becomes "a\b" for the job calls.
        job = job.replaceAll("/", "\\\\");
        String auth = request.getParameter("auth");
        ConfigurationServiceImpl configurationService = new ConfigurationServiceImpl();
        // Runs before the job calls; its return value is not used here.
        configurationService.GetConfiguration(auth);

        OpenJob openJob = new OpenJob();
        boolean goodToGo = openJob.openJob(auth, job);
        if (goodToGo) {
            AssetActions assetActions = new AssetActions();
            InputStream stream = assetActions.requestAndGetPreview(auth, job, "jpeg", "300");
            response.setContentType("image/jpeg");
            // The file name is built from the original jobid, slashes included, and URL-encoded:
            // "a/b" becomes "a%2Fb.jpg".
            response.setHeader("Content-Disposition", "inline; filename=" + URLEncoder.encode(jobid + ".jpg", "UTF-8"));
            try {
                // The finally block closes the preview stream even if copying to the client fails.
                IOUtils.copy(stream, response.getOutputStream());
            } finally {
                IOUtils.closeQuietly(stream);
            }
        }
    }

    @Override
    protected void doPost(final SlingHttpServletRequest request, final SlingHttpServletResponse response) throws ServerException, IOException {
        // not implemented
    }

    protected void bindResolverFactory(ResourceResolverFactory resolverFactory) {
        this.resolverFactory = resolverFactory;
    }

    protected void unbindResolverFactory(ResourceResolverFactory factory) {
        // Only the factory that is currently bound gets cleared.
        if (resolverFactory == factory) {
            resolverFactory = null;
        }
    }
}
