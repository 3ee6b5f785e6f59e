/*
 * Lists templates by posting encoded auth and include values to listalltemplates.php on the
 * configured admin URL, returning the reply as a string. getList stores the configuration for the
 * auth id in a per-thread slot first, which all four post methods read.
 */
package com.belbetix.api;

import com.belbetix.Configuration;
import com.belbetix.ListAllTemplatesService;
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
public class ListAllTemplates implements PrintUIService, ListAllTemplatesService {
	private static final Logger log = LoggerFactory.getLogger(ListAllTemplates.class);
	/**
	 * Must be set on the current thread before any post method runs; otherwise get() returns null
	 * and the call on it throws.
	 */
	private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();
	
	@Override
	public String getList(String authid, String include) {
		cfg.set(new ConfigurationServiceImpl().GetConfiguration(authid));
		return getString("auth="+encode(authid)+"&include="+encode(include));
	}
	@Override
	public InputStream getStream(String params, long timeout) {
		return postForStream(cfg.get().getAdminUrl(), "listalltemplates.php", params, timeout);
	}

	@Override
	public String getString(String params) {
		return postForString(cfg.get().getAdminUrl(), "listalltemplates.php", params);
	}

	@Override
	public Document getXML(String params) {
		return postForXML(cfg.get().getAdminUrl(), "listalltemplates.php", params);
	}
	@Override
	public int getStatus(String params) {
		return postForStatus(cfg.get().getAdminUrl(), "listalltemplates.php", params);
	}
	  
}
