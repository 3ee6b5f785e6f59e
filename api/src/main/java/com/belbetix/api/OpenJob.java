/*
 * Opens a job on a remote service. openJob loads the configuration for the auth value into a
 * per-thread slot and posts the auth and job id to openjob.php under the IDS URL, reporting
 * success from the returned status alone. The other get methods share the endpoint and the slot,
 * so openJob must run first on the calling thread.
 */
package com.belbetix.api;

import com.belbetix.Configuration;
import com.belbetix.impl.ConfigurationServiceImpl;
import com.belbetix.OpenJobService;
import com.belbetix.PrintUIService;

import java.io.InputStream;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

@Component
@Service
public class OpenJob implements PrintUIService, OpenJobService {
    /** Default log. */
    private static final Logger log = LoggerFactory.getLogger(OpenJob.class);

    /**
     * Remains set on the thread after openJob returns; the next openJob on that thread overwrites
     * it.
     */
    private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();

    @Override
    public boolean openJob(String auth, String jobid) {
        cfg.set(new ConfigurationServiceImpl().GetConfiguration(auth));
        int status = getStatus("auth=" + encode(auth) + "&id=" + encode(jobid));
        // Returns true only for a status of exactly 200; any other value, for example 201 or 404,
        // gives false.
        return status == 200;
    }

    @Override
    public InputStream getStream(String params, long timeout) {
        return this.postForStream(cfg.get().getIdsUrl(), "openjob.php", params,
                timeout);
    }

    @Override
    public String getString(String params) {
        return this.postForString(cfg.get().getIdsUrl(), "openjob.php", params);
    }

    @Override
    public Document getXML(String params) {
        return this.postForXML(cfg.get().getIdsUrl(), "openjob.php", params);
    }

    @Override
    public int getStatus(String params) {
        return this.postForStatus(cfg.get().getIdsUrl(), "openjob.php", params);
    }

}
