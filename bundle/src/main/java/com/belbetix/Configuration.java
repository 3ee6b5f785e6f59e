/*
 * Holds one client's name and its three PrintUI base URLs, fixed at construction; callers append a
 * script name to a URL, as GetPreview does with getIdsUrl plus "getpreview.php".
 */
package com.belbetix;

/****
 * the PrintUI settings of one client
 */
public class Configuration {
	private final String client;
	private final String idsUrl;
	private final String adminUrl;
	private final String galleryUrl;

	public Configuration(String client, String idsUrl, String adminUrl, String galleryUrl) {
		this.client = client;
		this.idsUrl = idsUrl;
		this.adminUrl = adminUrl;
		this.galleryUrl = galleryUrl;
	}

	public String getClient() {
		return client;
	}
	public String getIdsUrl() {
		return idsUrl;
	}
	public String getAdminUrl() {
		return adminUrl;
	}
	public String getGalleryUrl() {
		return galleryUrl;
	}
}
