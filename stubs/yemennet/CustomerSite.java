/*
 * Stand-in of the YemenNet ADSL customer site (https://adsl.yemen.net.ye/en/), which can't be
 * reached from here. It serves over HTTPS on 127.0.0.1:443 the pages the app reads: login.aspx,
 * user_main.aspx and add-credit.aspx. Accounts and prepaid cards come from stubs/site-data.txt;
 * the site's self-signed certificate is stubs/site.p12. Like the site, it sends pages gzip-compressed
 * to a client that asks for that. The JVM finds it through
 * -Djdk.net.hosts.file=stubs/hosts and that certificate as its trust store (see pom.xml).
 * Run it alone from the project folder: java stubs/yemennet/CustomerSite.java
 */
package yemennet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CustomerSite {
	private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
	private static final String SESSION_COOKIE = "ASP.NET_SessionId";
	private static final String LOGIN = "ctl00$ContentPlaceHolder1$loginframe$";
	private static final String CARD = "ctl00$ContentPlaceHolder1$ppCard1";
	private static final DateTimeFormatter EXPIRY =
			DateTimeFormatter.ofPattern("EEEE dd/MM/yyyy hh:mm:ss a", new Locale("ar"));

	private static class Account {
		String password, name, type, status, validUnits, expiry;
	}

	private static class Card {
		String validUnits;
		int days;
		boolean used;
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Card> cards = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final HttpsServer server;

	private CustomerSite(Path folder) throws Exception {
		for (String line : Files.readAllLines(folder.resolve("site-data.txt"))) {
			String[] f = line.split("\\|");
			if (f[0].equals("account")) {
				Account a = new Account();
				a.password = f[2];
				a.name = f[3];
				a.type = f[4];
				a.status = f[5];
				a.validUnits = f[6];
				a.expiry = f[7];
				accounts.put(f[1], a);
			} else if (f[0].equals("card")) {
				Card c = new Card();
				c.validUnits = f[2];
				c.days = Integer.parseInt(f[3]);
				c.used = f[4].equals("used");
				cards.put(f[1], c);
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(folder.resolve("site.p12"))) {
			keys.load(in, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, KEYSTORE_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/en/", this::handle);
	}

	/** Starts the site with the data and certificate of the given folder. */
	public static CustomerSite start(String folder) throws Exception {
		CustomerSite site = new CustomerSite(Path.of(folder));
		site.server.start();
		return site;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs");
		System.out.println("Customer site stand-in on https://127.0.0.1:443/en/login.aspx");
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		boolean post = exchange.getRequestMethod().equals("POST");
		String user = sessions.get(cookie(exchange));
		switch (exchange.getRequestURI().getPath()) {
		case "/en/login.aspx":
			if (!post) {
				send(exchange, loginPage(""));
				return;
			}
			Account account = accounts.get(form.get(LOGIN + "UserName"));
			if (account == null || !account.password.equals(form.get(LOGIN + "Password"))) {
				send(exchange, loginPage("Invalid username or password!"));
				return;
			}
			String session = UUID.randomUUID().toString();
			sessions.put(session, form.get(LOGIN + "UserName"));
			exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; path=/; HttpOnly");
			redirect(exchange, "user_main.aspx");
			return;
		case "/en/user_main.aspx":
			if (user == null) {
				redirect(exchange, "login.aspx");
			} else {
				send(exchange, mainPage(accounts.get(user)));
			}
			return;
		case "/en/add-credit.aspx":
			if (user == null) {
				redirect(exchange, "login.aspx");
			} else {
				send(exchange, creditPage(post ? addCredit(accounts.get(user), form.get(CARD)) : ""));
			}
			return;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private String addCredit(Account account, String number) {
		Card card = cards.get(number);
		if (card == null) {
			return "Unknown prepaid card number. Please make sure that you have entered the correct numbers.";
		}
		if (card.used) {
			return "The prepaid card has been used previously by another customer.";
		}
		card.used = true;
		account.status = "Active";
		account.validUnits = card.validUnits;
		account.expiry = LocalDateTime.now().plusDays(card.days).format(EXPIRY);
		return "Your account at Super YemenNet service has been renewed successfully.";
	}

	private static String cookie(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String c : header.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv[0].equals(SESSION_COOKIE) && kv.length == 2) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private static String page(String action, String body) {
		// Every page carries the same fixed __VIEWSTATE value, and handle never reads the one
		// posted back. An ASP.NET WebForms page is different: the server writes its own encoded
		// view state into this field and checks it when the form is posted.
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>YemenNet ADSL</title></head><body>\n"
				+ "<form id=\"form1\" method=\"post\" action=\"" + action + "\">\n"
				+ "<input type=\"hidden\" name=\"__VIEWSTATE\" value=\"stand-in\">\n"
				+ body + "</form>\n</body></html>\n";
	}

	private static String loginPage(String error) {
		return page("login.aspx",
				"<input type=\"text\" name=\"" + LOGIN + "UserName\">\n"
				+ "<input type=\"password\" name=\"" + LOGIN + "Password\">\n"
				+ "<input type=\"checkbox\" name=\"PersistentCookie\">\n"
				+ "<input type=\"submit\" name=\"" + LOGIN + "LoginButton\" value=\"Sign In\">\n"
				+ "<span style=\"color: red\">" + error + "</span>\n");
	}

	private static String mainPage(Account a) {
		return page("user_main.aspx",
				"<span id=\"labWelcome\">Welcome, " + a.name + "</span>\n<table>\n"
				+ row("Account type", a.type, "iAcctType") + row("Status", a.status, "iStatus")
				+ row("Valid units", a.validUnits, "iValidUnits") + row("Expiry date", a.expiry, "iExpiryDate")
				+ "</table>\n");
	}

	private static String row(String label, String value, String id) {
		return "<tr><td>" + label + "</td><td><span>" + value + "</span><span id=\"ContentPlaceHolder1_" + id
				+ "\"></span></td></tr>\n";
	}

	private static String creditPage(String message) {
		return page("add-credit.aspx",
				"<input type=\"text\" name=\"" + CARD + "\">\n"
				+ "<input type=\"submit\" name=\"ctl00$ContentPlaceHolder1$ppSubmit\" value=\"   Submit   \">\n"
				+ "<span id=\"ContentPlaceHolder1_LabMsg\">" + message + "</span>\n");
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().add("Location", location);
		exchange.sendResponseHeaders(303, -1);
		exchange.close();
	}

	private static void send(HttpExchange exchange, String html) throws IOException {
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accepted != null && accepted.contains("gzip")) {
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(packed)) {
				gzip.write(body);
			}
			body = packed.toByteArray();
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
