/*
 * Opens a job by posting the encoded auth and id to openjob.php on the configured IDS URL. openJob
 * loads the configuration for auth into a per-thread slot before posting, and the stream, string,
 * XML and status methods all read the URL from that slot.
 */
package com.belbetix.api;

import com.belbetix.Configuration;
import com.belbetix.OpenJobService;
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
public class OpenJob implements PrintUIService, OpenJobService    
{
	private static final Logger log = LoggerFactory.getLogger(OpenJob.class);
	/**
	 * Empty on a thread until openJob sets it, so calling a post method first makes get() return
	 * null and the call fail.
	 */
	private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();
	
	@Override
	//this will return true for success and false for failure, and success is determined by a status code of 200.
	public boolean openJob(String auth, String jobid) {
		cfg.set(new ConfigurationServiceImpl().GetConfiguration(auth));
		int status = getStatus("auth="+encode(auth)+"&id="+encode(jobid));
		return (status==200);
	}
	
	@Override
	public InputStream getStream(String params, long timeout) {
		return postForStream(cfg.get().getIdsUrl(), "openjob.php", params, timeout);
	}
	@Override
	public String getString(String params) {
		return postForString(cfg.get().getIdsUrl(), "openjob.php", params);
	}
	@Override
	public Document getXML(String params) {
		return postForXML(cfg.get().getIdsUrl(), "openjob.php", params);
	}
	@Override
	public int getStatus(String params) {
		return postForStatus(cfg.get().getIdsUrl(), "openjob.php", params);
	}
	  
}
