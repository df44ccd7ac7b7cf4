/*
 * Runs a cookie-based session against one fixed site through a single Apache HttpClient. getPage
 * fetches a page. loginToSite and add_credit post that page's form1 inputs back with the user's
 * fields filled in. GetFinalResult, GetResult_of_add_credit and ChecktheFormAction read text out
 * of returned HTML with Jsoup. Every request shares one client and one HttpContext whose cookie
 * store is set in the constructor, so the expected order is: fetch the form page, pass its HTML to
 * the matching post method, then parse that post's response. The request methods report failures
 * as label strings instead of throwing, and close ends the instance's use.
 */
package com.quavitec.adslyemen;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HttpClientUtil {
	/**
	 * Built by getNewHttpClient. After close shuts down its connection manager, no further
	 * requests can be sent with it.
	 */
	private DefaultHttpClient client;
	/**
	 * Passed to every execute call, so all requests read and write the same cookie store.
	 */
	private HttpContext localContext;
	/**
	 * Holds this instance's cookies and reaches requests only through localContext.
	 */
	private CookieStore cookiestore;

	public HttpClientUtil() {
		this.client = getNewHttpClient();
		HttpParams httpParameters = client.getParams();
		// 60000 ms caps opening a connection. Exceeding it surfaces in the request methods as
		// ConnectTimeoutException.
		int timeoutConnection = 60000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// 60000 ms caps each wait for data on an open socket. Exceeding it surfaces as
		// SocketTimeoutException.
		int timeoutSocket = 60000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		localContext = new BasicHttpContext();
		cookiestore = new BasicCookieStore();
		client.getParams().setParameter("http.protocol.handle-redirects", true);
		// Redirects are followed, but a chain longer than one hop raises a protocol exception.
		// getPage turns it into Nothing and the post methods into an empty string.
		client.getParams().setParameter("http.protocol.max-redirects", 1);
		client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		// The requests ask for gzip or deflate, so a compressed body is inflated before it is read.
		client.addResponseInterceptor(new ResponseContentEncoding());
		// With the store under this context key, cookies set by one response are sent with the
		// next request that uses localContext.
		localContext.setAttribute("http.cookie-store", cookiestore);
	}

	/**
	 * This function will return a new instance of a DefaultHttpClient. The
	 * returned client will support https, so we don't get an exception when we
	 * try https communication
	 * 
	 * @return - new instance of a DefaultHttpClient
	 */
	public DefaultHttpClient getNewHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			// UTF-8 becomes the default charset for request content.
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// A thread-safe pooled manager lets this one client serve requests from more than one
			// thread.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// If any setup step throws, a client with library defaults is returned instead. The
			// constructor still applies its timeouts and redirect settings to it.
			return new DefaultHttpClient();
		}
	}

	// Start of methods Get_HTML
	public String getPage(String url) {

		// Every path below reassigns this. The caller gets the body or one of
		// ConnectTimeoutException, SocketTimeoutException, UnknownHostException, SocketException,
		// NullPointerException or Nothing.
		String Results = "ConnectTimeoutException";
		try {
			HttpGet request = new HttpGet(url);
			request.setHeader("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
			request.setHeader("Accept", "text/css");
			request.setHeader("Accept-Language", "en-GB");
			// The Host header is fixed, so the url is expected to be on that one site.
			request.setHeader("Host", "adsl.yemen.net.ye");
			request.setHeader("Referer", url);
			request.setHeader("Accept-Encoding", "gzip, deflate");
			request.setHeader("Request", "GET /css/mainV2.css HTTP/1.1");
			System.out.println("Fetching " + url);
			HttpResponse response = client.execute(request, localContext);
			System.out.println("Fetching of (" + url + ") is done.");
			// Reads the whole body into a string. The charset comes from the response, or defaults
			// to ISO-8859-1 when none is given.
			Results = EntityUtils.toString(response.getEntity());
		} catch (ConnectTimeoutException CHe) {
			Results = "ConnectTimeoutException";
		} catch (SocketTimeoutException Se) {
			Results = "SocketTimeoutException";
		} catch (UnknownHostException Ue) {
			Results = "UnknownHostException";
		} catch (SocketException ve) {
			Results = "SocketException";
		} catch (NullPointerException ne) {
			// A NullPointerException is logged with its URL and gets its own label rather than
			// falling to the generic handler.
			System.out.println("Fetching of (" + url + ") caused NullPointerException.");
			Results = "NullPointerException";
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("HTTPGET" + ex.toString());
			// Any other exception, including protocol errors, yields Nothing.
			Results = "Nothing";

		}
		return Results;
	}

	// End of methods Get_HTML

	// Start of method LoginToSite
	public String loginToSite(String html, String username, String password) {
		// html must be the login page's HTML, so its hidden form1 inputs can be echoed back with
		// this post.
		HttpPost httpost = new HttpPost("https://adsl.yemen.net.ye/en/login.aspx");
		httpost.setHeader("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
		httpost.setHeader("Accept", "text/html, application/xhtml+xml, */*");
		httpost.setHeader("Accept-Language", "en-GB");
		httpost.setHeader("Host", "adsl.yemen.net.ye");
		httpost.setHeader("Referer", "https://adsl.yemen.net.ye/en/login.aspx?ac=v");
		httpost.setHeader("Accept-Encoding", "gzip, deflate");
		httpost.setHeader("Request", "GET /css/mainV2.css HTTP/1.1");
		httpost.setHeader("Pragma", "no-cache");

		String Results;
		try {
			// Built inside the try. A page without form1 throws NullPointerException here, and the
			// generic handler turns that into an empty result.
			List<BasicNameValuePair> nvps = get_adsl_login_FormElements(html, username, password);
			// Fields are URL-encoded as UTF-8.
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = client.execute(httpost,localContext);
			List<Cookie> cookies = client.getCookieStore().getCookies();
			if (!cookies.isEmpty()) {
				for (int i = 0; i < cookies.size(); i++) {
					// Only the cookie name is logged, never the session value
					System.out.println("- " + cookies.get(i).getName());
				}
			}
			Results = EntityUtils.toString(response.getEntity());
			System.out.println("Logging is Done ;");
			// The check is only logged. If the response lacks form1, or a login page lacks a
			// red-styled element, the check throws and the catch below replaces the already-read
			// body with an empty string.
			System.out.println("InsideLoginToSite =" + ChecktheFormAction(Results));
		} catch (ConnectTimeoutException CHe) {
			Results = "ConnectTimeoutException";
		} catch (SocketTimeoutException Se) {
			Se.printStackTrace();
			Results = "SocketTimeoutException";
		} catch (UnknownHostException Ue) {
			Ue.printStackTrace();
			Results = "UnknownHostException";
		} catch (SocketException ve) {
			Results = "SocketException";
		} catch (Exception ex) {
			ex.printStackTrace();
			// Other failures give an empty string, unlike getPage, which returns Nothing.
			Results = "";
		}
		return Results;
	}

	// End of method LoginToSite

	// Start of method get_adsl_login_FormElements
	public List<BasicNameValuePair> get_adsl_login_FormElements(String html, String username, String password) {
		// Every input in form1 is copied in document order with its current value, so hidden
		// fields the server sent go back unchanged. Only the four names below are overwritten.
		Document doc = Jsoup.parse(html);
		Element FormElement = doc.getElementById("form1");
		// Throws NullPointerException when the page has no element with id form1.
		Elements inputElements = FormElement.getElementsByTag("input");
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		for (Element inputElement : inputElements) {
			String key = inputElement.attr("name");
			// Jsoup's attr gives an empty string for a missing attribute, so an input without name
			// or value still adds a pair.
			String value = inputElement.attr("value");
			if (key.equals("ctl00$ContentPlaceHolder1$loginframe$UserName")) {
				value = username;
			} else if (key.equals("ctl00$ContentPlaceHolder1$loginframe$Password")) {
				value = password;
			} else if (key.equals("ctl00$ContentPlaceHolder1$loginframe$LoginButton")) {
				value = "Sign In";
			} else if (key.equals("PersistentCookie")) {
				value = "no";
			}
			// Inputs that share a name each add their own pair; nothing is deduplicated.
			nvps.add(new BasicNameValuePair(key, value));
		}
		return nvps;
	}

	// Start of method get_add_credit_FormElements
	public List<BasicNameValuePair> get_add_credit_FormElements(String html, String card1) {
		// Uses the same copy-and-override scheme as the login form, with card1 placed in the card
		// field.
		Document doc = Jsoup.parse(html);
		Element FormElement = doc.getElementById("form1");
		Elements inputElements = FormElement.getElementsByTag("input");
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		for (Element inputElement : inputElements) {
			String key = inputElement.attr("name");
			String value = inputElement.attr("value");
			if (key.equals("ctl00$ContentPlaceHolder1$ppCard1")) {
				value = card1;
			} else if (key.equals("ctl00$ContentPlaceHolder1$ppSubmit")) {
				// The surrounding spaces are part of the sent value.
				value = "   Submit   ";
			} else if (key.equals("PersistentCookie")) {
				value = "no";
			}
			nvps.add(new BasicNameValuePair(key, value));
		}
		return nvps;
	}

	// Start of method GetFinalResult
	public String GetFinalResult(String inHtml) {
		
		
		// Builds five newline-joined lines in this order: name, type, status, valid units, expiry
		// date.
		Document doc = Jsoup.parse(inHtml);
		Element Accnamelement = doc.getElementById("labWelcome");
		// substring(9) drops the first nine characters of the welcome text. For example, a
		// 15-character text keeps its last 6. Text shorter than nine throws
		// StringIndexOutOfBoundsException, and a missing labWelcome throws NullPointerException.
		String Accname = Accnamelement.ownText().substring(9);
		// Start of getting AcctypeElement
		Element AcctypeElement_b = doc.getElementById("ContentPlaceHolder1_iAcctType");
		// The value is taken from the element just before the marker id, not from the marker
		// itself. With no earlier sibling, previousElementSibling gives null and the next line
		// throws.
		Element AcctypeElement = AcctypeElement_b.previousElementSibling();
		// ownText leaves out text inside child elements.
		String Acctype = AcctypeElement.ownText();
		// End of getting AcctypeElement
		// Start of getting AccStatusElement
		Element AccStatusElement_b = doc.getElementById("ContentPlaceHolder1_iStatus");
		Element AccStatusElement = AccStatusElement_b.previousElementSibling();
		String AccStatus = AccStatusElement.ownText();
		// End of getting AccStatusElement
		// Start of getting ValidUnitElement
		Element ValidUnitElement_b = doc.getElementById("ContentPlaceHolder1_iValidUnits");
		Element ValidUnitElement = ValidUnitElement_b.previousElementSibling();
		String ValidUnit = ValidUnitElement.ownText();
		// End of getting ValidUnitElement
		// Start of getting ExpiryDateElement
		Element ExpiryDateElement_b = doc.getElementById("ContentPlaceHolder1_iExpiryDate");
		Element ExpiryDateElement = ExpiryDateElement_b.previousElementSibling();
		String ExpiryDate = ExpiryDateElement.ownText();
		// End of getting ExpiryDateElement
		return Accname + "\n" + Acctype + "\n" + AccStatus + "\n" + ValidUnit + "\n" + ExpiryDate;
	}

	// Start of method add_credit
	public String add_credit(String html, String card1) {
		// Same flow as loginToSite, but html must be the add-credit page, whose form1 inputs are
		// echoed back.
		HttpPost httpost = new HttpPost("https://adsl.yemen.net.ye/en/add-credit.aspx");
		httpost.setHeader("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
		httpost.setHeader("Accept", "text/html, application/xhtml+xml, */*");
		httpost.setHeader("Accept-Language", "en-GB");
		httpost.setHeader("Host", "adsl.yemen.net.ye");
		httpost.setHeader("Referer", "https://adsl.yemen.net.ye/en/add-credit.aspx?ac=v");
		httpost.setHeader("Accept-Encoding", "gzip, deflate");
		httpost.setHeader("Request", "GET /css/mainV2.css HTTP/1.1");
		httpost.setHeader("Pragma", "no-cache");

		String Results;
		try {
			List<BasicNameValuePair> nvps = get_add_credit_FormElements(html, card1);
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = client.execute(httpost,localContext);
			List<Cookie> cookies = client.getCookieStore().getCookies();
			if (!cookies.isEmpty()) {
				for (int i = 0; i < cookies.size(); i++) {
					// Only the cookie name is logged, never the session value
					System.out.println("- " + cookies.get(i).getName());
				}
			}
			Results = EntityUtils.toString(response.getEntity());
			System.out.println("Add Credit is Done ;");
			// The full response body is printed before it is checked.
			System.out.println(Results);
			System.out.println("InsideAddCredit =" + ChecktheFormAction(Results));
		} catch (ConnectTimeoutException CHe) {
			Results = "ConnectTimeoutException";
		} catch (SocketTimeoutException Se) {
			Se.printStackTrace();
			Results = "SocketTimeoutException";
		} catch (UnknownHostException Ue) {
			Ue.printStackTrace();
			Results = "UnknownHostException";
		} catch (SocketException ve) {
			Results = "SocketException";
		} catch (Exception ex) {
			ex.printStackTrace();
			// Other failures give an empty string.
			Results = "";
		}
		return Results;
	}

	// End of method add_credit

	// Start of method GetResult_of_add_credit
	public String GetResult_of_add_credit(String inHtml) {

		Document doc = Jsoup.parse(inHtml);
		Element msg_element = doc.getElementById("ContentPlaceHolder1_LabMsg");
		// Only the label's direct text is returned. A page without this id throws
		// NullPointerException.
		return msg_element.ownText();
	}

	// End of method GetResult_of_add_credit

	// Start of method to Check if Login success or not
	public String ChecktheFormAction(String inHtml) {
		Document doc = Jsoup.parse(inHtml);
		// Throws NullPointerException if the page has no form1.
		String FormAction = doc.getElementById("form1").attr("action");
		// An action still starting with login.aspx means the login form came back. The first
		// red-styled element's non-empty text is returned instead; any other action is returned as
		// is.
		if (FormAction.startsWith("login.aspx")) {
			// The style must equal "color: red" exactly. With no match, first() gives null and the
			// next line throws NullPointerException.
			Elements redElements = doc.getElementsByAttributeValue("style", "color: red");
			if (!redElements.first().ownText().isEmpty()) {
				String error_message = redElements.first().ownText();
				FormAction = error_message;
			}

		} else {

			System.out.println("PrintOut from ChecktheFormAction Method= " + FormAction);
		}
		return FormAction;
	}

	// End of method to Check if Login success or not

	public void close() {
		// Closes the pooled connections, after which the client can't send requests, so call this
		// once when finished.
		client.getConnectionManager().shutdown();
	}
}
