package com.pelvaro.workflows.stubserver;

import com.bradarex.cwpn.JSON;
import com.bradarex.cwpn.model.RegisteredUser;
import com.bradarex.cwpn.model.Registration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the push-registration server, which can't be reached from here: a small in-memory
 * HTTP server on loopback (JDK com.sun.net.httpserver) that speaks the JSON of the
 * com.bradarex.cwpn models. POST /Registrations keeps the device token with its users (a repeat
 * adds users to it); DELETE /Registrations(token) with a RegisteredUser body removes that user and,
 * with the last one, the registration. Requests with an empty or expired Bearer token (per the
 * ShareFile stand-in's LocalStore) get 401.
 * Paths are those of com.bradarex.cwpn.api.DeviceApi below /service/pushnotifications.
 */
public class PushStubServer {
    private static final String CONTEXT = "/service/pushnotifications";
    private static final Pattern REGISTRATION = Pattern.compile("^/Registrations\\(([^)]*)\\)$");

    private final JSON json = new JSON(null);
    private final Map<String, Registration> registrations = new LinkedHashMap<String, Registration>();
    private HttpServer server;

    /**
     * Starts on 127.0.0.1; port 0 picks a free port (see {@link #getPort()}).
     */
    public PushStubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The registration kept for a device token, or null. */
    public synchronized Registration getRegistration(String token) {
        return registrations.get(token);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String path = exchange.getRequestURI().getRawPath();
        if (path.startsWith(CONTEXT)) {
            path = path.substring(CONTEXT.length());
        }
        String body = read(exchange.getRequestBody());
        if (!WorkflowStubServer.authorized(auth)) {
            status = 401;
        } else {
            try {
                status = route(exchange.getRequestMethod(), path, body);
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        OutputStream out = exchange.getResponseBody();
        out.close();
    }

    private synchronized int route(String method, String path, String body) throws IOException {
        Matcher m = REGISTRATION.matcher(path);
        if ("POST".equals(method) && "/Registrations".equals(path)) {
            Registration registration = json.deserialize(body, Registration.class);
            if (registration == null || registration.getToken() == null || registration.getToken().isEmpty()) {
                return 400;
            }
            Registration known = registrations.get(registration.getToken());
            if (known != null) {
                for (RegisteredUser user : registration.getRegisteredUsers()) {
                    if (find(known, user) == null) {
                        known.addRegisteredUsersItem(user);
                    }
                }
            } else {
                registration.setRegisteredUsers(new ArrayList<RegisteredUser>(registration.getRegisteredUsers()));
                registrations.put(registration.getToken(), registration);
            }
            return 204;
        }
        if ("DELETE".equals(method) && m.matches()) {
            String token = URLDecoder.decode(m.group(1), "UTF-8");
            Registration known = registrations.get(token);
            RegisteredUser user = json.deserialize(body, RegisteredUser.class);
            RegisteredUser found = known == null || user == null ? null : find(known, user);
            if (found == null) {
                return 404;
            }
            known.getRegisteredUsers().remove(found);
            if (known.getRegisteredUsers().isEmpty()) {
                registrations.remove(token);
            }
            return 204;
        }
        return 404;
    }

    private static RegisteredUser find(Registration registration, RegisteredUser user) {
        for (Iterator<RegisteredUser> it = registration.getRegisteredUsers().iterator(); it.hasNext(); ) {
            RegisteredUser known = it.next();
            if (String.valueOf(known.getUserId()).equals(String.valueOf(user.getUserId()))
                    && String.valueOf(known.getAccountId()).equals(String.valueOf(user.getAccountId()))) {
                return known;
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
