/*
 * Declares creating an asset from a content stream with its path, filename, collection, version
 * and MIME type, and creating a folder under a parent path; both return JSON.
 */
package com.belbetix;

import java.io.InputStream;

import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.commons.json.JSONObject;

public interface AssetService {
	JSONObject create(ResourceResolver rr, String path, String filename, String collection, String version, String mimetype, InputStream content);
	JSONObject newFolder(ResourceResolver rr, String parentPath, String name);
}
