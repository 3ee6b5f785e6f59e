/*
 * Fetches template details as an XML document from listtemplatesdetails.php on the configured
 * admin URL. getDetails loads the configuration for the auth id into a per-thread slot, then posts
 * the encoded auth through getXML; the stream, string and status variants post to the same script
 * from the same slot.
 */
package com.belbetix.api;

import com.belbetix.Configuration;
import com.belbetix.ListTemplatesDetailsService;
import com.belbetix.PrintUIService;
import com.belbetix.impl.ConfigurationServiceImpl;

import java.io.InputStream;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/****
 * lists the templates with their details as an XML document
 */
@Component
@Service
public class ListTemplatesDetails implements PrintUIService, ListTemplatesDetailsService {
	private static final Logger log = LoggerFactory.getLogger(ListTemplatesDetails.class);
	/**
	 * Per-thread configuration; getDetails must set it on the same thread before any post method,
	 * or get() yields null and the call fails.
	 */
	private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();
	
	@Override
	public Document getDetails(String authid) {
		cfg.set(new ConfigurationServiceImpl().GetConfiguration(authid));
		return getXML("auth="+encode(authid));
	}
	@Override
	public InputStream getStream(String params, long timeout) {
		return postForStream(cfg.get().getAdminUrl(), "listtemplatesdetails.php", params, timeout);
	}

	@Override
	public String getString(String params) {
		return postForString(cfg.get().getAdminUrl(), "listtemplatesdetails.php", params);
	}

	@Override
	public Document getXML(String params) {
		return postForXML(cfg.get().getAdminUrl(), "listtemplatesdetails.php", params);
	}
	@Override
	public int getStatus(String params) {
		return postForStatus(cfg.get().getAdminUrl(), "listtemplatesdetails.php", params);
	}
	  
}
