/*
 * Each request passes through the single handler that start registers, and any exception it raises
 * goes back as a 400 carrying the exception text. handle first serves sign-in, then checks the
 * Authorization header against the in-memory token set, and then picks a feed by the third path
 * segment. Every request rereads the worksheet CSV and rewrites it in full, and the tokens are
 * lost when the process ends.
 */
package com.alvator.data2.google.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Stand-in for the retired Google sign-in (ClientLogin) and GData spreadsheet and document-list
 * feeds that data2.google.data.spreadsheet.SpreadsheetManager, Spreadsheet, Worksheet and Row use
 * through the GData client; point the client at it with -Delx.google.login=http://localhost:PORT.
 * A spreadsheet is a folder of ROOT, each worksheet a CSV file in it holding the whole grid
 * (rowCount lines of colCount fields; row 1 is the header of the list feed). It signs in the users
 * of the users file (user=<sha1 hex of the password>,<email>,...) by name or email and serves, all
 * under the Auth token it gave:
 *   /feeds/spreadsheets/private/full                      spreadsheets (GET)
 *   /feeds/default/private/full                           new spreadsheet (POST, a new folder)
 *   /feeds/worksheets/SS/private/full[/WS]                worksheets (GET, POST; PUT resizes)
 *   /feeds/list/SS/WS/private/full[/ROW]                  rows 2.. up to the first blank one (GET;
 *                                                         DELETE blanks the row)
 *   /feeds/cells/SS/WS/private/full[/RrCc]                non-empty cells, min/max-row/col (GET;
 *                                                         POST sets a cell, DELETE blanks it)
 * Usage: SpreadsheetServer PORT ROOT [USERS-FILE, default ~/.alvator/users.properties]
 */
public class SpreadsheetServer
{
    static final String ATOM = "http://www.w3.org/2005/Atom", GS = "http://schemas.google.com/spreadsheets/2006";

    final File root, users;
    final Set<String> tokens = new HashSet<String>();

    public SpreadsheetServer(File root, File users) {
        this.root = root;
        this.users = users;
    }

    public static void main(String[] args) throws IOException {
        File users = new File(args.length > 2 ? args[2] : System.getProperty("user.home") + "/.alvator/users.properties");
        start(Integer.parseInt(args[0]), new File(args[1]), users);
    }

    public static HttpServer start(int port, File root, File users) throws IOException {
        SpreadsheetServer s = new SpreadsheetServer(root, users);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ex -> {
            try {
                s.handle(ex);
            } catch (Exception e) {
                reply(ex, 400, "text/plain", String.valueOf(e));
            }
        });
        server.start();
        return server;
    }

    void handle(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        String[] p = ex.getRequestURI().getRawPath().split("/");
        for (int i = 0; i < p.length; i++)
            p[i] = URLDecoder.decode(p[i], "UTF-8");
        if (ex.getRequestURI().getPath().equals("/accounts/ClientLogin")) {
            Map<String, String> form = query(body);
            if (!signIn(form.get("Email"), form.get("Passwd"))) {
                reply(ex, 403, "text/plain", "Error=BadAuthentication\n");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            // SID, LSID and Auth are all the same token here, whereas Google's ClientLogin
            // returned three different values. Only the Auth value is checked later, and it never
            // expires.
            reply(ex, 200, "text/plain", "SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n");
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !tokens.contains(auth.replace("GoogleLogin auth=", ""))) {
            reply(ex, 401, "text/plain", "Token invalid");
            return;
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/feeds/";
        Element in = body.isEmpty() ? null : DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes("UTF-8"))).getDocumentElement();
        if (p[2].equals("spreadsheets")) {
            StringBuilder sb = new StringBuilder();
            for (File f : root.listFiles())
                if (f.isDirectory())
                    sb.append("<entry><id>" + base + "spreadsheets/private/full/" + key(f.getName()) + "</id>" + title(f.getName())
                            + src(base + "worksheets/" + key(f.getName()) + "/private/full") + "</entry>");
            feed(ex, 200, base + "spreadsheets/private/full", sb);
        } else if (p[2].equals("default")) {
            String name = text(in, ATOM, "title");
            new File(root, name).mkdir();
            reply(ex, 201, "application/atom+xml", "<entry xmlns='" + ATOM + "'><id>" + base + "default/private/full/" + key(name) + "</id>" + title(name) + "</entry>");
        } else if (p[2].equals("worksheets")) {
            String wsFeed = base + "worksheets/" + key(p[3]) + "/private/full";
            File dir = new File(root, p[3]);
            if (method.equals("GET")) {
                StringBuilder sb = new StringBuilder();
                for (File f : dir.listFiles())
                    if (f.getName().endsWith(".csv"))
                        sb.append(worksheet(base, p[3], f.getName().replaceAll("\\.csv$", "")));
                feed(ex, 200, wsFeed, sb);
                return;
            }
            String name = method.equals("POST") ? text(in, ATOM, "title") : p[6];
            List<String[]> grid = method.equals("POST") ? new ArrayList<String[]>() : read(new File(dir, name + ".csv"));
            write(new File(dir, name + ".csv"), grid, Integer.parseInt(text(in, GS, "rowCount")), Integer.parseInt(text(in, GS, "colCount")));
            entry(ex, method.equals("POST") ? 201 : 200, worksheet(base, p[3], name));
        } else {
            File file = new File(new File(root, p[3]), p[4] + ".csv");
            List<String[]> grid = read(file);
            String feedUrl = base + p[2] + "/" + key(p[3]) + "/" + key(p[4]) + "/private/full";
            int rows = grid.size(), cols = width(grid);
            if (method.equals("DELETE")) {
                // Deleting a list row only blanks it in place, so later rows keep their numbers
                // and the list feed now stops at that row. Google's list feed removed the row and
                // moved the rows below it up.
                if (p[2].equals("list"))
                    grid.set(Integer.parseInt(p[7]) - 1, new String[0]);
                else
                    set(grid, p[7].split("[RC]"), "");
                write(file, grid, rows, cols);
                reply(ex, 200, "text/plain", "");
            } else if (p[2].equals("cells") && method.equals("POST")) {
                Element cell = (Element) in.getElementsByTagNameNS(GS, "cell").item(0);
                String[] rc = { "", cell.getAttribute("row"), cell.getAttribute("col") };
                set(grid, rc, cell.getAttribute("inputValue"));
                write(file, grid, rows, cols);
                // The input value is stored and echoed back as typed. A formula starting with "="
                // is never evaluated, unlike Google Sheets, which put the computed result into the
                // cell's content and numericValue.
                entry(ex, 201, cell(feedUrl, Integer.parseInt(rc[1]), Integer.parseInt(rc[2]), cell.getAttribute("inputValue")));
            } else if (p[2].equals("cells")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                StringBuilder sb = new StringBuilder();
                for (int r = Math.max(1, bound(q, "min-row", 1)); r <= Math.min(rows, bound(q, "max-row", rows)); r++)
                    for (int c = Math.max(1, bound(q, "min-col", 1)); c <= Math.min(cols, bound(q, "max-col", cols)); c++)
                        if (!get(grid, r, c).isEmpty())
                            sb.append(cell(feedUrl, r, c, get(grid, r, c)));
                feed(ex, 200, feedUrl, sb);
            } else {
                StringBuilder sb = new StringBuilder();
                for (int r = 2; r <= rows && String.join("", grid.get(r - 1)).length() > 0; r++) {
                    sb.append("<entry><id>" + feedUrl + "/" + r + "</id>" + title("Row " + r) + link("edit", feedUrl + "/" + r));
                    for (int c = 1; c <= cols; c++) {
                        String tag = get(grid, 1, c).toLowerCase().replaceAll("[^a-z0-9]", "");
                        if (!tag.isEmpty())
                            sb.append("<gsx:" + tag + ">" + esc(get(grid, r, c)) + "</gsx:" + tag + ">");
                    }
                    sb.append("</entry>");
                }
                feed(ex, 200, feedUrl, sb);
            }
        }
    }

    boolean signIn(String email, String password) throws Exception {
        Properties props = new Properties();
        if (users.exists())
            try (FileInputStream in = new FileInputStream(users)) {
                props.load(in);
            }
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(String.valueOf(password).getBytes("UTF-8")))
            sha1.append(String.format("%02x", b & 0xff));
        for (String u : props.stringPropertyNames()) {
            String[] f = props.getProperty(u).split(",", -1);
            if ((u.equals(email) || f.length > 1 && f[1].trim().equals(email)) && f[0].trim().equals(sha1.toString()))
                return true;
        }
        return false;
    }

    String worksheet(String base, String ss, String ws) throws IOException {
        List<String[]> grid = read(new File(new File(root, ss), ws + ".csv"));
        String k = key(ss) + "/" + key(ws);
        return "<entry><id>" + base + "worksheets/" + key(ss) + "/private/full/" + key(ws) + "</id>" + title(ws)
                + src(base + "list/" + k + "/private/full") + link(GS + "#cellsfeed", base + "cells/" + k + "/private/full")
                + link("edit", base + "worksheets/" + key(ss) + "/private/full/" + key(ws))
                + "<gs:rowCount>" + grid.size() + "</gs:rowCount><gs:colCount>" + width(grid) + "</gs:colCount></entry>";
    }

    static String cell(String feedUrl, int r, int c, String value) {
        boolean number = value.matches("-?[0-9]+(\\.[0-9]+)?");
        return "<entry><id>" + feedUrl + "/R" + r + "C" + c + "</id>" + title("R" + r + "C" + c) + link("edit", feedUrl + "/R" + r + "C" + c)
                + "<content type='text'>" + esc(value) + "</content><gs:cell row='" + r + "' col='" + c + "' inputValue='" + esc(value) + "'"
                + (number ? " numericValue='" + value + "'" : "") + ">" + esc(value) + "</gs:cell></entry>";
    }

    static void feed(HttpExchange ex, int status, String id, CharSequence body) throws IOException {
        reply(ex, status, "application/atom+xml", "<feed xmlns='" + ATOM + "' xmlns:gs='" + GS + "' xmlns:gsx='" + GS + "/extended'><id>" + id
                + "</id>" + title(id) + link("http://schemas.google.com/g/2005#post", id) + body + "</feed>");
    }

    static void entry(HttpExchange ex, int status, String entry) throws IOException {
        reply(ex, status, "application/atom+xml", entry.replaceFirst("<entry>", "<entry xmlns='" + ATOM + "' xmlns:gs='" + GS + "'>"));
    }

    static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = ("application/atom+xml".equals(type) ? "<?xml version='1.0' encoding='UTF-8'?>" + body : body).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static String title(String t) {
        return "<title type='text'>" + esc(t) + "</title>";
    }

    static String link(String rel, String href) {
        return "<link rel='" + rel + "' type='application/atom+xml' href='" + esc(href) + "'/>";
    }

    static String src(String feedUrl) {
        return "<content type='application/atom+xml;type=feed' src='" + esc(feedUrl) + "'/>";
    }

    static String text(Element e, String ns, String tag) {
        return e.getElementsByTagNameNS(ns, tag).item(0).getTextContent();
    }

    static String key(String name) throws IOException {
        return URLEncoder.encode(name, "UTF-8");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    static Map<String, String> query(String q) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        for (String kv : q == null ? new String[0] : q.split("&"))
            if (kv.contains("="))
                m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
        return m;
    }

    static int bound(Map<String, String> q, String name, int dflt) {
        return q.containsKey(name) ? Integer.parseInt(q.get(name)) : dflt;
    }

    static String get(List<String[]> grid, int r, int c) {
        String[] row = grid.get(r - 1);
        return c <= row.length ? row[c - 1] : "";
    }

    /** rc is {"", row, col}; a cell outside the grid is refused. */
    static void set(List<String[]> grid, String[] rc, String value) {
        int r = Integer.parseInt(rc[1]), c = Integer.parseInt(rc[2]);
        if (r > grid.size() || c > width(grid))
            throw new IllegalArgumentException("R" + r + "C" + c + " is outside the sheet");
        String[] row = grid.get(r - 1);
        if (row.length < c)
            grid.set(r - 1, row = java.util.Arrays.copyOf(row, c));
        row[c - 1] = value;
    }

    static int width(List<String[]> grid) {
        int w = 0;
        for (String[] row : grid)
            w = Math.max(w, row.length);
        return w;
    }

    /** CSV lines into rows of fields; a field in double quotes may hold commas, quotes ("") and line breaks. */
    static List<String[]> read(File file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("\r\n", "\n");
        List<String> row = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (quoted && ch == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"')
                field.append(text.charAt(++i));
            else if (ch == '"')
                quoted = !quoted;
            else if (!quoted && (ch == ',' || ch == '\n')) {
                row.add(field.toString());
                field.setLength(0);
                if (ch == '\n') {
                    rows.add(row.toArray(new String[0]));
                    row.clear();
                }
            } else
                field.append(ch);
        }
        if (field.length() > 0 || !row.isEmpty()) {
            row.add(field.toString());
            rows.add(row.toArray(new String[0]));
        }
        return rows;
    }

    /** The grid cut or padded to rows x cols. */
    static void write(File file, List<String[]> grid, int rows, int cols) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int r = 1; r <= rows; r++)
            for (int c = 1; c <= cols; c++) {
                String v = r <= grid.size() ? get(grid, r, c) : "";
                sb.append(v.matches("(?s).*[,\"\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v).append(c < cols ? "," : "\n");
            }
        Files.write(file.toPath(), sb.toString().getBytes("UTF-8"));
    }
}
