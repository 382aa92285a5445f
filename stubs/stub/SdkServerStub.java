package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in of the SDK's server (sign-in and game data): plain HTTPS on 127.0.0.1 and a free port,
 * with the key that the build makes (system property stub.keystore). stubs/hosts points the
 * service hosts of the test domain sdk.test here; a game's config takes domain().
 */
public final class SdkServerStub {
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** user -> {password, isRealName} */
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private final Map<String, Long> roleCreateTimes = new ConcurrentHashMap<>();
    public final List<JSONObject> roleData = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;

    public SdkServerStub() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance(new File(System.getProperty("stub.keystore")), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public String domain() {
        return "sdk.test:" + server.getAddress().getPort();
    }

    /** The code sent to a phone, as its SMS shows it. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String service = exchange.getRequestURI().getPath().split("/")[1];
            reply = new JSONObject().put("code", 0).put("msg", "ok").put("data", answer(service, request)).toString();
        }
        catch (Exception e) {
            reply = "{\"code\":1,\"msg\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String service, JSONObject request) throws Exception {
        String user = request.optString("user");
        String pwd = request.optString("pwd");
        String phone = request.optString("phone");
        switch (service) {
            case "ussms":
                refuseIf(phone.isEmpty(), "手机号不能为空");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("[stub SMS] " + phone + ": " + code);
                return new JSONObject();
            case "uslogin":
                if (!phone.isEmpty()) {
                    refuseIf(!request.optString("code").equals(smsCodes.get(phone)), "验证码错误");
                    smsCodes.remove(phone);
                    user = phone;
                    accounts.putIfAbsent(user, new String[]{UUID.randomUUID().toString().substring(0, 8), "0"});
                    pwd = accounts.get(user)[0];
                }
                return reply(user, account(user, pwd));
            case "ussignin":
                String[] account = account(user, pwd);
                refuseIf(request.optString("name").isEmpty() || request.optString("idcard").isEmpty(), "姓名和身份证号不能为空");
                account[1] = "1";
                return reply(user, account);
            case "usrole":
                String roleId = request.optString("roleId");
                refuseIf(roleId.isEmpty(), "角色 id 不能为空");
                roleCreateTimes.putIfAbsent(roleId, System.currentTimeMillis() / 1000);
                return new JSONObject().put("roleCreateTime", String.valueOf(roleCreateTimes.get(roleId)));
            case "usdata":
                roleData.add(request);
                return new JSONObject();
            default:
                throw new IllegalArgumentException("未知服务 " + service);
        }
    }

    private static JSONObject reply(String user, String[] account) throws Exception {
        return new JSONObject().put("user", user).put("pwd", account[0]).put("isRealName", Integer.parseInt(account[1]));
    }

    private String[] account(String user, String pwd) {
        String[] account = accounts.get(user);
        refuseIf(account == null || !account[0].equals(pwd), "账号或密码错误");
        return account;
    }

    private static void refuseIf(boolean refused, String msg) {
        if (refused) {
            throw new IllegalArgumentException(msg);
        }
    }
}
