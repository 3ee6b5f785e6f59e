/*
 * Fetches a job's preview by posting auth, id and type to getpreview.php under the client's
 * idsUrl. getPreview must run first on a thread: it stores the client's configuration in a
 * per-thread slot, and the four getters read from it. Calling a getter alone on a fresh thread
 * dereferences an empty slot.
 */
package com.belbetix.api;

import com.belbetix.Configuration;
import com.belbetix.GetPreviewService;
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
/*****
 * returns a preview
 */
public class GetPreview implements PrintUIService, GetPreviewService
{
	private static final Logger log = LoggerFactory.getLogger(GetPreview.class);
	/**
	 * With one slot per thread, concurrent calls on a shared instance each post to their own
	 * client's server.
	 */
	private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();

	@Override
	public InputStream getPreview(String auth, String jobid, String mtype, long timeout) {
		cfg.set(new ConfigurationServiceImpl().GetConfiguration(auth));
		// For auth "acme", jobid "7" and mtype "jpeg" the body is auth=acme&id=7&type=jpeg.
		// Encoding each value keeps an & or % inside a value from splitting the body.
		return getStream("auth="+encode(auth)+"&id="+encode(jobid)+"&type="+encode(mtype), timeout);
	}
	@Override
	public InputStream getStream(String params, long timeout) {
		return postForStream(cfg.get().getIdsUrl(), "getpreview.php", params, timeout);
	}
	@Override
	public String getString(String params) {
		return postForString(cfg.get().getIdsUrl(), "getpreview.php", params);
	}
	@Override
	public Document getXML(String params) {
		return postForXML(cfg.get().getIdsUrl(), "getpreview.php", params);
	}
	@Override
	public int getStatus(String params) {
		return postForStatus(cfg.get().getIdsUrl(), "getpreview.php", params);
	}
	
}
