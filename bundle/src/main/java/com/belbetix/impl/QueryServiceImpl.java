/*
 * Collects matching files into a list held by the instance, then serves slices of that list as
 * JSON or XML. execute must run before the getters. Each execute replaces the previous results, so
 * one instance holds one query at a time. A file matches when its jcr:content mime type is one of
 * the given names and, if where is given, its name contains where. Children that are not files are
 * searched only when deep is true.
 */
package com.belbetix.impl;

import com.belbetix.QueryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.sling.api.resource.Resource;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.commons.json.JSONArray;
import org.apache.sling.commons.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/****
 * finds the files of a folder by mime type and name; the results are then read page by page
 */
public class QueryServiceImpl implements QueryService {
	/**
	 * Filled by execute and read by both getters; the getters report the size of this whole list
	 * as the total.
	 */
	private final List<Map<String, String>> results = new ArrayList<Map<String, String>>();

	@Override
	public long execute(ResourceResolver rr, String from, String where, String[] names, boolean deep, int skip, int limit) {
		results.clear();
		// names is compared by equality with jcr:mimeType, so it must hold full types such as
		// image/png.
		find(rr.getResource(from), where, Arrays.asList(names), deep);
		return results.size();
	}

	private void find(Resource folder, String where, List<String> names, boolean deep) {
		for (Resource child : folder.getChildren()) {
			// Files are recognised by primary type alone; any other node goes to the recursion
			// branch.
			if ("nt:file".equals(child.getValueMap().get("jcr:primaryType", String.class))) {
				String mimeType = child.getChild("jcr:content").getValueMap().get("jcr:mimeType", String.class);
				// where is a case-sensitive substring of the node name, and null accepts any name.
				if (names.contains(mimeType) && (where == null || child.getName().contains(where))) {
					Map<String, String> asset = new LinkedHashMap<String, String>();
					asset.put("id", child.getPath());
					asset.put("name", child.getName());
					asset.put("mimetype", mimeType);
					results.add(asset);
				}
			} else if (deep) {
				find(child, where, names, deep);
			}
		}
	}

	private List<Map<String, String>> page(int skip, int limit) {
		int size = results.size();
		// Both bounds are clamped to the size. With 3 results, skip 2 and limit 2 give
		// subList(2,3), one item; skip 5 gives subList(3,3), which is empty.
		return results.subList(Math.min(skip, size), Math.min(skip + limit, size));
	}

	@Override
	public JSONObject getResultsAsJSON(int skip, int limit) {
		JSONArray assets = new JSONArray();
		for (Map<String, String> asset : page(skip, limit)) {
			assets.put(new JSONObject(asset));
		}
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		// The total counts all results, not just this page.
		json.put("total", results.size());
		json.put("assets", assets);
		return new JSONObject(json);
	}

	@Override
	public Document getResultsAsXML(int skip, int limit) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("assets");
			// As in the JSON, the total is the full count, not the page size.
			root.setAttribute("total", String.valueOf(results.size()));
			for (Map<String, String> asset : page(skip, limit)) {
				Element element = doc.createElement("asset");
				for (Map.Entry<String, String> entry : asset.entrySet()) {
					// Each map entry becomes an attribute, so every asset element carries id, name
					// and mimetype.
					element.setAttribute(entry.getKey(), entry.getValue());
				}
				root.appendChild(element);
			}
			doc.appendChild(root);
			return doc;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
