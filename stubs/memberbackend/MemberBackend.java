// Stand-in for the member backend, whose hosts can't be reached here: a small HTTP server on
// 127.0.0.1 that loads its members from a tab-separated data file (stubs/members.tsv) and keeps
// deletes in memory while it runs. It answers by the file name of the path, whatever the folder.
package memberbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request is routed by the last segment of its path: a member lookup by phone digits (the
 * memberPhone query key gives the Demo screen's column names with the record wrapped in an array,
 * while member_phone_number gives the data file's header names), a list of all members, or a POST
 * whose JSON member_id removes every row whose first column matches. Every reply is HTTP 200 with
 * a JSON status that stays failure unless a branch succeeds.
 */
public class MemberBackend implements HttpHandler {

    // The Demo screen's names for the data file's columns, in the same order
    private static final String[] DEMO_KEYS = {"memberId", "memberPhone", "memberFirstName", "memberLastName",
            "memberGender", "memberDOB", "memberEmail", "memberAddress", "memberGeolocation"};

    private final String[] keys;
    private final List<String[]> members = new ArrayList<>();
    private final HttpServer server;

    /** Loads the members and starts serving on the given port of 127.0.0.1 (0 for a free one). */
    public MemberBackend(File data, int port) throws IOException {
        List<String> lines = Files.readAllLines(data.toPath(), StandardCharsets.UTF_8);
        keys = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isEmpty()) {
                members.add(line.split("\t", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String body = read(exchange.getRequestBody());

        JSONObject reply = new JSONObject();
        try {
            reply.put("status", "failure");
            if (file.equals("get_registered_member.php")) {
                boolean demo = query.containsKey("memberPhone");
                String[] member = findByPhone(demo ? query.get("memberPhone") : query.get("member_phone_number"));
                if (member != null) {
                    reply.put("status", "success");
                    reply.put("member_details", demo ? new JSONArray().put(toJson(DEMO_KEYS, member)) : toJson(keys, member));
                }
            } else if (file.equals("get_all_registered_member.php")) {
                JSONArray all = new JSONArray();
                for (String[] member : members) {
                    all.put(toJson(keys, member));
                }
                reply.put("status", "success");
                reply.put("all_members", all);
            } else if (file.equals("delete_member_permanent.php") && exchange.getRequestMethod().equals("POST")) {
                String id = new JSONObject(body).optString("member_id");
                for (Iterator<String[]> it = members.iterator(); it.hasNext(); ) {
                    if (it.next()[0].equals(id)) {
                        it.remove();
                        reply.put("status", "success");
                    }
                }
            }
        } catch (JSONException e) {
            // a body that is no JSON object: the reply stays a failure
        }

        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    /** Phone numbers match by their digits: one caller sends a leading +, the other does not. */
    private String[] findByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = phone.replaceAll("[^0-9]", "");
        for (String[] member : members) {
            if (member[1].replaceAll("[^0-9]", "").equals(digits)) {
                return member;
            }
        }
        return null;
    }

    private static JSONObject toJson(String[] names, String[] member) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < names.length; i++) {
            object.put(names[i], member[i]);
        }
        return object;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
