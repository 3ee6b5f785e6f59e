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

    private Configuration cfg;

    @Override
    public boolean openJob(String auth, String jobid) {
        cfg = new ConfigurationServiceImpl().GetConfiguration(auth);
        int status = getStatus("auth=" + auth + "&id=" + jobid);
        return status == 200;
    }

    @Override
    public InputStream getStream(String params, long timeout) {
        return this.postForStream(cfg.getIdsUrl(), "openjob.php", params,
                timeout);
    }

    @Override
    public String getString(String params) {
        return this.postForString(cfg.getIdsUrl(), "openjob.php", params);
    }

    @Override
    public Document getXML(String params) {
        return this.postForXML(cfg.getIdsUrl(), "openjob.php", params);
    }

    @Override
    public int getStatus(String params) {
        return this.postForStatus(cfg.getIdsUrl(), "openjob.php", params);
    }

}
