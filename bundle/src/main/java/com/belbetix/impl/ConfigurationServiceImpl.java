/*
 * Builds Configuration objects by taking each URL from a ValueMap where present, otherwise from
 * printui.properties, which is loaded once when the class initialises. Saved configurations live
 * in a static map shared by every instance. So a save through one instance is returned by
 * GetConfiguration on any other. An unknown account gets a default configuration named after the
 * properties' client entry.
 */
package com.belbetix.impl;

import com.belbetix.Configuration;
import com.belbetix.ConfigurationService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Service;
import org.apache.sling.api.resource.Resource;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.api.resource.ValueMap;

/****
 * the PrintUI configurations: the default one is read from printui.properties,
 * a client's own from its node under /content/PrintUI
 */
@Component
@Service
public class ConfigurationServiceImpl implements ConfigurationService {
	private static final Properties DEFAULTS = new Properties();
	/**
	 * Static and synchronized so that every instance, on any thread, sees one set of saved
	 * configurations; entries are only ever added or replaced.
	 */
	private static final Map<String, Configuration> saved = Collections.synchronizedMap(new HashMap<String, Configuration>());

	static {
		// The file is resolved next to this class's package; if it cannot be read, class
		// initialisation fails and no instance can be created.
		try (InputStream in = ConfigurationServiceImpl.class.getResourceAsStream("printui.properties")) {
			DEFAULTS.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("printui.properties cannot be read", e);
		}
	}

	@Override
	public Configuration SaveConfiguration(String account) {
		// Saving builds from the defaults alone, so a saved configuration differs from the default
		// one only in its client name. A second save for the same account replaces the first.
		Configuration cfg = read(account, ValueMap.EMPTY);
		saved.put(account, cfg);
		return cfg;
	}

	@Override
	public Configuration GetConfiguration(String account) {
		Configuration cfg = saved.get(account);
		// The fallback is rebuilt on each call, so two calls for an unknown account give equal but
		// distinct objects.
		return cfg != null ? cfg : read(DEFAULTS.getProperty("client"), ValueMap.EMPTY);
	}

	@Override
	public Configuration ReadConfiguration(ResourceResolver rr, String path, boolean overrideDefault) {
		Resource resource = rr.getResource("/content/PrintUI/" + path);
		// The node overrides the defaults only when overrideDefault is true and the node exists.
		// Either way the path becomes the client name: "globex" with false gives client "globex"
		// with the default URLs.
		return read(path, overrideDefault && resource != null ? resource.getValueMap() : ValueMap.EMPTY);
	}

	// the default values, each overridden by the property of the same name where one is given
	private Configuration read(String client, ValueMap properties) {
		return new Configuration(client, properties.get("idsUrl", DEFAULTS.getProperty("idsUrl")),
				properties.get("adminUrl", DEFAULTS.getProperty("adminUrl")),
				properties.get("galleryUrl", DEFAULTS.getProperty("galleryUrl")));
	}
}
