/*
 * Stand-in for the outside inspection server (the IRTMobileservice API) and the Azure blob
 * storage it hands out SAS tokens for. A JDK HttpServer on 127.0.0.1, started by the runs (tests
 * and the start command) with the data they give it: the pending inspections and the Export.zip
 * of each inspection. It answers as a signed-in user would be answered.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionServer {

    public static final String API = "/IRTMobileservice/api/";
    /** Blob container, path style as the storage emulator: /account/container/blob. */
    public static final String CONTAINER = "/irtstore/inspections";

    private final HttpServer http;
    private final byte[] key = new byte[32];
    private final List<JSONObject> pending = new ArrayList<>();
    private final Map<String, File> exports = new HashMap<>();
    private final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> blocks = new ConcurrentHashMap<>();
    private final List<JSONObject> zipDetails = new ArrayList<>();
    /** How long a SAS token it hands out stays valid. */
    public long tokenLifetimeMs = 60 * 60 * 1000L;

    public InspectionServer() throws IOException {
        new SecureRandom().nextBytes(key);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
    }

    /** A row of InspectionListEntity as FetchInspectionReports lists it. */
    public synchronized void addPending(JSONObject inspection) {
        pending.add(inspection);
    }

    /** The Export.zip served for an inspection through DownloadHistoryImages. */
    public synchronized void addExport(long inspectionId, File exportZip) {
        exports.put(String.valueOf(inspectionId), exportZip);
    }

    public InspectionServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Base of the API, the value for AppConfig.URL_SERVER. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API;
    }

    public byte[] blob(String name) {
        return blobs.get(CONTAINER + "/" + name);
    }

    /** The IRZipDetails posts received, each with "ChecksumMatches" added. */
    public synchronized List<JSONObject> zipDetails() {
        return new ArrayList<>(zipDetails);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith(CONTAINER + "/")) {
                blob(ex, path, body);
            } else if (path.startsWith(API + "Files/")) {
                File f = exports.get(path.substring((API + "Files/").length()).split("/")[0]);
                if (f == null) send(ex, 404, "text/plain", "Not found".getBytes(), null);
                else send(ex, 200, "application/zip", Files.readAllBytes(f.toPath()), null);
            } else if ("POST".equals(ex.getRequestMethod()) && path.startsWith(API)) {
                JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONObject res = api(path.substring(API.length()), req);
                if (res == null) send(ex, 404, "text/plain", "Not found".getBytes(), null);
                else send(ex, 200, "application/json", res.toString().getBytes(StandardCharsets.UTF_8), null);
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(), null);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(), null);
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject api(String call, JSONObject req) throws Exception {
        JSONObject res = signedIn(req);
        switch (call) {
            case "Inspection/FetchInspectionReports":
                res.put("InspectionListEntity", new JSONArray(pending));
                return res;
            case "Inspection/DownloadHistoryImages": {
                String id = req.optString("InspectionId");
                if (exports.containsKey(id)) {
                    JSONArray urls = new JSONArray();
                    urls.put(new JSONObject().put("FILE_PATH", url() + "Files/" + id + "/Export.zip"));
                    res.put("DownloadUrl", urls);
                } else {
                    res.put("DownloadUrl", JSONObject.NULL);
                }
                return res;
            }
            case "Inspection/GenerateSASToken": {
                String se = iso(new Date(System.currentTimeMillis() + tokenLifetimeMs));
                String token = "sv=2015-04-05&sr=c&sp=rw&se=" + URLEncoder.encode(se, "UTF-8")
                        + "&sig=" + URLEncoder.encode(sign("rw", se), "UTF-8");
                res.put("AzureAccess", new JSONObject()
                        .put("SASToken", token)
                        .put("BlobUri", "http://127.0.0.1:" + http.getAddress().getPort() + CONTAINER));
                return res;
            }
            case "Inspection/IRZipDetails": {
                byte[] stored = blob(req.optString("FileName"));
                JSONObject rec = new JSONObject(req.toString());
                rec.put("ChecksumMatches", stored != null && md5Hex(stored).equalsIgnoreCase(req.optString("CheckSum")));
                zipDetails.add(rec);
                return res;
            }
            default:
                return null;
        }
    }

    /** What the sign-in service adds to every answer: the user is signed in on this device. */
    private JSONObject signedIn(JSONObject req) throws JSONException {
        JSONObject res = new JSONObject();
        res.put("IsAuthenticated", true);
        res.put("UserId", req.optString("UserId"));
        res.put("DeviceId", req.optString("DeviceId"));
        return res;
    }

    // ---- Blob service: Put Blob, Put Block, Put Block List (SAS checked), Get Blob (public read)

    private void blob(HttpExchange ex, String path, byte[] body) throws Exception {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        // Range and x-ms-range headers are ignored, so the whole blob is always returned, unlike
        // Azure, which serves only the requested byte range.
        if ("GET".equals(method) || "HEAD".equals(method)) {
            byte[] data = blobs.get(path);
            if (data == null) error(ex, 404, "BlobNotFound", "The specified blob does not exist.");
            else send(ex, 200, "application/octet-stream", "HEAD".equals(method) ? null : data, data.length);
            return;
        }
        if (!"PUT".equals(method)) {
            error(ex, 405, "UnsupportedHttpVerb", "The resource doesn't support the specified HTTP verb.");
            return;
        }
        String refused = checkSas(q);
        if (refused != null) {
            error(ex, 403, "AuthenticationFailed", refused);
            return;
        }
        String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
        if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body)))) {
            error(ex, 400, "Md5Mismatch", "The MD5 value specified in the request did not match with the MD5 value calculated by the server.");
            return;
        }
        String comp = q.get("comp");
        if ("block".equals(comp)) {
            // Any blockid is stored as given, unlike Azure, which rejects block ids that are not
            // valid Base64 or whose length differs from the other block ids of the same blob.
            blocks.put(path + "#" + q.get("blockid"), body);
        } else if ("blocklist".equals(comp)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Latest, Uncommitted and Committed entries are all looked up only among staged
            // blocks, and those are dropped once a list is committed. A Committed entry that names
            // a block of an earlier commit therefore fails here with InvalidBlockList, unlike
            // Azure, which reuses committed blocks.
            Matcher m = Pattern.compile("<(Latest|Uncommitted|Committed)>([^<]*)</").matcher(new String(body, StandardCharsets.UTF_8));
            while (m.find()) {
                byte[] b = blocks.get(path + "#" + m.group(2));
                if (b == null) {
                    error(ex, 400, "InvalidBlockList", "The specified block list is invalid.");
                    return;
                }
                out.write(b);
            }
            blobs.put(path, out.toByteArray());
            blocks.keySet().removeIf(k -> k.startsWith(path + "#"));
        } else if ("BlockBlob".equals(ex.getRequestHeaders().getFirst("x-ms-blob-type"))) {
            blobs.put(path, body);
        } else {
            error(ex, 400, "InvalidHeaderValue", "x-ms-blob-type must be BlockBlob.");
            return;
        }
        if (md5 != null) ex.getResponseHeaders().set("Content-MD5", md5);
        send(ex, 201, null, null, -1);
    }

    /** Null when the SAS query grants writing, else why it does not. */
    private String checkSas(Map<String, String> q) throws Exception {
        String sp = q.get("sp"), se = q.get("se"), sig = q.get("sig");
        if (sp == null || se == null || sig == null || !sign(sp, se).equals(sig))
            return "Signature did not match.";
        if (!sp.contains("w"))
            return "This request is not authorized to perform this operation using this permission.";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (f.parse(se).getTime() <= System.currentTimeMillis())
            return "Signed expiry time has to be after signed start time.";
        return null;
    }

    private String sign(String sp, String se) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        // The signature covers only permissions, expiry and container, unlike Azure, whose string
        // to sign also includes start time, identifier, IP range, protocol and version.
        return Base64.getEncoder().encodeToString(
                mac.doFinal((sp + "\n" + se + "\n" + CONTAINER).getBytes(StandardCharsets.UTF_8)));
    }

    private void error(HttpExchange ex, int status, String code, String message) throws IOException {
        ex.getResponseHeaders().set("x-ms-error-code", code);
        send(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + code
                + "</Code><Message>" + message + "</Message></Error>").getBytes(StandardCharsets.UTF_8), null);
    }

    private void send(HttpExchange ex, int status, String type, byte[] data, Integer length) throws IOException {
        SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc.setTimeZone(TimeZone.getTimeZone("GMT"));
        String now = rfc.format(new Date());
        ex.getResponseHeaders().set("Date", now);
        // Last-Modified is the time of this response and the ETag comes from System.nanoTime, so
        // both change on every request even when the blob has not changed, unlike Azure, where
        // they change only when the blob is written.
        ex.getResponseHeaders().set("Last-Modified", now);
        ex.getResponseHeaders().set("ETag", "\"0x" + Long.toHexString(System.nanoTime()).toUpperCase(Locale.US) + "\"");
        ex.getResponseHeaders().set("x-ms-request-id", java.util.UUID.randomUUID().toString());
        ex.getResponseHeaders().set("x-ms-version", "2015-04-05");
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (data != null) {
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        } else if (length != null && length > 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, -1);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static String md5Hex(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
