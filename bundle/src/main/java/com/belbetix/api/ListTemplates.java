/*
 * Lists templates for an auth id by posting it, encoded, to listtemplates.php on the configured
 * admin URL and returning the reply string. getList loads the configuration for that id into a
 * per-thread slot before the post, and each of the four post methods reads the URL from it.
 */
package com.belbetix.api;

import com.belbetix.Configuration;
import com.belbetix.ListTemplatesService;
import com.belbetix.PrintUIService;
import com.belbetix.impl.ConfigurationServiceImpl;

import java.io.InputStream;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/****
 * lists the templates for the given auth id
 */
@Component
@Service
public class ListTemplates implements PrintUIService, ListTemplatesService {
	private static final Logger log = LoggerFactory.getLogger(ListTemplates.class);
	/**
	 * Only getList fills this slot, so calling a post method first on a thread reads null and
	 * fails.
	 */
	private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();
	
	@Override
	public String getList(String authid) {
		cfg.set(new ConfigurationServiceImpl().GetConfiguration(authid));
		return getString("auth="+encode(authid));
	}
	@Override
	public InputStream getStream(String params, long timeout) {
		return postForStream(cfg.get().getAdminUrl(), "listtemplates.php", params, timeout);
	}

	@Override
	public String getString(String params) {
		return postForString(cfg.get().getAdminUrl(), "listtemplates.php", params);
	}

	@Override
	public Document getXML(String params) {
		return postForXML(cfg.get().getAdminUrl(), "listtemplates.php", params);
	}
	@Override
	public int getStatus(String params) {
		return postForStatus(cfg.get().getAdminUrl(), "listtemplates.php", params);
	}
	  
}
