/*
 * Calls a PrintUI script in four shapes: a stream, a string, a parsed XML document or an HTTP
 * status. Each shape posts a form-encoded body to the base URL joined with the script name, using
 * the fluent Request API of Apache HttpClient. Implementers supply the four abstract getters by
 * passing their own base URL and script name to the matching default postFor method, as GetPreview
 * does. Every postFor method logs and absorbs failures, returning null or -1 instead, so callers
 * must check for those values.
 */
package com.belbetix;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/****
 * a call to one PrintUI script: the params are posted form-encoded to url + script
 */
public interface PrintUIService {
	public InputStream getStream(String params, long timeout);
	public String getString(String params);
	public Document getXML(String params);
	public int getStatus(String params);

	// one value of the params, form-encoded (null gives "null")
	default String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	default InputStream postForStream(String url, String script, String params, long timeout) {
		try {
			// The timeout is in milliseconds and is cast to int for both the connect and socket
			// limits, so 60000 gives 60 seconds each. returnContent throws for a status of 300 or
			// more, so an error answer also ends in the catch and returns null.
			return Request.Post(url + script).connectTimeout((int) timeout).socketTimeout((int) timeout)
					.bodyString(params, ContentType.APPLICATION_FORM_URLENCODED).execute().returnContent().asStream();
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error("error with post to " + script, e);
			return null;
		}
	}

	default String postForString(String url, String script, String params) {
		try {
			return Request.Post(url + script).bodyString(params, ContentType.APPLICATION_FORM_URLENCODED).execute().returnContent().asString();
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error("error with post to " + script, e);
			return null;
		}
	}

	default Document postForXML(String url, String script, String params) {
		try {
			InputStream stream = Request.Post(url + script).bodyString(params, ContentType.APPLICATION_FORM_URLENCODED).execute().returnContent().asStream();
			// The body is parsed straight from the response stream, so the document is only as
			// well-formed as the server's answer; a parse error is logged and gives null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error("error with post to " + script, e);
			return null;
		}
	}

	default int postForStatus(String url, String script, String params) {
		try {
			// returnResponse yields the status line even for error codes, so 404 or 500 come back
			// as numbers; only a failed exchange gives -1.
			return Request.Post(url + script).bodyString(params, ContentType.APPLICATION_FORM_URLENCODED).execute().returnResponse().getStatusLine().getStatusCode();
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error("error with post to " + script, e);
			return -1;
		}
	}
}
