// Stand-in for the app's backend: the /services/... REST API and the "vehiclo" S3 bucket, served
// from memory on one local port.
package com.brivofen.vehiclo.server;

import com.brivofen.vehiclo.client.utils.ServerLinks;
import com.brivofen.vehiclo.db.utils.CreateOrUpdateDBRequest;
import com.brivofen.vehiclo.db.utils.QueryDBRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the stand-in on one port: /services/<group>/<op> answers as the app's REST backend, every
 * other path is the object store. Run main, or start(port)/stop() from tests in the same JVM.
 */
public class VehicloServer {

    static final ObjectMapper MAPPER = new ObjectMapper();

    /** One operation: reads the request's key or object and returns mReturnObject. */
    interface Op {
        Object run(Call call) throws Exception;
    }

    /** A failure the caller sees as mIsSuccess false with this message. */
    static class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    /** The request as an operation sees it: the caller's User header, its argument and host. */
    static class Call {
        final String user;
        final Object arg;
        final String baseUrl;

        Call(String user, Object arg, String baseUrl) {
            this.user = user;
            this.arg = arg;
            this.baseUrl = baseUrl;
        }

        <T> T as(Class<T> type) {
            return MAPPER.convertValue(arg, type);
        }

        String text() {
            return arg == null ? null : arg.toString();
        }

        Object raw(String key) {
            return arg instanceof Map ? ((Map<?, ?>) arg).get(key) : null;
        }

        String get(String key) {
            Object value = raw(key);
            return value == null ? null : value.toString();
        }

        <T> T get(String key, Class<T> type) {
            return MAPPER.convertValue(raw(key), type);
        }
    }

    private static VehicloServer running;

    private final HttpServer http;
    private final ExecutorService workers;
    private final Map<String, Op> queries = new HashMap<>();
    private final Map<String, Op> updates = new HashMap<>();
    final Store store;
    final ObjectStore objects = new ObjectStore();

    private VehicloServer(int port) throws IOException {
        store = new Store(objects);
        new AdminService(store).register(this);
        new BusinessService(store).register(this);
        new UserService(store).register(this);
        new JobCardService(store, objects).register(this);
        new CommunityService(store).register(this);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        workers = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "vehiclo-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(workers);
        http.createContext("/services/", this::service);
        http.createContext("/", objects);
        http.start();
    }

    /** Starts the server, or returns the one already running in this JVM. */
    public static synchronized VehicloServer start(int port) throws IOException {
        if (running == null)
            running = new VehicloServer(port);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.workers.shutdownNow();
            running = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Listens on args[0], or on the port of serverURL in client.properties. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(ServerLinks.getServerLink()).getPort();
        VehicloServer server = start(port < 0 ? 80 : port);
        System.out.println("Vehiclo stand-in server on port " + server.getPort());
    }

    void query(String path, Op op) {
        queries.put(path, op);
    }

    void update(String path, Op op) {
        updates.put(path, op);
    }

    private void service(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring("/services/".length());
            boolean isUpdate = updates.containsKey(path);
            Op op = isUpdate ? updates.get(path) : queries.get(path);
            if (op == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("mMessage", null);
            answer.put("mReturnObject", null);
            answer.put("mIsSuccess", false);
            answer.put("mException", null);
            if (!isUpdate)
                answer.put("lastEvaluatedKey", null);
            try {
                String user = exchange.getRequestHeaders().getFirst("User");
                String provider = exchange.getRequestHeaders().getFirst("auth_provider");
                if (user == null || user.isBlank() || provider == null || provider.isBlank()
                        || exchange.getRequestHeaders().getFirst("auth_token") == null)
                    throw new Failure("Missing User, auth_provider or auth_token header");
                Object arg = null;
                if (!body.isBlank())
                    arg = isUpdate ? MAPPER.readValue(body, CreateOrUpdateDBRequest.class).getObjectToUpdate()
                            : MAPPER.readValue(body, QueryDBRequest.class).getKeyObjectToQuery();
                String host = exchange.getRequestHeaders().getFirst("Host");
                Call call = new Call(user, arg, "http://" + (host != null ? host : "localhost:" + getPort()));
                Object result;
                synchronized (store) {
                    result = op.run(call);
                }
                answer.put("mReturnObject", MAPPER.valueToTree(result));
                answer.put("mIsSuccess", true);
            } catch (Exception e) {
                Map<String, Object> exception = new HashMap<>();
                exception.put("message", e instanceof Failure ? e.getMessage() : e.toString());
                answer.put("mException", exception);
            }
            byte[] json = MAPPER.writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, json.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(json);
            }
        }
    }
}
