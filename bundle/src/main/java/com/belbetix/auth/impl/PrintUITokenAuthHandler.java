/*
 * Sling authentication handler for requests under /content/dam/printui, declared with Felix SCR
 * annotations. It reads a token from the header named by PrintUITokenService and rejects values
 * that are not in UUID shape. A valid token is passed on, wrapped in PrintUITokenCredentials, to
 * be resolved later by PrintUITokenLoginModule. The service reference is set and cleared through
 * the bind and unbind methods at the end.
 */
package com.belbetix.auth.impl;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Properties;
import org.apache.felix.scr.annotations.Property;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;
import org.apache.sling.auth.core.spi.AuthenticationHandler;
import org.apache.sling.auth.core.spi.AuthenticationInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(label = "PrintUI Authentication Handler",
        description = "PrintUI Authentication Handler",
        metatype = false)
@Service(AuthenticationHandler.class)
@Properties({
        @Property(name="path", value="/content/dam/printui")
})
public class PrintUITokenAuthHandler implements  AuthenticationHandler{

    private static Logger log = LoggerFactory.getLogger(PrintUITokenAuthHandler.class);

    private static final String TYPE = "PrintUIToken";
    // Matches only the 8-4-4-4-12 hex layout of UUID.toString, in either letter case.
    private static final Pattern UUID_PATTERN = Pattern.compile("\\p{XDigit}{8}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{12}");

    @Reference
    protected PrintUITokenService tokenService;

    @Override
    public AuthenticationInfo extractCredentials(final HttpServletRequest request, final HttpServletResponse response) {
        // The header name comes from the service's http.header setting, not a constant.
        final String HTTP_HEADER = tokenService.getHttpHeaderName();
        log.info(HTTP_HEADER);
        final String token = request.getHeader(HTTP_HEADER);
        // Null means this handler does not apply and other handlers may try; a malformed value
        // gets FAIL_AUTH instead, which rejects the request.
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
        // The user.jcr.credentials entry carries the wrapper that the login module accepts; the
        // token also fills the user string of the info.
        info.put("user.jcr.credentials", new PrintUITokenCredentials(token));
        return info;
    }

    @Override
    public boolean requestCredentials(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        // This handler never prompts for credentials; a client must already hold a token.
        return false;
    }

    @Override
    public void dropCredentials(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    }

    // Bind method for the tokenService reference; the service lookup in extractCredentials depends
    // on it.
    protected void bindTokenService(final PrintUITokenService tokenService) {
        this.tokenService = tokenService;
    }

    // The field is cleared only if the departing service is the one bound, so a replacement bound
    // earlier is kept.
    protected void unbindTokenService(final PrintUITokenService service){
        if (this.tokenService == service) {
            this.tokenService = null;
        }
    }
}
