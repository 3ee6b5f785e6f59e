/*
 * Sling authentication handler for requests under the configured path that turns a token in a
 * request header into JCR credentials. It asks the token service for the header name, checks that
 * the value has UUID shape, and wraps it in LinkrUITokenCredentials. It does not look the token up
 * itself; LinkrUITokenLoginModule resolves it to a user later, during repository login.
 */
package com.belbetix.auth.impl;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.sling.auth.core.spi.AuthenticationHandler;
import org.apache.sling.auth.core.spi.AuthenticationInfo;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = {AuthenticationHandler.class}, property = {
        "path=/content/dam/linkrui"})
public class LinkrUITokenAuthHandler implements  AuthenticationHandler {
    private static Logger log = LoggerFactory.getLogger(LinkrUITokenAuthHandler.class);

    private static final String TYPE = "LinkrUIToken";
    // Matches only the 8-4-4-4-12 hex layout that UUID.toString produces, e.g.
    // 123e4567-e89b-12d3-a456-426614174000, with either letter case.
    private static final Pattern UUID_PATTERN = Pattern.compile("\\p{XDigit}{8}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{12}");

    @Reference
    protected LinkrUITokenService tokenService;

    @Override
    public AuthenticationInfo extractCredentials(final HttpServletRequest request, final HttpServletResponse response) {
        // The header name comes from the token service rather than a constant, so it follows that
        // service's http.header setting.
        final String HTTP_HEADER = tokenService.getHttpHeaderName();
        log.info(HTTP_HEADER);
        final String token = request.getHeader(HTTP_HEADER);
        // A missing header returns null, which means this handler does not apply and other
        // handlers may try; a malformed value instead gets FAIL_AUTH below.
        if (token == null) {
            if (log.isTraceEnabled()) {
                log.trace("Skipping, no {} header in request: {} {}", HTTP_HEADER, request.getMethod(), request.getRequestURI());
            }
            return null;
        }
        if (!UUID_PATTERN.matcher(token).matches()) {
            if (log.isTraceEnabled()) {
                log.trace("Invalid token {}, returning FAIL_AUTH: {} {}", token, request.getMethod(), request.getRequestURI());
            }
            return AuthenticationInfo.FAIL_AUTH;
        }
        final AuthenticationInfo info = new AuthenticationInfo(TYPE, token);
        // The token also serves as the user string of the info; the user.jcr.credentials entry
        // carries the wrapper that the login module accepts.
        info.put("user.jcr.credentials", new LinkrUITokenCredentials(token));
        return info;
    }

    @Override
    public boolean requestCredentials(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        // This handler never asks the client for credentials; a token must already exist.
        return false;
    }

    // There is nothing to drop here, because tokens live only in the service cache.
    @Override
    public void dropCredentials(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    }

}
