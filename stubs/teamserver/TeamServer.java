/*
 * Stand-in for the team server, which is no part of the tree and can't be had: this file is a
 * part of the small working replacement in stubs/teamserver (see TeamServer).
 */
package teamserver;

import JP.co.obnevio.caddies.jomt.enterprise.service.ClientService;
import JP.co.obnevio.caddies.jomt.enterprise.service.ClientServiceSoapBindingStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.axis.Constants;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.axis.encoding.ser.BaseSerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

import unnamed.PasswordEncryptor;

/**
 * Stand-in for the team server (the team server is no part of the tree and can't be had): serves
 * the ClientService SOAP service at {@code http://127.0.0.1:<port>/axis/services/ClientService}
 * through Axis 1.4's own small HTTP server, on the loopback address only. The work is done by
 * {@link ClientServiceImpl} on the data of {@link ServerData}.
 * <p>
 * Start: {@code java -cp <class path> teamserver.TeamServer --port 8080
 * [--data <folder>] [--admin-password <password>]}. The port can also come from the system
 * property {@code teamserver.port}. Without a folder the data lives in memory. A new server has
 * one account, "administrator" in the group "administrators", whose password the option gives.
 */
public class TeamServer {

    /** The service name in the address. */
    public static final String SERVICE = "ClientService";

    private final SimpleAxisServer http;

    private final ServerSocket socket;

    private TeamServer(SimpleAxisServer http, ServerSocket socket) {
        this.http = http;
        this.socket = socket;
    }

    /**
     * Starts a server.
     *
     * @param port the port, 0 for a free one
     * @param folder the folder to keep the data in, or null for memory only
     * @param adminPassword the administrator's password for a new server (plain text)
     */
    public static TeamServer start(int port, File folder, String adminPassword) throws Exception {
        ClientServiceImpl.data = ServerData.open(folder,
                adminPassword == null ? null : PasswordEncryptor.encrypt(adminPassword));

        ServerSocket socket =
                new SessionInPathServerSocket(port, InetAddress.getLoopbackAddress());
        SimpleAxisServer http = new SimpleAxisServer();
        http.setMyConfig(configuration());
        http.setServerSocket(socket);
        http.start(true);
        return new TeamServer(http, socket);
    }

    /** The port the server listens on. */
    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        http.stop();
    }

    /**
     * The service, its operations (the methods of ClientService, RPC/encoded) and the types and
     * faults under the names the client's stub gives them.
     */
    private static SimpleProvider configuration() throws Exception {
        SimpleProvider config = new SimpleProvider();
        TypeMappingRegistry registry = config.getTypeMappingRegistry();
        TypeMapping mapping = registry.getOrMakeTypeMapping(Constants.URI_SOAP11_ENC);
        register(mapping, ClientServiceSoapBindingStub.BEANS, BeanSerializerFactory.class,
                BeanDeserializerFactory.class);
        register(mapping, ClientServiceSoapBindingStub.FAULTS, BeanSerializerFactory.class,
                BeanDeserializerFactory.class);
        register(mapping, ClientServiceSoapBindingStub.ARRAYS, ArraySerializerFactory.class,
                ArrayDeserializerFactory.class);

        SOAPService service = new SOAPService(new RPCProvider());
        service.setOption("className", ClientServiceImpl.class.getName());
        service.setOption("scope", "Application");
        StringBuilder methods = new StringBuilder();
        Method[] operations = ClientService.class.getMethods();
        for (int i = 0; i < operations.length; i++) {
            methods.append(operations[i].getName()).append(' ');
        }
        service.setOption("allowedMethods", methods.toString().trim());
        service.getServiceDescription().setDefaultNamespace(
                ClientServiceSoapBindingStub.NAMESPACE);
        service.setName(SERVICE);
        config.deployService(SERVICE, service);
        return config;
    }

    private static void register(TypeMapping mapping, Class[] classes, Class serializer,
            Class deserializer) {
        for (int i = 0; i < classes.length; i++) {
            javax.xml.namespace.QName name = ClientServiceSoapBindingStub.xmlType(classes[i]);
            mapping.register(classes[i], name,
                    BaseSerializerFactory.createFactory(serializer, classes[i], name),
                    BaseDeserializerFactory.createFactory(deserializer, classes[i], name));
        }
    }

    /**
     * Axis's small HTTP server drops the query of the address, where the client puts its session
     * ("ClientService?sid=5"), but hands on a path after the service name as the request's
     * "objectID". This socket turns the one into the other ("ClientService/5") as the request
     * line comes in.
     */
    private static class SessionInPathServerSocket extends ServerSocket {

        SessionInPathServerSocket(int port, InetAddress address) throws IOException {
            super(port, 50, address);
        }

        public Socket accept() throws IOException {
            Socket accepted = new Socket() {
                private InputStream in;

                public synchronized InputStream getInputStream() throws IOException {
                    if (in == null) {
                        in = rewriteRequestLine(super.getInputStream());
                    }
                    return in;
                }
            };
            implAccept(accepted);
            return accepted;
        }

        private static InputStream rewriteRequestLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                line.write(c);
                if (c == '\n') {
                    break;
                }
            }
            String text = new String(line.toByteArray(), "ISO-8859-1");
            text = text.replaceFirst("/" + SERVICE + "\\?sid=", "/" + SERVICE + "/");
            return new SequenceInputStream(
                    new ByteArrayInputStream(text.getBytes("ISO-8859-1")), in);
        }
    }

    /**
     * Starts a server and keeps it running.
     * Arguments: {@code --port <port>}, {@code --data <folder>},
     * {@code --admin-password <password>}.
     */
    public static void main(String[] args) throws Exception {
        String port = System.getProperty("teamserver.port");
        File folder = null;
        String adminPassword = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = args[i + 1];
            } else if (args[i].equals("--data")) {
                folder = new File(args[i + 1]);
            } else if (args[i].equals("--admin-password")) {
                adminPassword = args[i + 1];
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (port == null) {
            System.err.println("usage: TeamServer --port <port> [--data <folder>]"
                    + " [--admin-password <password>]");
            System.exit(2);
        }
        TeamServer server = start(Integer.parseInt(port), folder, adminPassword);
        System.out.println("team server stand-in at http://127.0.0.1:" + server.getPort()
                + "/axis/services/" + SERVICE
                + (folder == null ? " (data in memory)" : " (data in " + folder + ")"));
        Thread.currentThread().join();
    }
}
