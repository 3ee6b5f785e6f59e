/*
 * Closes a remote job by posting the encoded auth and id to closejob.php on the configured IDS
 * URL, and returns true only when the status is 200. closeJob stores the configuration for auth in
 * a per-thread slot before posting, and the other post methods read that slot.
 */
package com.belbetix.api;

import com.belbetix.CloseJobService;
import com.belbetix.Configuration;
import com.belbetix.PrintUIService;
import com.belbetix.impl.ConfigurationServiceImpl;

import java.io.InputStream;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

@Component
@Service
public class CloseJob implements PrintUIService, CloseJobService    
{
	private static final Logger log = LoggerFactory.getLogger(CloseJob.class);
	/**
	 * Read by every post method; on a thread where closeJob has not set it, get() returns null and
	 * the call on it throws.
	 */
	private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();
	@Override
	public boolean closeJob(String auth, String jobid) {
		cfg.set(new ConfigurationServiceImpl().GetConfiguration(auth));
		int status = getStatus("auth="+encode(auth)+"&id="+encode(jobid));
		return (status==200);
	}
	
	@Override
	public InputStream getStream(String params, long timeout) {
		return postForStream(cfg.get().getIdsUrl(), "closejob.php", params, timeout);
	}
	@Override
	public String getString(String params) {
		return postForString(cfg.get().getIdsUrl(), "closejob.php", params);
	}
	@Override
	public Document getXML(String params) {
		return postForXML(cfg.get().getIdsUrl(), "closejob.php", params);
	}
	@Override
	public int getStatus(String params) {
		return postForStatus(cfg.get().getIdsUrl(), "closejob.php", params);
	}
	
}
