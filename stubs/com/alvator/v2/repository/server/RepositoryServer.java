// Stand-in for the repository and identity web server, which is not part of this tree: it serves
// the folders of a root directory (each top folder is a file system) under /repository, with the
// requests RemoteRepositoryUtil makes. /id/login signs in a user of the users file that the
// com.alvator.ambience stand-ins read (elixir.ambience.users-file): it answers the token
// "domain:<random value>" and records it in the domain's ZooKeeper tree as
// /identity/tokens/<value> holding the user name (TokenHelper); /id/logout deletes that node.
// Locks, versions, properties and ACLs are minimal: every file has one version and no ACL.
// Usage: RepositoryServer PORT ROOT
package com.alvator.v2.repository.server;

import com.alvator.ambience.Users;
import com.alvator.v2.zook.DomainKeeper;
import com.alvator.v2.zook.TokenHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RepositoryServer
{
    public static HttpServer start(int port, final File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/repository", ex -> handle(ex, root));
        final Users users = new Users(ConfigFactory.load().getConfig("elixir.ambience"));
        server.createContext("/id/login", ex -> {
            Map<String, String> p = params(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            if (users.check(p.get("username"), p.get("password")).isEmpty()) {
                send(ex, 401, new byte[0], "text/plain");
                return;
            }
            String value = UUID.randomUUID().toString();
            TokenHelper.forDomain(p.get("domain")).dk().createIfNotExists("/identity/tokens/" + value, p.get("username"), DomainKeeper.Persistent());
            send(ex, 200, (p.get("domain") + ":" + value).getBytes("UTF-8"), "text/plain");
        });
        server.createContext("/id/logout", ex -> {
            String token = params(new String(ex.getRequestBody().readAllBytes(), "UTF-8")).get("token");
            TokenHelper.forDomain(TokenHelper.getDomain(token)).dk().delete("/identity/tokens/" + TokenHelper.getValue(token));
            send(ex, 200, new byte[0], "text/plain");
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    private static void handle(HttpExchange ex, File root) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/repository".length());
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            File f = new File(root, path);
            if (!f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                send(ex, 403, new byte[0], "text/plain");
                return;
            }
            String method = ex.getRequestMethod();
            if (path.isEmpty() || path.equals("/")) {
                StringBuilder sb = new StringBuilder("<repository>");
                for (File c : list(root))
                    if (c.isDirectory())
                        sb.append("<folder name=\"").append(c.getName()).append("\"/>");
                xml(ex, sb.append("</repository>").toString());
            }
            else if (method.equals("PUT")) {
                try (OutputStream os = new FileOutputStream(f, "true".equals(q.get("append")))) {
                    ex.getRequestBody().transferTo(os);
                }
                send(ex, 200, new byte[0], "text/plain");
            }
            else if (method.equals("DELETE")) {
                delete(f);
                send(ex, 200, new byte[0], "text/plain");
            }
            else if (method.equals("POST")) {
                String action = q.get("action");
                if ("create-folder".equals(action))
                    new File(f, q.get("name")).mkdirs();
                else if ("create-data".equals(action))
                    new File(f, q.get("name")).createNewFile();
                else if ("rename".equals(action))
                    f.renameTo(new File(f.getParentFile(), q.get("name")));
                send(ex, f.exists() || "rename".equals(action) ? 200 : 404, new byte[0], "text/plain");
            }
            else if (!f.exists())
                send(ex, 404, new byte[0], "text/plain");
            else if (method.equals("HEAD")) {
                ex.getResponseHeaders().add("ETag", "\"" + f.lastModified() + "-" + f.length() + "\"");
                ex.getResponseHeaders().add("X-Elx.LastModified", String.valueOf(f.lastModified()));
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
            else if ("info".equals(q.get("query")))
                xml(ex, entry(f));
            else if ("version".equals(q.get("query")))
                xml(ex, "<versions><v id=\"1\" by=\"owner\" ts=\"" + f.lastModified() + "\" len=\"" + f.length() + "\"/></versions>");
            else if ("properties".equals(q.get("query")))
                xml(ex, "<properties><p name=\"length\" type=\"long\">" + f.length() + "</p></properties>");
            else if ("acl".equals(q.get("query")))
                xml(ex, "<acl/>");
            else if ("effective-acl".equals(q.get("query")))
                xml(ex, "<effective-acl path=\"" + path + "\"><acl/></effective-acl>");
            else if (f.isDirectory()) {
                StringBuilder sb = new StringBuilder("<dir>");
                for (File c : list(f))
                    sb.append(entry(c));
                xml(ex, sb.append("</dir>").toString());
            }
            else
                send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
        }
        catch (IOException | RuntimeException e) {
            send(ex, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
        }
    }

    private static File[] list(File dir) {
        File[] fs = dir.listFiles();
        return fs == null ? new File[0] : fs;
    }

    private static String entry(File f) {
        String name = f.getName().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        if (f.isDirectory())
            return "<folder name=\"" + name + "\" access=\"rw\"/>";
        return "<file name=\"" + name + "\" access=\"rw\" lastModified=\"" + f.lastModified() + "\" length=\"" + f.length() + "\"/>";
    }

    private static void delete(File f) {
        for (File c : list(f))
            delete(c);
        f.delete();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (query != null)
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        return m;
    }

    private static void xml(HttpExchange ex, String s) throws IOException {
        send(ex, 200, s.getBytes("UTF-8"), "text/xml");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            ex.getResponseBody().write(body);
        ex.close();
    }
}
