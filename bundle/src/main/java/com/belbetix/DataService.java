/*
 * Declares fetching data for an id through a resolver in three forms: a ValueMap, a JSON object or
 * an XML document.
 */
package com.belbetix;

import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.api.resource.ValueMap;
import org.apache.sling.commons.json.JSONObject;
import org.w3c.dom.Document;

public interface DataService {
    ValueMap getData(ResourceResolver rr, String id);
    JSONObject getDataAsJSON(ResourceResolver rr, String id);
    Document getDataAsXML(ResourceResolver rr, String id);
}
