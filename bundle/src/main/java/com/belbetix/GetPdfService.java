/*
 * Declares fetching a PDF stream for a job, given a loc value and a timeout.
 */
package com.belbetix;

import java.io.InputStream;

public interface GetPdfService {
	  public InputStream getPdf(String auth, String jobid, String loc, long timeout);
	 
}
