package com.belbetix;

import java.io.InputStream;

import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.commons.json.JSONObject;

public interface AssetService {
	JSONObject create(ResourceResolver rr, String name, String path, String title, String jobid, String templateid, InputStream content);
	JSONObject newFolder(ResourceResolver rr, String parentPath, String name);
}
