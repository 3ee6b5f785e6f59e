/*
 * Serves one client's gallery settings as XML for a POST to /bin/printui/getgalleries.php. It
 * reads the client's Configuration into a thread-local and loads
 * /content/PrintUI/<client>/galleries as a DOM through DataServiceImpl. The root's attributes,
 * except xmlns:jcr, are replaced by a child count, and each child is renamed to gallery. fixupXML
 * then renames settings recursively and moves their value attributes into text. The thread-local
 * lets fixupXML read the configuration without passing it down. The document is serialized
 * unchanged by a default Transformer and sent as text/xml; a NullPointerException gives 404, other
 * failures 403.
 */
package com.belbetix.servlet;

import com.belbetix.Configuration;
import com.belbetix.impl.ConfigurationServiceImpl;
import com.belbetix.impl.DataServiceImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.ServerException;

import javax.jcr.Session;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.sling.SlingServlet;
import org.apache.sling.api.SlingHttpServletRequest;
import org.apache.sling.api.SlingHttpServletResponse;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.api.resource.ResourceResolverFactory;
import org.apache.sling.api.servlets.SlingAllMethodsServlet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

@SlingServlet(paths = "/bin/printui/getgalleries.php", methods = "POST", metatype = false)
public class GetGalleriesServlet extends SlingAllMethodsServlet {
    private static final long serialVersionUID = 2598426539896787515L;
    protected final Logger log = LoggerFactory.getLogger(GetGalleriesServlet.class);
    private Session session;
    /**
     * The servlet instance serves many threads at once, so each request thread keeps its own
     * Configuration here; it is set in doPost and read in fixupXML.
     */
    private final ThreadLocal<Configuration> cfg = new ThreadLocal<Configuration>();

    @Reference
    private ResourceResolverFactory resolverFactory;

    @Override
    protected void doGet(final SlingHttpServletRequest request, final SlingHttpServletResponse response)
            throws ServerException, IOException {
    }

    @Override
    protected void doPost(final SlingHttpServletRequest request, final SlingHttpServletResponse response) throws ServerException, IOException {
        // "c" names the client; the configuration returned for it supplies the client folder used
        // in the content path below.
        String client = request.getParameter("c");
        try {
            String contentType = request.getContentType();
            if (contentType == null || "".equals(contentType)) {
                contentType = "unknown";
            }
            log.info("contentType=" + contentType);
            ResourceResolver resourceResolver = request.getResourceResolver();

            ConfigurationServiceImpl configurationService = new ConfigurationServiceImpl();
            // Must be set before fixupXML runs, since fixupXML reads cfg.get() whenever a value
            // starts with "$".
            cfg.set(configurationService.ReadConfiguration(resourceResolver, client, true));

            DataServiceImpl data = new DataServiceImpl();
            Document doc = data.getDataAsXML(resourceResolver, "/content/PrintUI/" + cfg.get().getClient() + "/galleries");

            // root <galleries>
            Element element = doc.getDocumentElement();
            // Names are copied first because removing attributes while walking the live
            // NamedNodeMap shifts its indexes and would skip entries.
            NamedNodeMap map = element.getAttributes();  // remove attributes; replace with count
            int length = map.getLength();
            String[] list = new String[length];
            for (int i = 0; i < length; i++) {
                list[i] = map.item(i).getNodeName();
            }
            for (int i = 0; i < length; i++) {  // keep xmlns:jcr
                if (!"xmlns:jcr".equals(list[i])) {
                    element.removeAttribute(list[i]);
                }
            }

            // <gallery>
            NodeList galleries = element.getChildNodes();
            // Every child node is counted and then cast to Element. A text or whitespace child
            // would throw ClassCastException, which is answered with 403.
            int count = galleries.getLength();
            element.setAttribute("count", String.valueOf(count));  // count
            for (int i = 0; i < count; i++) {  // iterate galleries

                Element gallery = (Element) galleries.item(i);
                // renameNode keeps the namespace URI but sets a plain name, so each child,
                // whatever it was called, becomes <gallery>.
                doc.renameNode(gallery, gallery.getNamespaceURI(), "gallery");  // No prefix
                fixupXML(doc, gallery);
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            StringWriter stringWriter = new StringWriter();
            // A Transformer with no stylesheet copies the DOM as it is into the writer.
            transformer.transform(new DOMSource(doc), new StreamResult(stringWriter));
            stringWriter.flush();
            String xml = stringWriter.getBuffer().toString();

            response.setCharacterEncoding("utf-8");
            response.setStatus(200);
            response.setContentType("text/xml;charset=utf-8");
            PrintWriter respond = response.getWriter();
            respond.print(xml);
            respond.flush();
        } catch (NullPointerException e) {
            response.setStatus(404);
            log.error("error with post:", e);
        } catch (Exception e) {
            response.setStatus(403);
            log.error("error with post:", e);
        }
    }

    /**
     * Recursively processes one element's child elements. Each child loses jcr:primaryType and may
     * be renamed by the suffix of its name, and its "value" attribute becomes a text node placed
     * before any child elements. Any value starting with "$" is first replaced by the gallery URL
     * from the thread-local configuration, so cfg must already be set.
     */
    private void fixupXML(Document doc, Element gallery) {
        gallery.removeAttribute("jcr:primaryType");

        NodeList settings = gallery.getChildNodes();
        int settingsCount = settings.getLength();
        for (int j=0; j < settingsCount; j++) {
            // Assumes every child is an element; any other node type throws ClassCastException,
            // which ends the request with 403.
            Element setting = (Element)settings.item(j);

            // <setting>
            String tag = setting.getNodeName();
            // "subcategory" is tested before "category" because it also ends in "category". With
            // the tests swapped, "x:subcategory" would become category.
            if (tag.endsWith("qualifier")) {  // don't use the namespace
                doc.renameNode(setting, setting.getNamespaceURI(), "runtime_qualifier");
            } else if (tag.endsWith("subcategory")) {
                doc.renameNode(setting, setting.getNamespaceURI(), "subcategory");
            } else if (tag.endsWith("category")) {
                doc.renameNode(setting, setting.getNamespaceURI(), "category");
            }

            NodeList children = setting.getChildNodes();
            Node firstChild = null;
            // firstChild is captured before recursing. The recursion only adds text inside the
            // child elements, so this stays the insertion point for this element's own text.
            if (children.getLength() > 0) {
                firstChild = children.item(0);
                fixupXML(doc, setting);  // recursive
            }
            setting.removeAttribute("jcr:primaryType");
            // getAttribute returns "" when the attribute is absent, so a setting without a value
            // gets no text node.
            String value = setting.getAttribute("value");
            // The whole value is replaced, so "$anything" becomes the configured gallery URL.
            if (value.startsWith("$")) {  // placeholder, replaced by the configured gallery URL
                value = cfg.get().getGalleryUrl();
            }
            if (value != null && !"".equals(value)) {  // move the value attribute into a text node
                Text text = doc.createTextNode(value);
                if (firstChild == null) {  // leaf
                    setting.appendChild(text);
                } else {
                    // The text goes ahead of the child elements: <category
                    // value="A"><subcategory/></category> becomes
                    // <category>A<subcategory/></category>.
                    setting.insertBefore(text, firstChild);  // before child elements
                }
                setting.removeAttribute("value");
            }
        }
    }

    protected void bindResolverFactory(ResourceResolverFactory resolverFactory) {
        this.resolverFactory = resolverFactory;
    }

    protected void unbindResolverFactory(ResourceResolverFactory factory) {
        // Clears the field only when the departing factory is the one held.
        if (resolverFactory == factory) {
            resolverFactory = null;
        }
    }
}
