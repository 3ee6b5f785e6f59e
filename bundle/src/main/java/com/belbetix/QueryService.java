/*
 * Declares running a query from from, where, names, a deep flag, skip and limit, returning a long;
 * the result getters take no query or resolver of their own, only skip and limit, and give JSON or
 * XML.
 */
package com.belbetix;

import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.commons.json.JSONObject;
import org.w3c.dom.Document;

public interface QueryService {
    long   execute(ResourceResolver rr, String from, String where, String[] names, boolean deep, int skip, int limit);
    JSONObject    getResultsAsJSON(int skip, int limit);
    Document getResultsAsXML(int skip, int limit);
}
