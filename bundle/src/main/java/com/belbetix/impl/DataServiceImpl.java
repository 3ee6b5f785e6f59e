/*
 * Reads a resource's content in three shapes: its raw property map; a JSON tree that recurses into
 * every descendant; or an XML DOM. The DOM is built by piping the JCR session's document-view
 * export through an identity SAX transformer into a DOMResult.
 */
package com.belbetix.impl;

import com.belbetix.DataService;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.jcr.Session;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.apache.sling.api.resource.Resource;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.api.resource.ValueMap;
import org.apache.sling.commons.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/****
 * the content of a resource: its properties, as JSON (with its children), or as XML (JCR document view)
 */
public class DataServiceImpl implements DataService {
	private static final Logger log = LoggerFactory.getLogger(DataServiceImpl.class);

	@Override
	public ValueMap getData(ResourceResolver rr, String id) {
		return rr.getResource(id).getValueMap();
	}

	@Override
	public JSONObject getDataAsJSON(ResourceResolver rr, String id) {
		return toJSON(rr.getResource(id));
	}

	// the properties first, then each child as a nested object
	private JSONObject toJSON(Resource resource) {
		// The copy into a LinkedHashMap lets children be added. A child whose name equals a
		// property name replaces that property in the output.
		Map<String, Object> map = new LinkedHashMap<String, Object>(resource.getValueMap());
		for (Resource child : resource.getChildren()) {
			map.put(child.getName(), toJSON(child));
		}
		return new JSONObject(map);
	}

	@Override
	public Document getDataAsXML(ResourceResolver rr, String id) {
		try {
			// A TransformerHandler with no stylesheet is an identity transform: it takes the SAX
			// events as they come and writes them into its result.
			TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
			DOMResult result = new DOMResult();
			handler.setResult(result);
			// skipBinary is true and noRecurse is false, so binary properties are left out and the
			// whole subtree is exported.
			rr.adaptTo(Session.class).exportDocumentView(id, handler, true, false);
			// For an empty DOMResult the transformer creates a Document node to hold the output,
			// which is what allows this cast.
			return (Document) result.getNode();
		} catch (Exception e) {
			log.error("cannot export " + id, e);
			// Any failure, including a path that does not exist, is logged and gives null.
			return null;
		}
	}
}
