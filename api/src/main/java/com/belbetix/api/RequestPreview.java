/*
 * Requests a preview of a job. requestPreview loads the configuration for auth into a per-thread
 * slot and posts the auth, job id, type and resolution to requestpreview.php under the IDS URL,
 * returning the parsed XML reply. Each get method reads the slot, so requestPreview must have run
 * on the calling thread before any of them is used directly.
 */
package com.belbetix.api;

import com.belbetix.Configuration;
import com.belbetix.impl.ConfigurationServiceImpl;
import com.belbetix.PrintUIService;
import com.belbetix.RequestPreviewService;

import java.io.InputStream;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

@Component
@Service
public class RequestPreview implements PrintUIService, RequestPreviewService {
    /** Default log. */
    private static final Logger log = LoggerFactory
            .getLogger(RequestPreview.class);

    /**
     * One configuration per thread, so concurrent previews for different accounts each use their
     * own IDS URL. It stays set after the call returns.
     */
    private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();

    @Override
    public Document requestPreview(String auth, String jobid, String mtype,
            String res) {
        cfg.set(new ConfigurationServiceImpl().GetConfiguration(auth));
        // mtype is sent under the key type and res under res, each through encode; neither value
        // is checked here.
        return this.getXML("auth=" + encode(auth) + "&id=" + encode(jobid) + "&type=" + encode(mtype)
                + "&res=" + encode(res));
    }

    @Override
    public InputStream getStream(String params, long timeout) {
        return this.postForStream(cfg.get().getIdsUrl(), "requestpreview.php",
                params, timeout);
    }

    @Override
    public String getString(String params) {
        return this.postForString(cfg.get().getIdsUrl(), "requestpreview.php",
                params);
    }

    @Override
    public Document getXML(String params) {
        return this.postForXML(cfg.get().getIdsUrl(), "requestpreview.php", params);
    }

    @Override
    public int getStatus(String params) {
        return this
                .postForStatus(cfg.get().getIdsUrl(), "requestpreview.php", params);
    }

}
