/*
 * Declares closing a job by auth and job id, with a boolean result.
 */
package com.belbetix;

public interface CloseJobService {
	  public boolean closeJob(String auth, String jobid);
}
