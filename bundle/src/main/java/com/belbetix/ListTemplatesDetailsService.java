/*
 * Declares fetching template details for an auth id as an XML document.
 */
package com.belbetix;

import org.w3c.dom.Document;

public interface ListTemplatesDetailsService {
	  public Document getDetails(String authid);
}
