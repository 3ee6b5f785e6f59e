/*
 * Fetches template details as parsed XML. getDetails loads the configuration for authid into a
 * per-thread slot and posts the auth parameter to listtemplatesdetails.php under the admin URL,
 * handing back the Document from postForXML. The stream, string and status variants reach the same
 * endpoint and rely on the slot that getDetails fills on the current thread.
 */
package com.belbetix.api;

import com.belbetix.Configuration;
import com.belbetix.impl.ConfigurationServiceImpl;
import com.belbetix.ListTemplatesDetailsService;
import com.belbetix.PrintUIService;

import java.io.InputStream;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

@Component
@Service
public class ListTemplatesDetails implements PrintUIService,
        ListTemplatesDetailsService {
    /** Default log. */
    private static final Logger log = LoggerFactory.getLogger(ListTemplatesDetails.class);

    /**
     * Holds one configuration per thread, so two threads serving different accounts each use their
     * own admin URL.
     */
    private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();

    @Override
    public Document getDetails(String authid) {
        cfg.set(new ConfigurationServiceImpl().GetConfiguration(authid));
        // The Document from postForXML is passed straight to the caller without inspection.
        return getXML("auth=" + encode(authid));
    }

    @Override
    public InputStream getStream(String params, long timeout) {
        return this.postForStream(cfg.get().getAdminUrl(),
                "listtemplatesdetails.php", params, timeout);
    }

    @Override
    public String getString(String params) {
        return this.postForString(cfg.get().getAdminUrl(), "listtemplatesdetails.php",
                params);
    }

    @Override
    public Document getXML(String params) {
        return this.postForXML(cfg.get().getAdminUrl(), "listtemplatesdetails.php",
                params);
    }

    @Override
    public int getStatus(String params) {
        return this.postForStatus(cfg.get().getAdminUrl(), "listtemplatesdetails.php",
                params);
    }

}
