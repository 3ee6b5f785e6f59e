/*
 * Declares saving, getting and reading a Configuration; reading takes a resolver, a path and an
 * override-default flag.
 */
package com.belbetix;

import org.apache.sling.api.resource.ResourceResolver;

public interface ConfigurationService {
	  public Configuration SaveConfiguration(String auth);
	  public Configuration GetConfiguration(String auth);
	  public Configuration ReadConfiguration(ResourceResolver rr, String path, boolean overrideDefault);
}
