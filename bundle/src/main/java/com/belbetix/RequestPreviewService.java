/*
 * Declares requesting a preview for a job by mtype and res, with an XML document as the reply.
 */
package com.belbetix;

import org.w3c.dom.Document;

public interface RequestPreviewService {
	  public Document requestPreview(String auth, String jobid, String mtype, String res);
}
