/*
 * Declares a method returning a thumbnail string from a thumbnail URL, a preview URL and a size.
 */
package com.belbetix;

public interface RepImageService {
  public String getThumbnail(String thumbURL, String previewURL, String size);
}
