/*
 * Asks a remote service to render a job as PDF. requestPdf loads the account's configuration into
 * a per-thread slot and posts the auth, the job id and a fixed preset to requestpdf.php under the
 * IDS URL, returning the XML reply. The stream, string and status methods reach the same endpoint
 * and also read that slot, so requestPdf must set it first on the same thread.
 */
package com.belbetix.api;

import com.belbetix.Configuration;
import com.belbetix.impl.ConfigurationServiceImpl;
import com.belbetix.PrintUIService;
import com.belbetix.RequestPdfService;

import java.io.InputStream;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

@Component
@Service
public class RequestPdf implements PrintUIService, RequestPdfService {
    /** Default log. */
    private static final Logger log = LoggerFactory.getLogger(RequestPdf.class);
    
    /**
     * This is the per-thread configuration; a thread that has not called requestPdf reads null
     * here.
     */
    private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();

    @Override
    public Document requestPdf(String auth, String jobid) {
        cfg.set(new ConfigurationServiceImpl().GetConfiguration(auth));
        // The preset is a constant appended as written, without encode, so every request carries
        // the same preset whatever the caller passes.
        return this.getXML("auth=" + encode(auth) + "&id=" + encode(jobid)
                + "&preset=[PDF/X-4:2008]");
    }

    @Override
    public InputStream getStream(String params, long timeout) {
        return this.postForStream(cfg.get().getIdsUrl(), "requestpdf.php", params,
                timeout);
    }

    @Override
    public String getString(String params) {
        return this.postForString(cfg.get().getIdsUrl(), "requestpdf.php", params);
    }

    @Override
    public Document getXML(String params) {
        return this.postForXML(cfg.get().getIdsUrl(), "requestpdf.php", params);
    }

    @Override
    public int getStatus(String params) {
        return this.postForStatus(cfg.get().getIdsUrl(), "requestpdf.php", params);
    }

}
