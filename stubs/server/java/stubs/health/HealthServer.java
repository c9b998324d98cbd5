/*
 * Stand-in for the app's health web service, which can't be had: a SOAP 1.1 server on a loopback
 * port (HealthService answers the methods), the help pages, the files its data names (APKs and
 * images, small placeholders) and the voice files uploaded by FTP (Apache FtpServer on a second
 * loopback port, its home served as /upload/). Written from the app's calls, not from the service.
 */
package stubs.health;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HealthServer {
    /** The FTP account the app logs in with (utils/AsyncFtpUploadRequest). */
    public static final String FTP_USER = "ftpUser";
    public static final String FTP_PASSWORD = "FTP_PASSWORD";
    private static final String HOST = "127.0.0.1";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** One SMS the service sent. */
    public static final class Sms {
        public final String phone;
        public final String text;

        Sms(String phone, String text) {
            this.phone = phone;
            this.text = text;
        }

        @Override
        public String toString() {
            return phone + ": " + text;
        }
    }

    private final Path dataDir;
    private final List<Sms> outbox = Collections.synchronizedList(new ArrayList<Sms>());
    private HttpServer http;
    private FtpServer ftp;
    private int ftpPort;
    private Path uploadDir;
    private Path filesDir;
    private HealthService service;

    /** Serves from stubs/server of the working directory (the project root under Maven). */
    public HealthServer() {
        this(Paths.get("stubs", "server"));
    }

    /** @param dataDir the folder holding seed.json and help/ */
    public HealthServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts the SOAP/HTTP server and the FTP server, each on a free loopback port. */
    public HealthServer start() throws IOException {
        uploadDir = Files.createTempDirectory("health-upload");
        filesDir = Files.createTempDirectory("health-files");
        http = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        String seed = new String(Files.readAllBytes(dataDir.resolve("seed.json")), StandardCharsets.UTF_8)
                .replace("{host}", HOST + ":" + http.getAddress().getPort());
        makePlaceholders(seed);
        service = new HealthService(seed, this);
        http.createContext("/", this::handle);
        http.start();
        startFtp();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (ftp != null) {
            ftp.stop();
        }
        for (Path dir : new Path[] {uploadDir, filesDir}) {
            if (dir != null) {
                try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
                    files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                } catch (IOException e) {
                    // left for the system's temp cleaning
                }
            }
        }
    }

    /** For pref serviceUrl. */
    public String serviceUrl() {
        return "http://" + httpAddress() + "/Service.svc?wsdl";
    }

    /** For pref ftp_url: host:port of the FTP server (the app's own port 21 can't be bound here). */
    public String ftpUrl() {
        return HOST + ":" + ftpPort;
    }

    public String ftpHost() {
        return HOST;
    }

    public int ftpPort() {
        return ftpPort;
    }

    /** host:port of the HTTP side, which serves /upload/, /files/ and /help/. */
    public String httpAddress() {
        return HOST + ":" + http.getAddress().getPort();
    }

    public String helpUrl(String page) {
        return "http://" + httpAddress() + "/help/" + page;
    }

    /** The folder the FTP user's home is, served as /upload/. */
    public Path uploadDir() {
        return uploadDir;
    }

    /** The SMS sent so far, oldest first. */
    public List<Sms> outbox() {
        synchronized (outbox) {
            return new ArrayList<Sms>(outbox);
        }
    }

    /** The device records the app sent (SaveDeviceRunInfo), oldest first. */
    public List<com.alibaba.fastjson.JSONObject> deviceRecords() {
        return service.deviceRecords();
    }

    void sendSms(String phone, String text) {
        outbox.add(new Sms(phone, text));
    }

    /**
     * Points the app at this server: writes the settings SplashActivity keeps once initUrlOk is set
     * into SharedPreferences "catt_config".
     */
    public void presetPrefs(Context context) {
        context.getSharedPreferences("catt_config", Context.MODE_PRIVATE).edit()
                .putString("serviceUrl", serviceUrl())
                .putString("ftp_url", ftpUrl())
                .putString("help_center_child_url", helpUrl("help_young.html"))
                .putString("help_center_parent_url", helpUrl("help_seniors.html"))
                .putString("products_info_url", helpUrl("help.html"))
                .putString("config_url", "http://" + httpAddress() + "/FileConfig.xml")
                .putBoolean("initUrlOk", true)
                .commit();
    }

    private void startFtp() throws IOException {
        try {
            PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
            users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
            UserManager userManager = users.createUserManager();
            BaseUser user = new BaseUser();
            user.setName(FTP_USER);
            user.setPassword(FTP_PASSWORD);
            user.setHomeDirectory(uploadDir.toString());
            user.setAuthorities(Collections.singletonList(new WritePermission()));
            userManager.save(user);
            FtpServerFactory factory = new FtpServerFactory();
            factory.setUserManager(userManager);
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress(HOST);
            listener.setPort(0);
            factory.addListener("default", listener.createListener());
            ftp = factory.createServer();
            ftp.start();
            ftpPort = factory.getListener("default").getPort();
        } catch (Exception e) {
            throw new IOException("FTP server did not start", e);
        }
    }

    /** The files the seed names under /files/ (APKs, images) are made as small placeholders. */
    private void makePlaceholders(String seed) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/files/([\\w.-]+)").matcher(seed);
        while (m.find()) {
            String name = m.group(1);
            byte[] body = name.endsWith(".png") ? PNG_1X1 : ("placeholder " + name + "\n").getBytes(StandardCharsets.UTF_8);
            Files.write(filesDir.resolve(name), body);
        }
    }

    /** A 1x1 grey PNG. */
    private static final byte[] PNG_1X1 = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && path.startsWith("/Service.svc")) {
                soap(ex);
            } else if (path.equals("/FileConfig.xml")) { // the addresses WebserviceUtil.refreshServerIp reads
                reply(ex, 200, "text/xml; charset=utf-8", ("<Config><Status>0</Status><ServiceUrl>" + serviceUrl()
                        + "</ServiceUrl><ftp_url>" + ftpUrl() + "</ftp_url><help_center_child_url>"
                        + helpUrl("help_young.html") + "</help_center_child_url><help_center_parent_url>"
                        + helpUrl("help_seniors.html") + "</help_center_parent_url><products_info_url>"
                        + helpUrl("help.html") + "</products_info_url></Config>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/help/")) {
                file(ex, dataDir.resolve("help"), path.substring(6));
            } else if (path.startsWith("/upload/")) {
                file(ex, uploadDir, path.substring(8));
            } else if (path.startsWith("/files/")) {
                file(ex, filesDir, path.substring(7));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void file(HttpExchange ex, Path dir, String name) throws IOException {
        Path f = dir.resolve(name).normalize();
        if (name.isEmpty() || !f.startsWith(dir) || !Files.isRegularFile(f)) {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        reply(ex, 200, type, Files.readAllBytes(f));
    }

    private void soap(HttpExchange ex) throws IOException {
        String method;
        Map<String, String> args = new LinkedHashMap<String, String>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().parse(ex.getRequestBody());
            Element body = firstChild(firstChildNamed(doc.getDocumentElement(), "Body"));
            method = body.getLocalName();
            for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element e = (Element) n;
                    boolean nil = "true".equals(e.getAttributeNS(XSI, "nil"));
                    // Token comes twice from two callers (an argument of theirs, then WebserviceUtil's)
                    args.putIfAbsent(e.getLocalName(), nil ? null : e.getTextContent());
                }
            }
        } catch (Exception e) {
            fault(ex, "Bad request: " + e);
            return;
        }
        String result;
        try {
            result = service.call(method, args);
        } catch (UnsupportedOperationException e) {
            fault(ex, e.getMessage());
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>");
        xml.append('<').append(method).append("Response xmlns=\"http://tempuri.org/\">");
        if (result == null) {
            xml.append('<').append(method).append("Result i:nil=\"true\" xmlns:i=\"").append(XSI).append("\"/>");
        } else {
            xml.append('<').append(method).append("Result>").append(escape(result))
                    .append("</").append(method).append("Result>");
        }
        xml.append("</").append(method).append("Response></s:Body></s:Envelope>");
        reply(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void fault(HttpExchange ex, String text) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>" + escape(text) + "</faultstring>"
                + "</s:Fault></s:Body></s:Envelope>";
        reply(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstChildNamed(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no " + localName);
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty " + parent.getLocalName());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server until killed, printing its addresses (e.g. for the README's start). */
    public static void main(String[] args) throws Exception {
        HealthServer s = new HealthServer().start();
        System.out.println("serviceUrl " + s.serviceUrl());
        System.out.println("ftp_url " + s.ftpUrl());
        System.out.println("help " + s.helpUrl("help.html"));
        Thread.currentThread().join();
    }
}
