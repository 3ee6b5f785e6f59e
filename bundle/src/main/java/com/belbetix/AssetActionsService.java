/*
 * Declares calls that, given auth and a job id, return a preview or PDF stream.
 */
package com.belbetix;

import java.io.InputStream;

public interface AssetActionsService {
	  public InputStream requestAndGetPreview(String auth, String jobid, String mtype, String res);
	  public InputStream requestAndGetPdf(String auth, String jobid);
}
