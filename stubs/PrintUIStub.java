/*
 * A stand-in for the PrintUI web-to-print server (a renderer, which cannot be had here),
 * for running and testing belbetix on this machine. It serves the scripts that the
 * com.belbetix.api classes call, keeps its jobs in memory and reads its templates from
 * templates.txt. Previews are blank JPEGs and PDFs blank one-page files: nothing is rendered.
 *
 * Start: java stubs/PrintUIStub.java [port, default 8081] [templates file, default stubs/templates.txt]
 */
package printui;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PrintUIStub {
    private final Map<String, String[]> templates = new TreeMap<>();      // id -> domain, name, size
    private final Map<String, String> jobs = new ConcurrentHashMap<>();     // job id -> template id
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();    // previews and pdfs by location
    private final AtomicInteger nextJob = new AtomicInteger(1000);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        start(port, args.length > 1 ? args[1] : "stubs/templates.txt");
        System.out.println("PrintUI stand-in on port " + port);
    }

    public static HttpServer start(int port, String templatesFile) throws IOException {
        PrintUIStub stub = new PrintUIStub();
        Properties data = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(templatesFile), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        for (String domain : data.stringPropertyNames()) {
            for (String template : data.getProperty(domain).split(",")) {
                String[] fields = template.trim().split(":");
                stub.templates.put(fields[0], new String[] {domain, fields[1], fields[2]});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(readAll(in), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String id = params.get("id");
        boolean known = id != null && jobs.containsKey(id);
        String auth = String.valueOf(params.get("auth"));
        switch (exchange.getRequestURI().getPath()) {
            case "/ids/newjob.php":
                if (!templates.containsKey(params.get("t"))) {
                    send(exchange, 200, "text/xml", "<error>unknown template</error>");
                    return;
                }
                String job = String.valueOf(nextJob.incrementAndGet());
                jobs.put(job, params.get("t"));
                send(exchange, 200, "text/xml", "<job id=\"" + job + "\" template=\"" + params.get("t") + "\"/>");
                return;
            case "/ids/openjob.php":
            case "/ids/closejob.php":
                send(exchange, known ? 200 : 404, "text/xml", known ? "<job id=\"" + id + "\"/>" : "<error>unknown job</error>");
                return;
            case "/ids/requestpreview.php":
                if (known) {
                    int res = Integer.parseInt(params.get("res"));
                    files.put("preview/" + id, blankJpeg(res, res * 3 / 2));
                }
                send(exchange, known ? 200 : 404, "text/xml", known ? "<preview id=\"" + id + "\"/>" : "<error>unknown job</error>");
                return;
            case "/ids/getpreview.php":
                sendFile(exchange, "preview/" + id, "image/jpeg");
                return;
            case "/ids/requestpdf.php":
                if (known) files.put("pdf/" + id + ".pdf", blankPdf());
                send(exchange, known ? 200 : 404, "text/xml", known ? "<pdf id=\"" + id + "\" loc=\"pdf/" + id + ".pdf\"/>" : "<error>unknown job</error>");
                return;
            case "/ids/getpdf.php":
                sendFile(exchange, params.get("loc"), "application/pdf");
                return;
            case "/admin/listtemplates.php":
                send(exchange, 200, "text/xml", list(auth, false, false));
                return;
            case "/admin/listalltemplates.php":
                boolean include = Arrays.asList("1", "true", "yes").contains(params.get("include"));
                send(exchange, 200, "text/xml", list(auth, include, false));
                return;
            case "/admin/listtemplatesdetails.php":
                send(exchange, 200, "text/xml", list(auth, false, true));
                return;
            default:
                send(exchange, 404, "text/plain", "no such script");
        }
    }

    // the templates of the domain (or subdomain) that auth names, and of its subdomains where asked for
    private String list(String auth, boolean subdomains, boolean details) {
        StringBuilder xml = new StringBuilder("<templates>");
        for (Map.Entry<String, String[]> template : templates.entrySet()) {
            String domain = template.getValue()[0];
            if (domain.equals(auth) || (subdomains && domain.startsWith(auth + "/"))) {
                xml.append("<template id=\"").append(template.getKey()).append("\" name=\"").append(template.getValue()[1]);
                if (details) xml.append("\" domain=\"").append(domain).append("\" size=\"").append(template.getValue()[2]);
                xml.append("\"/>");
            }
        }
        return xml.append("</templates>").toString();
    }

    private void sendFile(HttpExchange exchange, String location, String type) throws IOException {
        byte[] file = location == null ? null : files.get(location);
        if (file == null) {
            send(exchange, 404, "text/plain", "not requested");
        } else {
            send(exchange, 200, type, file);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] blankJpeg(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }

    private static byte[] blankPdf() {
        String[] objects = {
            "<</Type/Catalog/Pages 2 0 R>>",
            "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 4/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
