/*
 * Declares requesting a PDF for a job, with an XML document as the reply.
 */
package com.belbetix;

import org.w3c.dom.Document;

public interface RequestPdfService {
	  public Document requestPdf(String auth, String jobid);
}
