// Stand-in for the publisher's servers: the app server's JSON API, the image/about pages (HTTP on 80 and
// HTTPS on 443) and the FTP server (port 21) the app downloads books, media and quote images from.
// Every host name the app uses points at 127.0.0.1 (hosts file), so requests are routed by path only.
//
// The HTTPS certificate comes from the keystore named by -Dstandin.keystore (password "standin"), made by:
// keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin
//   -ext SAN=dns:app-server.example,dns:teachingsnew.app-server.example,dns:publisher.example,dns:books.example,dns:books.publisher.example,dns:content.example,dns:content.vendor.example,dns:vendor.example,dns:images.example,dns:media.example,dns:teachings.example,dns:updates.example,dns:www.google.com,dns:ftp.vendor.example
//   -keystore target/standin.p12 -storetype PKCS12 -storepass standin
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {

	/** Email addresses received by registeruseremail.php, in order. */
	public static final List<String> registeredEmails = Collections.synchronizedList(new ArrayList<>());
	/** Form fields of each push registration received by push_notifications/register.php, in order. */
	public static final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());

	static final List<String> API = Arrays.asList("/teachingsnew/api/getupdatedcategories.php",
			"/teachingsnew/api/getupdatedbooksandmedia.php", "/userbooks/checkifbookavailable.php",
			"/userbooks/checkifmediaavailable.php", "/userbooks/registeruseremail.php");

	private static HttpServer http;
	private static HttpsServer https;
	private static FtpServer ftp;
	private static Catalogue catalogue;

	/** Starts the servers, with the served files written into dataDir. A second call does nothing. */
	public static synchronized void start(File dataDir) throws Exception {
		if (http != null) {
			return;
		}
		catalogue = new Catalogue(new File("stubs/server/catalogue.json"), dataDir);
		catalogue.writeFiles();

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
			keyStore.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[]{http, https}) {
			server.createContext("/", StandInServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}

		// FTP login from the app's data.xml (elements with id "user1"); home = dataDir.
		String user = "appuser", password = "apppass";
		File dataXml = new File("src/main/assets/data/data.xml");
		if (dataXml.exists()) {
			NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataXml).getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				if ("user1".equals(e.getAttribute("id"))) {
					user = e.getAttribute("userid");
					password = e.getAttribute("password");
				}
			}
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		DataConnectionConfigurationFactory passive = new DataConnectionConfigurationFactory();
		passive.setPassivePorts("50000-50100");
		passive.setPassiveAddress("127.0.0.1");
		passive.setPassiveExternalAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(passive.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(dataDir.getAbsolutePath());
		users.save(account);
		factory.setUserManager(users);
		ftp = factory.createServer();
		ftp.start();
	}

	public static synchronized void stop() {
		if (http == null) {
			return;
		}
		http.stop(0);
		https.stop(0);
		ftp.stop();
		http = null;
		https = null;
		ftp = null;
	}

	/** Starts the servers (files in args[0], default target/standin-data) and waits. */
	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "target/standin-data"));
		System.out.println("Stand-in servers running on 127.0.0.1 (80, 443, 21)");
		Thread.currentThread().join();
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (API.contains(path)) {
				JsonObject req = null;
				try {
					JsonElement parsed = JsonParser.parseString(body);
					req = parsed.isJsonObject() && parsed.getAsJsonObject().has("device_details") ? parsed.getAsJsonObject() : null;
				} catch (RuntimeException notJson) {
					// answered below as a bad request
				}
				if (req == null) {
					JsonObject answer = status(400, "Invalid request");
					answer.addProperty("MSG", "Invalid request: a JSON body with input_params and device_details is required");
					send(ex, 200, "application/json; charset=utf-8", answer.toString());
					return;
				}
				JsonObject params = req.has("input_params") ? req.getAsJsonObject("input_params") : new JsonObject();
				send(ex, 200, "application/json; charset=utf-8", api(path, params).toString());
			} else if (path.equals("/getQuoteUpdateDate.php")) {
				send(ex, 200, "text/plain", catalogue.quoteUpdate());
			} else if (path.equals("/push_notifications/register.php")) {
				Map<String, String> form = new HashMap<>();
				for (String pair : body.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
				if (form.getOrDefault("regId", "").isEmpty()) {
					send(ex, 400, "application/json; charset=utf-8", status(400, "regId is required").toString());
				} else {
					registrations.add(form);
					System.out.println("[stand-in server] push registration: " + form);
					send(ex, 200, "application/json; charset=utf-8", status(200, "Device registered").toString());
				}
			} else if (path.equals("/sub/index.html")) {
				send(ex, 200, "text/html; charset=utf-8", "<html><body><h2>About this app</h2><p>E-books, audio talks and video"
						+ " lectures of the publisher, to buy, download, read and listen to on your device.</p></body></html>");
			} else if (path.equals("/")) {
				send(ex, 200, "text/html; charset=utf-8", "<html><body>OK</body></html>");
			} else if (path.startsWith("/production/") && !path.contains("..")
					&& new File(catalogue.root, path).isFile()) {
				File f = new File(catalogue.root, path);
				String name = f.getName();
				String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
						: name.endsWith(".pdf") ? "application/pdf" : "audio/wav";
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, f.length());
				try (OutputStream out = ex.getResponseBody()) {
					Files.copy(f.toPath(), out);
				}
			} else {
				send(ex, 404, "text/plain", "Not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "Server error");
		} finally {
			ex.close();
		}
	}

	// The JSON API (path is one of API); registeruseremail.php is the default case.
	static JsonObject api(String path, JsonObject params) {
		switch (path) {
			case "/teachingsnew/api/getupdatedcategories.php":
			case "/teachingsnew/api/getupdatedbooksandmedia.php": {
				String since = Catalogue.str(params, "update_dt");
				if (!since.isEmpty() && !since.matches("\\d{4}-\\d{2}-\\d{2}")) {
					JsonObject answer = status(400, "Invalid update_dt");
					answer.addProperty("MSG", "update_dt must be yyyy-MM-dd, got " + since);
					return answer;
				}
				JsonObject answer = status(200, "Success");
				answer.add("result", path.endsWith("categories.php") ? catalogue.categories(since) : catalogue.books(since));
				return answer;
			}
			case "/userbooks/checkifbookavailable.php":
			case "/userbooks/checkifmediaavailable.php": {
				String id = Catalogue.str(params, path.contains("media") ? "media_id" : "book_id");
				JsonObject copy = catalogue.customCopy(Catalogue.str(params, "email_address"), id);
				if (copy == null) {
					return status(404, "No custom copy found");
				}
				JsonObject result = new JsonObject();
				result.addProperty("updated_on", Catalogue.str(copy, "updated_on"));
				result.addProperty("book_path", Catalogue.str(copy, "path"));
				JsonObject answer = status(200, "Custom copy available");
				answer.add("result", result);
				return answer;
			}
			default: {
				String email = Catalogue.str(params, "email_address");
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return status(400, "Please enter a valid email address");
				}
				registeredEmails.add(email);
				return status(200, "Email registered");
			}
		}
	}

	static JsonObject status(int code, String msg) {
		JsonObject status = new JsonObject();
		status.addProperty("code", code);
		status.addProperty("msg", msg);
		JsonObject answer = new JsonObject();
		answer.add("status", status);
		return answer;
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
