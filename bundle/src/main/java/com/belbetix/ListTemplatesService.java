/*
 * Declares fetching a template list for an auth id as a string.
 */
package com.belbetix;

public interface ListTemplatesService {
	  public String getList(String authid);
}
