/*
 * Declares opening a job by auth and job id, with a boolean result.
 */
package com.belbetix;

public interface OpenJobService {
	  public boolean openJob(String auth, String jobid);
}
