/*
 * Fetches a PDF for a job as a stream. getPdf stores the account's configuration in a per-thread
 * slot, builds the auth, id and loc parameters, and posts them to requestpdf.php under the IDS URL
 * with the caller's timeout. The other get methods use the same endpoint and also need getPdf to
 * have set the slot on the current thread.
 */
package com.belbetix.api;

import com.belbetix.Configuration;
import com.belbetix.impl.ConfigurationServiceImpl;
import com.belbetix.GetPdfService;
import com.belbetix.PrintUIService;

import java.io.InputStream;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

@Component
@Service
public class GetPdf implements PrintUIService, GetPdfService {
    /** Default log. */
    private static final Logger log = LoggerFactory.getLogger(GetPdf.class);

    /**
     * One configuration per thread, so concurrent calls for different accounts each read their own
     * URL; a thread that never called getPdf reads null here.
     */
    private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();

    @Override
    public InputStream getPdf(String auth, String jobid, String loc,
            long timeout) {
        cfg.set(new ConfigurationServiceImpl().GetConfiguration(auth));
        // The timeout is handed unchanged to postForStream, and this method applies no limit of
        // its own.
        return getStream("auth=" + encode(auth) + "&id=" + encode(jobid) + "&loc=" + encode(loc),
                timeout);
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
