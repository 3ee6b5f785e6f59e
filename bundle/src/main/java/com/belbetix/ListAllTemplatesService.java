package com.belbetix;

/****
 * lists all the templates for a given domain and domain's subdomains
 */
public interface ListAllTemplatesService {
	  /**
	   * The include filter is a plain String, and the list returns as one String.
	   */
	  public String getList(String authid, String include);
}
