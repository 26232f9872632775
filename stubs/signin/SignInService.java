/*
 * Stand-in for the sign-in web service, for the tests and the start only: the real service is not
 * rebuilt. Installed once per JVM as the https handler, it answers the account requests of the two
 * service hosts inside the JVM from accounts held in memory; any other https host fails.
 */
package signin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SignInService {
    private static final Map<String, String> claves = new HashMap<>();
    private static final Map<String, Boolean> activas = new HashMap<>();
    /** The request lines received, method and URL, as a server's access log keeps them. */
    private static final List<String> accessLog = new ArrayList<>();
    private static boolean installed;

    private SignInService() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!"backend.example".equals(url.getHost()) && !"recetas.example".equals(url.getHost())) {
                    throw new IOException("Unknown host " + url.getHost());
                }
                return new Connection(url);
            }
        });
        installed = true;
    }

    public static synchronized void addAccount(String correo, String clave, boolean activa) {
        claves.put(correo, clave);
        activas.put(correo, activa);
    }

    public static synchronized List<String> accessLog() {
        return new ArrayList<>(accessLog);
    }

    static synchronized String answer(String page, Map<String, String> query) {
        String correo = query.get("correo");
        String clave = query.get("clave");
        boolean known = claves.containsKey(correo);
        String login;
        switch (page) {
            case "crear_usuario.php":
                login = known ? "Existe" : "Creado";
                if (!known) {
                    addAccount(correo, clave, true);
                }
                break;
            case "login.php":
                login = known && claves.get(correo).equals(clave) ? "Correcto" : "Incorrecto";
                break;
            case "validar_login.php":
            case "recuperacion_clave.php":
                login = known ? "Correcto" : "No existe";
                break;
            case "cambio_clave.php":
                login = known && claves.get(correo).equals(clave) ? "Correcto" : "Fallo";
                if (login.equals("Correcto")) {
                    claves.put(correo, query.get("clave_nueva"));
                }
                break;
            default:
                return "Not found";
        }
        String activo = "Correcto".equals(login) ? ",\"activo\":\"" + (activas.get(correo) ? "Si" : "No") + "\"" : "";
        return "{\"resultado\":[{\"login\":\"" + login + "\"" + activo + "}]}";
    }

    private static final class Connection extends HttpURLConnection {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        Connection(URL url) {
            super(url);
        }

        /**
         * Returns an in-memory buffer without checking doOutput, unlike the JDK's HTTP connection,
         * which throws ProtocolException when doOutput is false; whatever is written here is read
         * back as form fields in getInputStream.
         */
        @Override
        public OutputStream getOutputStream() {
            connect();
            return body;
        }

        @Override
        public void connect() {
            // Opens no socket and sends nothing; it only sets the connected flag, whereas the
            // JDK's HTTP connection reaches the server at this point.
            connected = true;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            String path = url.getPath();
            synchronized (SignInService.class) {
                accessLog.add(getRequestMethod() + " " + url);
            }
            // The form fields come in the URL's query and, for a POST, in the body.
            String form = (url.getQuery() == null ? "" : url.getQuery()) + "&" + body.toString(StandardCharsets.UTF_8);
            Map<String, String> query = new HashMap<>();
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                query.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
            String answer = answer(path.substring(path.lastIndexOf('/') + 1), query);
            return new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
        }

        private static String decode(String text) throws UnsupportedEncodingException {
            return URLDecoder.decode(text, "UTF-8");
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
