/*
 * Declares creating a job from auth, asset and template ids, returning a string.
 */
package com.belbetix;

public interface NewJobService {
	public String newJob(String auth, String assetid, String templateid);
}
