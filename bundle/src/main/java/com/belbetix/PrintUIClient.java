/*
 * Declares an HTTP client that hands out a fluent Executor and builds GET, PUT, POST, DELETE and
 * OPTIONS requests for a URI.
 */
package com.belbetix;

import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;

public interface PrintUIClient {
	public Executor getExecutor();

    public Request get(String uri);

    public Request put(String uri);

    public Request post(String uri);

    public Request delete(String url);

    public Request options(String url);
}
