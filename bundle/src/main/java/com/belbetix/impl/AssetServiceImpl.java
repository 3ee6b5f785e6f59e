/*
 * Creates nodes through a Sling ResourceResolver. Files become nt:file nodes whose jcr:content
 * child holds the stream and optional metadata; folders become sling:Folder nodes with no child.
 * Both go through one helper that checks the parent exists and the name is free, creates, commits,
 * and reports the outcome as JSON. A failed commit is reported as code 500.
 */
package com.belbetix.impl;

import com.belbetix.AssetService;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.sling.api.resource.PersistenceException;
import org.apache.sling.api.resource.Resource;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.commons.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/****
 * adds assets (files) and folders; the answer's code is 200, 404 (no such folder) or 409 (the name is taken)
 */
public class AssetServiceImpl implements AssetService {
	private static final Logger log = LoggerFactory.getLogger(AssetServiceImpl.class);

	@Override
	public JSONObject create(ResourceResolver rr, String path, String filename, String collection, String version, String mimetype, InputStream content) {
		// Properties of the jcr:content child. A null mimetype, collection or version is left out
		// rather than stored, so a reader finds no such property.
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("jcr:primaryType", "nt:unstructured");
		properties.put("jcr:data", content);
		if (mimetype != null) properties.put("jcr:mimeType", mimetype);
		if (collection != null) properties.put("collection", collection);
		if (version != null) properties.put("version", version);
		return add(rr, path, filename, "nt:file", properties);
	}

	@Override
	public JSONObject newFolder(ResourceResolver rr, String parentPath, String name) {
		return add(rr, parentPath, name, "sling:Folder", null);
	}

	// makes the node name of that type in the parent, with a jcr:content child of those properties where given
	private JSONObject add(ResourceResolver rr, String parentPath, String name, String type, Map<String, Object> content) {
		// Insertion order puts "code" ahead of "path" in the JSON.
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		Resource parent = rr.getResource(parentPath);
		if (parent == null) {
			answer.put("code", 404);
		} else if (parent.getChild(name) != null) {
			answer.put("code", 409);
		} else {
			try {
				Resource resource = rr.create(parent, name, Collections.<String, Object>singletonMap("jcr:primaryType", type));
				// Folders pass null content and so get no jcr:content child.
				if (content != null) rr.create(resource, "jcr:content", content);
				// Both creates stay pending until this commit, so the file and its content are
				// saved together.
				rr.commit();
				answer.put("code", 200);
				answer.put("path", resource.getPath());
			} catch (PersistenceException e) {
				log.error("cannot add " + name + " to " + parentPath, e);
				// revert drops the pending creates so they cannot ride along with a later commit
				// on this resolver; the answer then has code 500 and no path.
				rr.revert();
				answer.put("code", 500);
			}
		}
		return new JSONObject(answer);
	}
}
