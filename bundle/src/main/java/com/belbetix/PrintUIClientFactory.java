package com.belbetix;

import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.osgi.annotation.versioning.ProviderType;

/**
 * <code>PrintUIClientFactory</code>...
 * This is nothing more than a simpe shallow wrapper around the <a href="http://hc.apache.org/httpcomponents-client-ga/httpclient/apidocs/org/apache/http/client/fluent/Executor.html">Executor</a>
 * and <a href="http://hc.apache.org/httpcomponents-client-ga/httpclient/apidocs/org/apache/http/client/fluent/Request.html">Request</a> of the org.apache.http.client.fluent package.
 * This factory simply provides access to a prepare {@link Executor} which is used to run {@link Request} for the 
 * various standard httpmethods get, post, put, delete and options. The methods are supposed to be self explanatory.
 */
@ProviderType
public interface PrintUIClientFactory {

    /**
     * To learn more about Executor and to understand how you could manage the HttpClient by yourself,
     * please have a look a the Java doc of Executor: http://hc.apache.org/httpcomponents-client-ga/httpclient/apidocs/org/apache/http/client/fluent/Executor.html
     * The intention of this service is to let the service manage the client, so any accepting of a Executor or HttpClient by a client
     * of this service should do it's very best to not minifulate or close the object rendered. 
     * @return a ready to use http client.
     */		
	public Executor getExecutor();


    /**
     * Please place your constant with a proper name e.g. here a URI with the get Request
     * @param uri
     * @return a Request object
     */	
	public Request get(String uri);


    /**
     * Please place your constant with a proper name e.g. here a URI with the put Request
     * @param uri
     * @return a Request object
     */	
	public Request put(String uri);

    /**
     * Please place your constant with a proper name e.g. here a URI with the post Request
     * @param uri
     * @return a Request object
     */	
	public Request post(String uri);

    /**
     * Please place your constant with a proper name e.g. here a URI with the delete Request
     * @param url
     * @return a Request object
     */	
	public Request delete(String url);

    /**
     * Please place your constant with a proper name e.g. here a URI with the options Request
     * @param url
     * @return a Request object
     */	
	public Request options(String url);
}
