/*
 * Creates a job and returns its id. newJob loads the account's configuration into a per-thread
 * slot, adds a timestamp in seconds as the order value, and posts to newjob.php under the IDS URL.
 * getString parses the XML reply and takes the id attribute of the root element, falling back to
 * the text ERROR on any failure. All get methods read the slot, so newJob must set it first on the
 * same thread.
 */
package com.belbetix.api;

import com.belbetix.Configuration;
import com.belbetix.impl.ConfigurationServiceImpl;
import com.belbetix.NewJobService;
import com.belbetix.PrintUIService;

import java.io.InputStream;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Component
@Service
public class NewJob implements PrintUIService, NewJobService {

    /** Default log. */
    private static final Logger log = LoggerFactory.getLogger(NewJob.class);

    /**
     * This is the per-thread configuration. newJob sets it, and it is left in place afterwards.
     */
    private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();

    @Override
    public String newJob(String auth, String t, String n) {
        cfg.set(new ConfigurationServiceImpl().GetConfiguration(auth));
        // Integer division turns milliseconds into whole seconds, so 12345678 ms gives
        // order=12345. The value is digits only and is added without encode.
        long timestamp = System.currentTimeMillis() / 1000;
        return this.getString("auth=" + encode(auth) + "&t=" + encode(t) + "&order="
                + timestamp + "&n=" + encode(n));
    }

    @Override
    public InputStream getStream(String params, long timeout) {
        return this.postForStream(cfg.get().getIdsUrl(), "newjob.php", params,
                timeout);
    }

    @Override
    public Document getXML(String params) {
        return this.postForXML(cfg.get().getIdsUrl(), "newjob.php", params);
    }

    @Override
    public String getString(String params) {
        // Unlike the other classes, getString here posts for XML rather than calling
        // postForString, so that it can read the id attribute.
        Document doc = this.postForXML(cfg.get().getIdsUrl(), "newjob.php", params);
        // ERROR is the result whenever no usable id is found. A null doc makes the next lines
        // throw a NullPointerException, which the catch swallows, so this default is kept.
        String info = "ERROR";
        try {
            Element elem = doc.getDocumentElement();
            info = elem.getAttribute("id");
            // a missing attribute comes back as an empty string
            if (info == null || info.isEmpty()) {
                info = "ERROR";
            }
            log.info(info);
        } catch (Exception e) {
            // The exception is logged with its stack trace and not rethrown, so callers only ever
            // get a string back.
            log.error("error with post", e);
        }
        return info;
    }

    @Override
    public int getStatus(String params) {
        return this.postForStatus(cfg.get().getIdsUrl(), "newjob.php", params);
    }

}
