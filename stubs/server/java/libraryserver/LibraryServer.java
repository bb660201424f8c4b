/*
 * Stand-in for the library's own server, which can't be had here: one small program, listening on
 * loopback, that answers the app from its own data (stubs/server/data/library.xml and the files
 * beside it) and keeps what it is told while it runs (purchases, bookmarks, likes, views,
 * downloads, push registrations).
 *  - SOAP 1.1 over HTTP at /LibraryService.asmx (the methods the app calls, see answer());
 *  - HTTP files: /data/<title>/<file> (pages, covers, audio) and /thumbs/<image> (profile images);
 *  - FTP (Apache FtpServer) with the user name and password that the Download...Params methods
 *    hand out, rooted at the files folder.
 * Start: mvn -q test-compile exec:java (see README); the tests start it in-process.
 */
package libraryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LibraryServer {
    static final String HOST = "127.0.0.1";
    static final String[] SECTION_FIELDS = {"nId", "strTitle", "strDescription", "strReference", "strTag1", "strTag2", "strTag3", "strType"};
    static final String[] TITLE_FIELDS = {"nId", "nMainSectionId", "strTitle", "strDescription", "strReference", "strTag1", "strTag2",
            "strTag3", "strType", "bIsPaid", "nPrice", "strStoreId", "nNoOfDownloads", "nNoOfViews", "bIsLiked", "strWriter", "strYear",
            "dtDateTime", "nRatings"};
    static final String[] CONTENT_FIELDS = {"nId", "nTitleSectionId", "strTitle", "strDescription", "strReference", "strTag1", "strTag2",
            "strTag3", "bIsTrial", "strDuration", "nNoOfDownloads", "strFileName", "bIsIndex", "bIsCover", "nRatings"};
    static final String[] TAG_FIELDS = {"nTagId", "nContentId", "strTagName"};
    static final String[] USER_FIELDS = {"nId", "strUserName", "strFirstName", "strLastName", "strImage", "strEmail"};

    final File filesDir;
    final int httpPort;
    final int ftpPort;
    String dbVersion;
    String language;
    String ftpUser;
    String ftpPassword;
    final List<Map<String, String>> sections = new ArrayList<>();
    final List<Map<String, String>> titles = new ArrayList<>();
    final List<Map<String, String>> contents = new ArrayList<>();
    final List<Map<String, String>> tags = new ArrayList<>();
    final List<Map<String, String>> users = new ArrayList<>();

    /** What the server was told while running. */
    public final List<String> purchases = new ArrayList<>();
    public final Map<String, Set<String>> bookmarks = new LinkedHashMap<>();
    public final Set<String> registrations = new LinkedHashSet<>();

    private HttpServer http;
    private FtpServer ftp;

    public LibraryServer(File dataDir, int httpPort, int ftpPort) throws Exception {
        this.filesDir = new File(dataDir, "files").getCanonicalFile();
        this.httpPort = httpPort;
        this.ftpPort = ftpPort;
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataDir, "library.xml"));
        Element root = doc.getDocumentElement();
        dbVersion = root.getAttribute("dbVersion");
        language = root.getAttribute("language");
        Element ftpElement = (Element) root.getElementsByTagName("ftp").item(0);
        ftpUser = ftpElement.getAttribute("user");
        ftpPassword = ftpElement.getAttribute("password");
        read(root, "section", sections);
        read(root, "title", titles);
        read(root, "content", contents);
        read(root, "tag", tags);
        read(root, "user", users);
    }

    private static void read(Element root, String name, List<Map<String, String>> into) {
        NodeList nodes = root.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            NamedNodeMap attributes = nodes.item(i).getAttributes();
            Map<String, String> record = new LinkedHashMap<>();
            for (int a = 0; a < attributes.getLength(); a++) {
                record.put(attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
            }
            into.add(record);
        }
    }

    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        http.createContext("/LibraryService.asmx", this::soap);
        http.createContext("/data/", exchange -> file(exchange, "/data/", filesDir));
        http.createContext("/thumbs/", exchange -> file(exchange, "/thumbs/", new File(filesDir, "users")));
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(HOST);
        listener.setPort(ftpPort);
        factory.addListener("default", listener.createListener());
        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(ftpUser);
        user.setPassword(ftpPassword);
        user.setHomeDirectory(filesDir.getPath());
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        userManager.save(user);
        factory.setUserManager(userManager);
        ftp = factory.createServer();
        ftp.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (ftp != null) {
            ftp.stop();
        }
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
        LibraryServer server = new LibraryServer(data, 8080, 21);
        server.start();
        System.out.println("Library server: SOAP http://" + HOST + ":8080/LibraryService.asmx, files http://" + HOST
                + ":8080/data/, FTP " + HOST + ":21 (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private void file(HttpExchange exchange, String prefix, File base) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(prefix.length());
        File file = new File(base, name).getCanonicalFile();
        if (!file.getPath().startsWith(base.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private void soap(HttpExchange exchange) throws IOException {
        String method = "";
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(in)
                    .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
            Element call = firstElement(body);
            method = call.getLocalName();
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    params.put(n.getLocalName(), n.getTextContent());
                }
            }
            String result = answer(method, params);
            send(exchange, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"http://tempuri.org/\"><"
                    + method + "Result>" + result + "</" + method + "Result></" + method + "Response>"));
        } catch (Exception e) {
            send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(method + ": " + e.getMessage()) + "</faultstring></soap:Fault>"));
        }
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty body");
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The result element's inner XML for one call. */
    synchronized String answer(String method, Map<String, String> p) {
        switch (method) {
            case "GetDataVersion":
                return list(List.of(Map.of("strDefaultValue", String.valueOf(dataVersion()))), new String[] {"strDefaultValue"});
            case "GetDbVersion":
                return dbVersion;
            case "GetMainSections":
                return list(ofLanguage(p.get("Language"), sections), SECTION_FIELDS);
            case "GetTitleSections":
                return list(where(titles, "nMainSectionId", p.get("MainSectionId")), TITLE_FIELDS);
            case "GetTitleSectionsByLanguage":
                return list(ofLanguage(p.get("languageType"), titles), TITLE_FIELDS);
            case "GetTitleSectionsByVersion": {
                int since = Integer.parseInt(p.get("versionId"));
                List<Map<String, String>> added = new ArrayList<>();
                for (Map<String, String> t : ofLanguage(p.get("languageType"), titles)) {
                    if (Integer.parseInt(t.get("version")) > since) {
                        added.add(t);
                    }
                }
                return list(added, TITLE_FIELDS);
            }
            case "GetContents":
                return list(where(contents, "nTitleSectionId", p.get("TitleId")), CONTENT_FIELDS);
            case "GetTags":
                return list(ofLanguage(p.get("Language"), tags), TAG_FIELDS);
            case "DownloadContentParams": {
                Map<String, String> c = one(contents, "nId", p.get("ContentId"));
                return transfer(p.get("Username"), c.get("nId"), c.get("nTitleSectionId") + "/" + c.get("strFileName"));
            }
            case "DownloadTitleParams": {
                Map<String, String> t = one(titles, "nId", p.get("TitleId"));
                return transfer(p.get("Username"), t.get("nId"), t.get("nId") + "/");
            }
            case "PurchaseTitle": {
                Map<String, String> t = one(titles, "nId", p.get("TitleId"));
                purchases.add(p.get("Username") + ":" + t.get("nId") + ":" + p.get("OrderNo") + ":" + p.get("Token"));
                return "true";
            }
            case "SetTitleDownloadComplete":
                return add(one(titles, "nId", p.get("TitleId")), "nNoOfDownloads", 1);
            case "UserTitleLiked":
                return add(one(titles, "nId", p.get("TitleId")), "nRatings", Boolean.parseBoolean(p.get("IsLiked")) ? 1 : -1);
            case "UserTitleViewed":
                return add(one(titles, "nId", p.get("TitleId")), "nNoOfViews", 1);
            case "SyncBookmarksUp":
                one(contents, "nId", p.get("ContentId"));
                bookmarks.computeIfAbsent(p.get("Username"), k -> new LinkedHashSet<>()).add(p.get("ContentId"));
                return "true";
            case "SyncBookmarksDown": {
                List<Map<String, String>> marks = new ArrayList<>();
                for (String id : bookmarks.getOrDefault(p.get("Username"), Set.of())) {
                    marks.add(Map.of("nContentId", id));
                }
                return list(marks, new String[] {"nContentId"});
            }
            case "UpdateGCMRegisteration":
                registrations.remove(p.get("oldRegisterationId"));
                registrations.add(p.get("newRegisterationId"));
                return "true";
            case "UserLogin": {
                for (Map<String, String> u : users) {
                    if (u.get("strUserName").equals(p.get("Username")) && u.get("strPassword").equals(p.get("Password"))) {
                        return record(u, USER_FIELDS);
                    }
                }
                return "";
            }
            default:
                throw new IllegalArgumentException("no such method");
        }
    }

    private int dataVersion() {
        int version = 0;
        for (Map<String, String> t : titles) {
            version = Math.max(version, Integer.parseInt(t.get("version")));
        }
        return version;
    }

    private List<Map<String, String>> ofLanguage(String asked, List<Map<String, String>> records) {
        return language.equalsIgnoreCase(asked) ? records : List.of();
    }

    private static List<Map<String, String>> where(List<Map<String, String>> records, String field, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : records) {
            if (r.get(field).equals(value)) {
                found.add(r);
            }
        }
        return found;
    }

    private static Map<String, String> one(List<Map<String, String>> records, String field, String value) {
        List<Map<String, String>> found = where(records, field, value);
        if (found.isEmpty()) {
            throw new IllegalArgumentException("unknown " + field + " " + value);
        }
        return found.get(0);
    }

    private static String add(Map<String, String> record, String field, int by) {
        int count = Math.max(0, Integer.parseInt(record.getOrDefault(field, "0")) + by);
        record.put(field, String.valueOf(count));
        return String.valueOf(count);
    }

    private String transfer(String username, String id, String path) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("strFtpAddress", HOST);
        answer.put("strUsername", ftpUser);
        answer.put("strPassword", ftpPassword);
        answer.put("strUserContentKey", UUID.nameUUIDFromBytes((username + ":" + id).getBytes(StandardCharsets.UTF_8)).toString());
        answer.put("strFilePath", path);
        return record(answer, answer.keySet().toArray(new String[0]));
    }

    private static String list(List<Map<String, String>> records, String[] fields) {
        StringBuilder xml = new StringBuilder();
        for (Map<String, String> r : records) {
            xml.append("<Item>").append(record(r, fields)).append("</Item>");
        }
        return xml.toString();
    }

    private static String record(Map<String, String> r, String[] fields) {
        StringBuilder xml = new StringBuilder();
        for (String f : fields) {
            String value = r.getOrDefault(f, f.startsWith("b") ? "false" : f.startsWith("n") ? "0" : "");
            xml.append('<').append(f).append('>').append(escape(value)).append("</").append(f).append('>');
        }
        return xml.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
