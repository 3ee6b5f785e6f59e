/*
 * Asks requestpdf.php on the configured IDS URL to produce a PDF for a job and returns the XML
 * reply. requestPdf loads the configuration for auth into a per-thread slot, which all four post
 * methods read.
 */
package com.belbetix.api;

import com.belbetix.Configuration;
import com.belbetix.PrintUIService;
import com.belbetix.RequestPdfService;
import com.belbetix.impl.ConfigurationServiceImpl;

import java.io.InputStream;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

@Component
@Service
public class RequestPdf implements PrintUIService, RequestPdfService
{
	private static final Logger log = LoggerFactory.getLogger(RequestPdf.class);
	/**
	 * Set only by requestPdf; a post method run first on a thread reads null here and fails.
	 */
	private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();
	
	@Override
	public Document requestPdf(String auth, String jobid) {
		cfg.set(new ConfigurationServiceImpl().GetConfiguration(auth));
		// The preset value is a fixed literal appended as written, not passed through encode like
		// auth and id.
		return getXML("auth="+encode(auth)+"&id="+encode(jobid)+"&preset=[PDF/X-4:2008]");
	}
	@Override
	public InputStream getStream(String params, long timeout) {
		return postForStream(cfg.get().getIdsUrl(), "requestpdf.php", params, timeout);
	}
	@Override
	public String getString(String params) {
		return postForString(cfg.get().getIdsUrl(), "requestpdf.php", params);
	}
	@Override
	public Document getXML(String params) {
		return postForXML(cfg.get().getIdsUrl(), "requestpdf.php", params);
	}
	@Override
	public int getStatus(String params) {
		return postForStatus(cfg.get().getIdsUrl(), "requestpdf.php", params);
	}
	  
}
