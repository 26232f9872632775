/*
 * Stand-in for the sign-in web service, for the tests and the start only: the real service is not
 * rebuilt. Installed once per JVM as the https handler, it answers the account requests of the two
 * service hosts inside the JVM from accounts held in memory; any other https host fails.
 */
package signin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class SignInService {
    private static final Map<String, String> claves = new HashMap<>();
    private static final Map<String, Boolean> activas = new HashMap<>();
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
        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            String path = url.getPath();
            Map<String, String> query = new HashMap<>();
            if (url.getQuery() != null) {
                for (String pair : url.getQuery().split("&")) {
                    int equals = pair.indexOf('=');
                    query.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
                }
            }
            String body = answer(path.substring(path.lastIndexOf('/') + 1), query);
            return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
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
