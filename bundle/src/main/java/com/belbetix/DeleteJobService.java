/*
 * Declares deleting a job by auth and job id, with a boolean result.
 */
package com.belbetix;

public interface DeleteJobService {
	  public boolean deleteJob(String auth, String jobid);
}
