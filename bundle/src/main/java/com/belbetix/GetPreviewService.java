/*
 * Declares fetching a preview stream for a job, given an mtype value and a timeout.
 */
package com.belbetix;

import java.io.InputStream;

public interface GetPreviewService {
	  public InputStream getPreview(String auth, String jobid, String mtype, long timeout);
}
