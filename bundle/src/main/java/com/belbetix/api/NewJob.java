/*
 * Creates a job through newjob.php on the configured IDS URL and returns its id, or "ERROR".
 * newJob loads the configuration for auth into a per-thread slot; getString then posts, parses the
 * XML reply and reads the root element's id attribute.
 */
package com.belbetix.api;

import com.belbetix.Configuration;
import com.belbetix.NewJobService;
import com.belbetix.PrintUIService;
import com.belbetix.impl.ConfigurationServiceImpl;

import java.io.InputStream;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Component
@Service
public class NewJob implements PrintUIService, NewJobService    
{
	private static final Logger log = LoggerFactory.getLogger(NewJob.class);
	private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();
	
	@Override
	//get a job id (returns data as a String with only the jobid in it).
	public String newJob(String auth, String assetid, String title) {
		cfg.set(new ConfigurationServiceImpl().GetConfiguration(auth));
		// Seconds since the epoch, sent as the order value; for example 1234567 ms becomes 1234 by
		// integer division.
		long timestamp = System.currentTimeMillis() / 1000L;
		// The asset id goes out as t and the third argument as n; the timestamp is a plain number
		// and is not encoded.
		return getString("auth="+encode(auth)+"&t="+encode(assetid)+"&order="+timestamp+"&n="+encode(title));
	}
	@Override
	public InputStream getStream(String params, long timeout) {
		return postForStream(cfg.get().getIdsUrl(), "newjob.php", params, timeout);
	}
	@Override
	public Document getXML(String params) {
		return postForXML(cfg.get().getIdsUrl(), "newjob.php", params);
	}
	@Override
	public String getString(String params) {
		Document doc = postForXML(cfg.get().getIdsUrl(), "newjob.php", params);
		String info = "ERROR";
		try {
			Element elem = doc.getDocumentElement();
			info = elem.getAttribute("id");
			// getAttribute yields an empty string when the id is missing
			if (info == null || info.isEmpty()) info = "ERROR";
			log.info(info);
		} catch (Exception e) {
			// Reached for a null doc or any failure reading it; unless info was already assigned
			// an id, "ERROR" is returned.
			log.error("error with post" , e);
		}
		return info;
	}
	@Override
	public int getStatus(String params) {
		return postForStatus(cfg.get().getIdsUrl(), "newjob.php", params);
	}


	  
}
