/*
 * Checks the default, saved and repository-read PrintUI configurations. Saved configurations are
 * static, so a save here stays visible to later tests in the same JVM.
 */
package com.belbetix.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.belbetix.Configuration;

import org.apache.sling.testing.mock.sling.junit.SlingContext;
import org.junit.Rule;
import org.junit.Test;

/** The PrintUI configuration. */
public class ConfigurationServiceImplTest {
	@Rule
	public final SlingContext context = new SlingContext();

	@Test
	public void getAndSave() {
		Configuration unknown = new ConfigurationServiceImpl().GetConfiguration("nobody");
		// An unknown account gets the client name from printui.properties.
		assertEquals("default", unknown.getClient());
		assertEquals("http://localhost:8081/ids/", unknown.getIdsUrl());

		Configuration saved = new ConfigurationServiceImpl().SaveConfiguration("acme");
		assertEquals("acme", saved.getClient());
		assertEquals(unknown.getAdminUrl(), saved.getAdminUrl());
		// assertSame shows that the saved object itself comes back, even through another instance.
		assertSame(saved, new ConfigurationServiceImpl().GetConfiguration("acme"));
	}

	@Test
	public void readFromRepository() {
		context.create().resource("/content/PrintUI/globex", "galleryUrl", "http://gallery.test/", "idsUrl", "http://ids.test/");
		// A null account gives the defaults as long as nothing was saved under null.
		Configuration defaults = new ConfigurationServiceImpl().GetConfiguration(null);

		Configuration cfg = new ConfigurationServiceImpl().ReadConfiguration(context.resourceResolver(), "globex", true);
		assertEquals("globex", cfg.getClient());
		assertEquals("http://gallery.test/", cfg.getGalleryUrl());
		assertEquals("http://ids.test/", cfg.getIdsUrl());
		// The node sets no adminUrl, so that URL falls back to the default.
		assertEquals(defaults.getAdminUrl(), cfg.getAdminUrl());

		// With overrideDefault false the node is ignored, but the path still names the client.
		cfg = new ConfigurationServiceImpl().ReadConfiguration(context.resourceResolver(), "globex", false);
		assertEquals("globex", cfg.getClient());
		assertEquals(defaults.getGalleryUrl(), cfg.getGalleryUrl());
	}
}
