/*
 * Gets a PrintUI preview or PDF in two steps: a request that has PrintUI produce the file for a
 * job, then a fetch of that file. The fetch uses a 60-second timeout.
 */
package com.belbetix.api;

import com.belbetix.AssetActionsService;

import java.io.InputStream;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/*****
 * asks PrintUI for a preview or a pdf of a job and then gets it
 */
@Component
@Service
public class AssetActions implements AssetActionsService
{
	private static final Logger log = LoggerFactory.getLogger(AssetActions.class);
	/**
	 * Milliseconds, passed to both fetches.
	 */
	private static final long TIMEOUT = 60000;

	@Override
	public InputStream requestAndGetPreview(String auth, String jobid, String mtype, String res) {
		// The request's result is discarded, but it must run first: PrintUIJobsTest expects a
		// fetch without a prior request to give null.
		new RequestPreview().requestPreview(auth, jobid, mtype, res);
		return new GetPreview().getPreview(auth, jobid, mtype, TIMEOUT);
	}

	@Override
	public InputStream requestAndGetPdf(String auth, String jobid) {
		// The request's XML answer names the PDF's location, which getPdf takes as an argument.
		Document doc = new RequestPdf().requestPdf(auth, jobid);
		String loc = doc.getDocumentElement().getAttribute("loc");  // where the pdf is kept
		log.info("pdf of " + jobid + " at " + loc);
		return new GetPdf().getPdf(auth, jobid, loc, TIMEOUT);
	}
}
