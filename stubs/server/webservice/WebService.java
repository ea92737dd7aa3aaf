/*
 * Stand-in for the web service that NumilogApi calls (the "*.numilog" paths).
 * A small HTTP server on loopback, at the `server` setting of src/main/res/values/constants.xml,
 * answering each call with the XML that XMLParser reads, from stubs/server/data.xml: stores,
 * themes, authors, publishers, books, adverts and accounts. Lists page, search matches and sorts,
 * accounts register and log in with a session cookie, cards are saved masked, Adobe IDs are kept
 * per account, and BookDownload hands a free or owned book: a file built from the book's chapters
 * (EPUB: a zip of XHTML chapters; PDF: a page per chapter), or for DRM books an ACSM whose src
 * points back here. Billing answers unpaid: PaymentAuthorization refuses every card unless a test
 * calls setPaymentsAccepted(true). Its server also carries the licence-server stand-in, LicenceServer.
 * Tests and the start run it in-process: start(), reset().
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebService implements HttpHandler {
	static final String DATA = "stubs/server/data.xml";
	static final String IMAGE = "stubs/server/cover.png";
	static final String CONSTANTS = "src/main/res/values/constants.xml";
	static final String COOKIE = "SESSION";
	static final int PAGE_SIZE = 4;
	// Kept in system properties so that every class loader of the JVM (Robolectric makes one per
	// sandbox) drives the one running server.
	static final String PAYMENTS = "webservice.payments.accepted";
	static final String GENERATION = "webservice.generation";

	private static HttpServer sServer;

	static class Book {
		long id;
		String title, format, price, currency, date, lang, description, theme, publisher;
		int sales;
		List<String> authors = new ArrayList<String>(), stores, alsoBought;
		List<String[]> chapters = new ArrayList<String[]>();

		boolean free() { return price.equals("0,00"); }
		boolean drm() { return format.equals("EPUB") || format.equals("PDF"); }
		String ext() { return format.startsWith("EPUB") ? "epub" : "pdf"; }
	}

	static class Account {
		String email, password, card, cardDate, cardOwner;
		Map<String, String> adobeIds = new LinkedHashMap<String, String>();
		Set<Long> books = new LinkedHashSet<Long>();
	}

	private final Map<String, String> mStores = new LinkedHashMap<String, String>();
	private final Map<String, String> mPublishers = new LinkedHashMap<String, String>();
	private final Map<String, String[]> mAuthors = new LinkedHashMap<String, String[]>();
	private final Map<String, String[]> mThemes = new LinkedHashMap<String, String[]>();
	private final Map<Long, Book> mBooks = new LinkedHashMap<Long, Book>();
	private final List<String[]> mAdverts = new ArrayList<String[]>();
	private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
	private final Map<String, Account> mSessions = new HashMap<String, Account>();
	// copy id -> {email, book id, Adobe ID}; token -> book id; NUMTRANS -> {email, book id, NUMAPPEL, REFERENCE}
	private final Map<String, String[]> mCopies = new HashMap<String, String[]>();
	private final Map<String, Long> mGrants = new HashMap<String, Long>();
	private final Map<String, String[]> mTransactions = new HashMap<String, String[]>();
	private final SecureRandom mRandom = new SecureRandom();
	private String mGeneration;
	private byte[] mImage;

	/** Starts the server at the `server` setting, unless one already runs there. */
	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		String text = new String(Files.readAllBytes(new File(CONSTANTS).toPath()), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("name=\"server\"[^>]*>([^<:]+):(\\d+)<").matcher(text);
		if (!m.find()) {
			throw new IOException("no server setting in " + CONSTANTS);
		}
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(m.group(1), Integer.parseInt(m.group(2))), 0);
			server.createContext("/", new WebService());
			server.createContext("/api/application/", new LicenceServer());
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			sServer = server;
		} catch (BindException e) {
			// Started by another class loader of this JVM: that one answers.
		}
	}

	/** Back to the data file: accounts, sessions, cards, purchases; payments refused again. */
	public static void reset() {
		setPaymentsAccepted(false);
		System.setProperty(GENERATION, String.valueOf(Long.getLong(GENERATION, 0) + 1));
	}

	/** The test hook: PaymentAuthorization accepts while this is true. */
	public static void setPaymentsAccepted(boolean accepted) {
		System.setProperty(PAYMENTS, String.valueOf(accepted));
	}

	WebService() throws IOException {
		mImage = Files.readAllBytes(new File(IMAGE).toPath());
		load();
	}

	private void load() {
		mGeneration = System.getProperty(GENERATION, "");
		mStores.clear(); mPublishers.clear(); mAuthors.clear(); mThemes.clear(); mBooks.clear();
		mAdverts.clear(); mAccounts.clear(); mSessions.clear(); mCopies.clear(); mGrants.clear();
		mTransactions.clear();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA)).getDocumentElement();
			for (Element e : children(root, "store")) mStores.put(e.getAttribute("value"), e.getAttribute("name"));
			for (Element e : children(root, "publisher")) mPublishers.put(e.getAttribute("id"), e.getAttribute("name"));
			for (Element e : children(root, "author")) mAuthors.put(e.getAttribute("id"), new String[] { e.getAttribute("first"), e.getAttribute("last") });
			for (Element e : children(root, "theme")) mThemes.put(e.getAttribute("id"), new String[] { e.getAttribute("name"), e.getAttribute("parent") });
			for (Element e : children(root, "book")) {
				Book b = new Book();
				b.id = Long.parseLong(e.getAttribute("id"));
				b.title = e.getAttribute("title");
				b.authors = ids(e.getAttribute("authors"));
				b.publisher = e.getAttribute("publisher");
				b.theme = e.getAttribute("theme");
				b.format = e.getAttribute("format");
				b.price = e.getAttribute("price");
				b.currency = e.getAttribute("currency");
				b.date = e.getAttribute("date");
				b.sales = Integer.parseInt(e.getAttribute("sales"));
				b.lang = e.getAttribute("lang");
				b.stores = ids(e.getAttribute("stores"));
				b.alsoBought = ids(e.getAttribute("alsobought"));
				b.description = children(e, "description").get(0).getTextContent().trim();
				for (Element c : children(e, "chapter")) b.chapters.add(new String[] { c.getAttribute("title"), c.getTextContent().trim() });
				mBooks.put(b.id, b);
			}
			for (Element e : children(root, "advert")) mAdverts.add(new String[] { e.getAttribute("type"), e.getAttribute("value"), e.getAttribute("image") });
			for (Element e : children(root, "account")) {
				Account a = new Account();
				a.email = e.getAttribute("email");
				a.password = e.getAttribute("password");
				for (String id : ids(e.getAttribute("books"))) a.books.add(Long.valueOf(id));
				for (Element id : children(e, "adobeid")) a.adobeIds.put(id.getAttribute("login"), id.getAttribute("password"));
				mAccounts.put(a.email, a);
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + DATA, e);
		}
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getParentNode() == parent) list.add((Element) nodes.item(i));
		}
		return list;
	}

	private static List<String> ids(String list) {
		return list.trim().isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(list.trim().split("\\s+")));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			Map<String, String> params = params(ex);
			if (path.equals("/HttpImageHandler.numilog")) {
				send(ex, 200, "image/png", mImage);
				return;
			}
			byte[] file;
			StringBuilder body = new StringBuilder();
			String code;
			synchronized (this) {
				if (!mGeneration.equals(System.getProperty(GENERATION, ""))) {
					load();
				}
				if (path.startsWith("/files/") || path.startsWith("/excerpts/")) {
					file = file(path, host);
					if (file == null) {
						send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					} else {
						send(ex, 200, path.endsWith(".epub") ? "application/epub+zip" : path.endsWith(".pdf") ? "application/pdf" : "application/vnd.adobe.adept+xml", file);
					}
					return;
				}
				code = answer(path.substring(1), params, session(ex), host, body, ex);
			}
			if (code == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String error = code.equals("OK") ? "" : "<error>" + esc(ERRORS.get(code)) + "</error>";
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<result><code>" + code + "</code>" + error + body + "</result>";
			send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static final Map<String, String> ERRORS = new HashMap<String, String>();
	static {
		ERRORS.put("NOT_CONNECTED", "No session: log in first");
		ERRORS.put("LOGIN_FAILED", "Unknown email or wrong password");
		ERRORS.put("ACCOUNT_EXISTS", "An account already uses this email");
		ERRORS.put("UNKNOWN_BOOK", "No such book in this store");
		ERRORS.put("UNKNOWN_THEME", "No such theme");
		ERRORS.put("NOT_BOUGHT", "This book was not bought with this account");
		ERRORS.put("NOT_FREE", "This book is not free");
		ERRORS.put("ALREADY_BOUGHT", "This book was already bought");
		ERRORS.put("PAYMENT_REFUSED", "The payment was refused");
		ERRORS.put("NO_CARD", "No card given and none saved");
		ERRORS.put("INVALID_CARD", "Invalid card number or expiry date");
		ERRORS.put("UNKNOWN_TRANSACTION", "No such payment authorization");
		ERRORS.put("BAD_PASSWORD", "Wrong password");
		ERRORS.put("ADOBEID_EXISTS", "This Adobe ID already exists");
		ERRORS.put("UNKNOWN_ADOBEID", "No such Adobe ID on this account");
		ERRORS.put("BAD_ADOBEID", "Wrong Adobe ID password");
		ERRORS.put("UNKNOWN_COPY", "No such copy on this account");
	}

	/** Writes the answer's elements into body and returns its code; null for an unknown path. */
	private String answer(String name, Map<String, String> params, Account user, String host, StringBuilder body, HttpExchange ex) {
		String ebsid = params.containsKey("ebsid") ? params.get("ebsid") : "1";
		Book found = mBooks.get(number(params.containsKey("BookId") ? params.get("BookId") : params.get("bookid")));
		// A book is looked up in the store asked for; a download serves what the account owns anywhere.
		final Book book = found != null && (found.stores.contains(ebsid) || name.equals("BookDownload.numilog")) ? found : null;
		switch (name) {
		case "StoreList.numilog":
			for (Map.Entry<String, String> s : mStores.entrySet()) {
				body.append("<store><name>").append(esc(s.getValue())).append("</name><value>").append(s.getKey()).append("</value></store>");
			}
			return "OK";
		case "StoreBookList.numilog": {
			List<Book> list = books(ebsid, b -> true);
			list.sort("bestsales".equals(params.get("Type")) ? Comparator.comparingInt((Book b) -> -b.sales) : Comparator.comparing((Book b) -> b.date).reversed());
			page(list, params, body, 'A', host, user);
			return "OK";
		}
		case "AdsList.numilog": {
			long quantity = number(params.get("quantity"));
			body.append("<list>");
			for (String[] ad : mAdverts) {
				if (quantity-- == 0) break;
				if (ad[0].equals("BOOK") && !mBooks.get(Long.valueOf(ad[1])).stores.contains(ebsid)) continue;
				body.append("<pub><image_url>").append(ad[2]).append("</image_url><type>").append(ad[0]).append("</type><value>").append(ad[1]).append("</value></pub>");
			}
			body.append("</list>");
			return "OK";
		}
		case "StoreTheme.numilog":
			return themes(ebsid, params.get("ThemeId"), body);
		case "StoreThemeBookList.numilog": {
			final String id = params.get("ThemeId") == null ? "" : params.get("ThemeId");
			Predicate<Book> filter;
			if (id.equals("freebooks")) {
				filter = b -> b.free();
			} else if (id.startsWith("author_") && mAuthors.containsKey(id.substring(7))) {
				filter = b -> b.authors.contains(id.substring(7));
			} else if (id.startsWith("editor_") && mPublishers.containsKey(id.substring(7))) {
				filter = b -> b.publisher.equals(id.substring(7));
			} else if (mThemes.containsKey(id)) {
				filter = b -> b.theme.equals(id) || id.equals(mThemes.get(b.theme)[1]);
			} else {
				return "UNKNOWN_THEME";
			}
			page(sort(books(ebsid, filter), params), params, body, 'B', host, user);
			return "OK";
		}
		case "Search.numilog": {
			final String type = params.get("Type") == null ? "" : params.get("Type");
			final String[] words = plain(params.get("search") == null ? "" : params.get("search")).split("\\s+");
			page(sort(books(ebsid, b -> {
				String text = type.equals("author") ? authors(b) : type.equals("title") ? b.title : b.title + " " + authors(b) + " " + mPublishers.get(b.publisher);
				for (String w : words) {
					if (!plain(text).contains(w)) return false;
				}
				return true;
			}), params), params, body, 'A', host, user);
			return "OK";
		}
		case "BookBuyersAlsoBougth.numilog":
			if (book == null) return "UNKNOWN_BOOK";
			page(books(ebsid, b -> book.alsoBought.contains(String.valueOf(b.id))), null, body, 'A', host, user);
			return "OK";
		case "BookDetails.numilog":
			if (book == null) return "UNKNOWN_BOOK";
			product(body, book, 'D', host, user);
			body.append("<other_books>");
			for (Book b : books(ebsid, b -> b.theme.equals(book.theme) && b != book)) product(body, b, 'O', host, user);
			body.append("</other_books><author_books>");
			for (Book b : books(ebsid, b -> b != book && !Collections.disjoint(b.authors, book.authors))) product(body, b, 'O', host, user);
			body.append("</author_books>");
			return "OK";
		case "Register.numilog": {
			if (mAccounts.containsKey(params.get("email"))) return "ACCOUNT_EXISTS";
			Account a = new Account();
			a.email = params.get("email");
			a.password = params.get("password");
			mAccounts.put(a.email, a);
			return "OK";
		}
		case "Login.numilog": {
			Account a = mAccounts.get(params.get("email"));
			if (a == null || !a.password.equals(params.get("password"))) return "LOGIN_FAILED";
			String id = token(16);
			mSessions.put(id, a);
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
			subscriber(body, a);
			return "OK";
		}
		}
		// The calls below need a session, except BookDownload of a free book.
		if (user == null && !(name.equals("BookDownload.numilog") && book != null && book.free())) {
			return SESSION_CALLS.contains(name) ? "NOT_CONNECTED" : null;
		}
		switch (name) {
		case "Logout.numilog":
			mSessions.values().removeIf(a -> a == user);
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
			return "OK";
		case "UserBookList.numilog":
			body.append("<list>");
			for (Long id : user.books) product(body, mBooks.get(id), 'C', host, user);
			body.append("</list>");
			return "OK";
		case "SubscriberInformations.numilog":
			subscriber(body, user);
			return "OK";
		case "SubscriberSave.numilog": {
			String card = params.get("Porteur") == null ? "" : params.get("Porteur").replaceAll("[ -]", "");
			if (!card.matches("\\d{13,19}") || params.get("dateVal") == null || !params.get("dateVal").matches("\\d{4}")) return "INVALID_CARD";
			user.card = "XXXX XXXX XXXX " + card.substring(card.length() - 4);
			user.cardDate = params.get("dateVal");
			user.cardOwner = params.get("CBOwner");
			subscriber(body, user);
			return "OK";
		}
		case "SubscriberDelete.numilog":
			user.card = user.cardDate = user.cardOwner = null;
			return "OK";
		case "CreateAdobeId.numilog":
			for (Account a : mAccounts.values()) {
				if (a.adobeIds.containsKey(params.get("email"))) return "ADOBEID_EXISTS";
			}
			user.adobeIds.put(params.get("email"), params.get("pass"));
			return "OK";
		case "GetAdobeIds.numilog":
			for (String login : user.adobeIds.keySet()) body.append("<adobeid><login>").append(esc(login)).append("</login></adobeid>");
			return "OK";
		case "GetAdobeidDetails.numilog": {
			String login = params.get("adobeidlogin");
			if (!user.adobeIds.containsKey(login)) return "UNKNOWN_ADOBEID";
			body.append("<adobeid><login>").append(esc(login)).append("</login><pass>").append(esc(user.adobeIds.get(login))).append("</pass></adobeid>");
			return "OK";
		}
		case "SetAdobeidForCopy.numilog": {
			String[] copy = mCopies.get(params.get("copyid"));
			String login = params.get("adobeidlogin");
			if (copy == null || !copy[0].equals(user.email)) return "UNKNOWN_COPY";
			if (user.adobeIds.containsKey(login) && !user.adobeIds.get(login).equals(params.get("adobeidpass"))) return "BAD_ADOBEID";
			user.adobeIds.put(login, params.get("adobeidpass"));
			copy[2] = login;
			return "OK";
		}
		case "FreeTransactionValidation.numilog":
			if (book == null) return "UNKNOWN_BOOK";
			if (!book.free()) return "NOT_FREE";
			user.books.add(book.id);
			return "OK";
		case "PaymentAuthorization.numilog": {
			if (book == null) return "UNKNOWN_BOOK";
			if (user.books.contains(book.id)) return "ALREADY_BOUGHT";
			if (!Boolean.getBoolean(PAYMENTS)) {
				body.append("<authorization><CODERESPONSE>00021</CODERESPONSE></authorization>");
				return "PAYMENT_REFUSED";
			}
			if ((params.get("Porteur") == null || params.get("Porteur").isEmpty()) && user.card == null) return "NO_CARD";
			String[] transaction = { user.email, String.valueOf(book.id), token(4), token(4) };
			String numTrans = token(5);
			mTransactions.put(numTrans, transaction);
			body.append("<authorization><CODERESPONSE>00000</CODERESPONSE><NUMTRANS>").append(numTrans).append("</NUMTRANS><NUMAPPEL>")
					.append(transaction[2]).append("</NUMAPPEL><REFERENCE>").append(transaction[3]).append("</REFERENCE></authorization>");
			return "OK";
		}
		case "PaymentCapture.numilog": {
			String[] transaction = mTransactions.get(params.get("NUMTRANS"));
			if (transaction == null || !transaction[0].equals(user.email) || !transaction[2].equals(params.get("NUMAPPEL")) || !transaction[3].equals(params.get("REFERENCE"))) return "UNKNOWN_TRANSACTION";
			if (!user.password.equals(params.get("Password"))) return "BAD_PASSWORD";
			mTransactions.remove(params.get("NUMTRANS"));
			user.books.add(Long.valueOf(transaction[1]));
			return "OK";
		}
		case "BookDownload.numilog": {
			if (book == null) return "UNKNOWN_BOOK";
			if (!book.free() && !user.books.contains(book.id)) return "NOT_BOUGHT";
			String token = token(8);
			mGrants.put(token, book.id);
			String file = host + "/files/" + book.id + "_" + token + ".";
			body.append("<link><path>").append(file).append(book.drm() ? "acsm" : book.ext()).append("</path><adobeidneeded>").append(book.drm())
					.append("</adobeidneeded><sale_type>buy</sale_type><type>").append(book.format).append("</type>");
			if (book.drm() && user != null) {
				String copyId = book.id + "-" + Math.abs(user.email.hashCode());
				if (!mCopies.containsKey(copyId)) mCopies.put(copyId, new String[] { user.email, String.valueOf(book.id), null });
				body.append("<copyid>").append(copyId).append("</copyid>");
				if (mCopies.get(copyId)[2] != null) body.append("<adobeid><login>").append(esc(mCopies.get(copyId)[2])).append("</login></adobeid>");
			}
			body.append("</link>");
			if (user != null && book.free()) user.books.add(book.id);
			return "OK";
		}
		}
		return null;
	}

	static final Set<String> SESSION_CALLS = new LinkedHashSet<String>(Arrays.asList("Logout.numilog", "UserBookList.numilog",
			"SubscriberInformations.numilog", "SubscriberSave.numilog", "SubscriberDelete.numilog", "CreateAdobeId.numilog",
			"GetAdobeIds.numilog", "GetAdobeidDetails.numilog", "SetAdobeidForCopy.numilog", "FreeTransactionValidation.numilog",
			"PaymentAuthorization.numilog", "PaymentCapture.numilog", "BookDownload.numilog"));

	private String themes(String ebsid, String id, StringBuilder body) {
		body.append("<list>");
		if ("maintheme".equals(id) || mThemes.containsKey(id)) {
			for (Map.Entry<String, String[]> t : mThemes.entrySet()) {
				final String tid = t.getKey();
				if (!t.getValue()[1].equals("maintheme".equals(id) ? "" : id)) continue;
				boolean parent = false;
				for (String[] other : mThemes.values()) parent |= other[1].equals(tid);
				theme(body, tid, "theme_" + tid, t.getValue()[0], parent ? "themes" : "books",
						books(ebsid, b -> b.theme.equals(tid) || tid.equals(mThemes.get(b.theme)[1])).size());
			}
		} else if ("popularauthor".equals(id)) {
			List<String> ids = new ArrayList<String>(mAuthors.keySet());
			final Map<String, Integer> sales = new HashMap<String, Integer>();
			for (String a : ids) {
				int n = 0;
				for (Book b : books(ebsid, b -> b.authors.contains(a))) n += b.sales;
				sales.put(a, n);
			}
			ids.sort(Comparator.comparingInt((String a) -> -sales.get(a)));
			for (String a : ids) {
				int n = books(ebsid, b -> b.authors.contains(a)).size();
				if (n > 0) theme(body, "author_" + a, "author_" + a, mAuthors.get(a)[0] + " " + mAuthors.get(a)[1], "books", n);
			}
		} else if ("editor".equals(id)) {
			for (String e : mPublishers.keySet()) {
				int n = books(ebsid, b -> b.publisher.equals(e)).size();
				if (n > 0) theme(body, "editor_" + e, "editor_" + e, mPublishers.get(e), "books", n);
			}
		} else {
			body.setLength(0);
			return "UNKNOWN_THEME";
		}
		body.append("</list>");
		return "OK";
	}

	private static void theme(StringBuilder body, String id, String image, String name, String kind, int count) {
		body.append("<theme><theme_id>").append(id).append("</theme_id><image>").append(image).append("</image><name>").append(esc(name))
				.append(" (").append(count).append(")</name><kind>").append(kind).append("</kind><bookcount>").append(count).append("</bookcount></theme>");
	}

	private List<Book> books(String ebsid, Predicate<Book> filter) {
		List<Book> list = new ArrayList<Book>();
		for (Book b : mBooks.values()) {
			if (b.stores.contains(ebsid) && filter.test(b)) list.add(b);
		}
		return list;
	}

	private List<Book> sort(List<Book> list, Map<String, String> params) {
		String sort = params.get("sort") == null ? "" : params.get("sort");
		Comparator<Book> c;
		if (sort.equals("author")) {
			c = Comparator.comparing((Book b) -> plain(mAuthors.get(b.authors.get(0))[1] + " " + mAuthors.get(b.authors.get(0))[0]));
		} else if (sort.equals("title")) {
			c = Comparator.comparing((Book b) -> plain(b.title));
		} else if (sort.equals("publishingdate")) {
			c = Comparator.comparing((Book b) -> b.date);
		} else {
			return list;
		}
		list.sort("desc".equals(params.get("direction")) ? c.reversed() : c);
		return list;
	}

	/** The page PageIndex (from 0) of the list, with its count and page_count; all of it without params. */
	private void page(List<Book> list, Map<String, String> params, StringBuilder body, char kind, String host, Account user) {
		int size = params == null ? Math.max(list.size(), 1) : PAGE_SIZE;
		int index = params == null ? 0 : (int) Math.max(0, number(params.get("PageIndex")));
		body.append("<count>").append(list.size()).append("</count><page_count>").append((list.size() + size - 1) / size).append("</page_count><list>");
		for (int i = index * size; i < Math.min(list.size(), (index + 1) * size); i++) {
			product(body, list.get(i), kind, host, user);
		}
		body.append("</list>");
	}

	/**
	 * A product as the lists read it: A (store lists, search), B (theme lists), C (user's books),
	 * D (book details) or O (the details' related books).
	 */
	private void product(StringBuilder body, Book b, char kind, String host, Account user) {
		body.append("<product><productidentifier><b221>01</b221><b244>").append(b.id).append("</b244></productidentifier><b028>").append(esc(b.title)).append("</b028>");
		for (int i = 0; i < b.authors.size(); i++) {
			String[] a = mAuthors.get(b.authors.get(i));
			body.append("<contributor><b034>").append(i + 1).append("</b034><b039>").append(esc(a[0])).append("</b039><b040>").append(esc(a[1])).append("</b040></contributor>");
		}
		body.append("<publisher><b081>").append(esc(mPublishers.get(b.publisher))).append("</b081></publisher>");
		body.append("<mediafile><f117>").append(host).append("/HttpImageHandler.numilog?UrlImage=PETITE_").append(b.id).append("</f117></mediafile>");
		body.append("<price><j151>").append(b.price).append("</j151><j152>").append(b.currency).append("</j152></price>");
		String[] date = b.date.split("-");
		body.append("<pubdate>").append(date[2]).append('/').append(date[1]).append('/').append(date[0]).append("</pubdate>");
		body.append("<descriptivedetail><b333>").append(b.format).append("</b333></descriptivedetail>");
		if (kind == 'A' || kind == 'D') {
			body.append("<textcontent><d104>").append(host).append("/excerpts/").append(b.id).append("_excerept.").append(b.ext()).append("</d104></textcontent>");
		}
		if (kind == 'B' || kind == 'D') {
			body.append("<alreadyboughtbyuser>").append(user != null && user.books.contains(b.id)).append("</alreadyboughtbyuser>");
		}
		if (kind == 'B' || kind == 'C' || kind == 'D') {
			body.append("<adobeidneeded>").append(b.drm()).append("</adobeidneeded>");
		}
		if (kind == 'B' || kind == 'C') {
			body.append("<subject><b067>1</b067><b069>").append(b.theme).append("</b069><b070>").append(esc(mThemes.get(b.theme)[0])).append("</b070></subject>");
			body.append("<publishingdate><x448>01</x448><publishingyear>").append(date[0]).append("</publishingyear><publishingmonth>").append(date[1])
					.append("</publishingmonth><publishingday>").append(date[2]).append("</publishingday><b306>").append(b.date.replace("-", ""))
					.append("</b306><j260>00</j260></publishingdate>");
		}
		if (kind == 'D') {
			body.append("<language><b252>").append(b.lang).append("</b252></language><othertext><d102>01</d102><d104>").append(esc(b.description)).append("</d104></othertext>");
		}
		body.append("</product>");
	}

	private static void subscriber(StringBuilder body, Account a) {
		if (a.card != null) {
			body.append("<subscriber><partialcardnumber>").append(a.card).append("</partialcardnumber><dateval>").append(a.cardDate)
					.append("</dateval><owner>").append(esc(a.cardOwner == null ? "" : a.cardOwner)).append("</owner></subscriber>");
		}
	}

	/** A book file, an excerpt (first chapter; over two pages in a PDF) or an ACSM: /files/{id}_{token}.{ext}, /excerpts/{id}_excerept.{ext}. */
	private byte[] file(String path, String host) throws IOException {
		Matcher m = Pattern.compile("/(files|excerpts)/(\\d+)_(\\w+)\\.(epub|pdf|acsm)").matcher(path);
		if (!m.matches()) return null;
		Book b = mBooks.get(Long.valueOf(m.group(2)));
		boolean excerpt = m.group(1).equals("excerpts");
		if (b == null || (excerpt ? !m.group(3).equals("excerept") : !Long.valueOf(b.id).equals(mGrants.get(m.group(3))))
				|| !(m.group(4).equals(b.ext()) || (m.group(4).equals("acsm") && b.drm() && !excerpt))) {
			return null;
		}
		if (m.group(4).equals("acsm")) {
			return acsm(b, host + path.replace(".acsm", "." + b.ext()), m.group(3)).getBytes(StandardCharsets.UTF_8);
		}
		if (b.ext().equals("epub")) return epub(b, excerpt ? 1 : b.chapters.size());
		// The PDF reader shows an excerpt's end when a page change reaches its last page: an excerpt has two.
		String[] c = b.chapters.get(0);
		int cut = c[1].lastIndexOf(' ', c[1].length() / 2) + 1;
		return pdf(excerpt ? Arrays.asList(new String[] { c[0], c[1].substring(0, cut).trim() }, new String[] { c[0], c[1].substring(cut) })
				: b.chapters);
	}

	String acsm(Book b, String src, String transaction) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<fulfillmentToken fulfillmentType=\"buy\" auth=\"user\" xmlns=\"http://ns.adobe.com/adept\">"
				+ "<distributor>urn:uuid:stand-in</distributor><operatorURL>" + src.substring(0, src.indexOf("/files/")) + "</operatorURL>"
				+ "<transaction>" + transaction + "</transaction><resourceItemInfo><resource>urn:stand-in:book:" + b.id + "</resource>"
				+ "<resourceItem>0</resourceItem><metadata><dc:title xmlns:dc=\"http://purl.org/dc/elements/1.1/\">" + esc(b.title)
				+ "</dc:title><dc:format xmlns:dc=\"http://purl.org/dc/elements/1.1/\">" + (b.ext().equals("epub") ? "application/epub+zip" : "application/pdf")
				+ "</dc:format></metadata><src>" + src + "</src></resourceItemInfo></fulfillmentToken>\n";
	}

	/** EPUB: mimetype, container, package document and one XHTML file per chapter (ch01.xhtml...). */
	byte[] epub(Book b, int chapters) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
		ZipEntry e = new ZipEntry("mimetype");
		e.setMethod(ZipEntry.STORED);
		e.setSize(mime.length);
		CRC32 crc = new CRC32();
		crc.update(mime);
		e.setCrc(crc.getValue());
		e.setTime(0);
		zip.putNextEntry(e);
		zip.write(mime);
		entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n");
		StringBuilder items = new StringBuilder(), spine = new StringBuilder();
		for (int i = 1; i <= chapters; i++) {
			String name = String.format(Locale.ROOT, "ch%02d", i);
			items.append("<item id=\"").append(name).append("\" href=\"").append(name).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
			spine.append("<itemref idref=\"").append(name).append("\"/>");
			String[] c = b.chapters.get(i - 1);
			entry(zip, "OEBPS/" + name + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
					+ esc(c[0]) + "</title></head><body><h1>" + esc(c[0]) + "</h1><p>" + esc(c[1]) + "</p></body></html>\n");
		}
		entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">urn:stand-in:book:" + b.id + "</dc:identifier><dc:title>"
				+ esc(b.title) + "</dc:title><dc:creator>" + esc(authors(b)) + "</dc:creator><dc:language>" + b.lang + "</dc:language></metadata>"
				+ "<manifest>" + items + "</manifest><spine>" + spine + "</spine></package>\n");
		zip.close();
		return bytes.toByteArray();
	}

	private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
		ZipEntry e = new ZipEntry(name);
		e.setTime(0);
		zip.putNextEntry(e);
		zip.write(text.getBytes(StandardCharsets.UTF_8));
	}

	/** PDF 1.4: catalog, page tree, Helvetica, then a page and its content stream per chapter ({title, text}). */
	byte[] pdf(List<String[]> pages) {
		int chapters = pages.size();
		Charset ansi = Charset.forName("windows-1252");
		List<String> objects = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < chapters; i++) kids.append(4 + 2 * i).append(" 0 R ");
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + chapters + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		for (int i = 0; i < chapters; i++) {
			String[] c = pages.get(i);
			StringBuilder s = new StringBuilder("BT /F1 18 Tf 20 TL 56 780 Td (" + pdfText(c[0]) + ") Tj /F1 11 Tf 15 TL T*");
			StringBuilder line = new StringBuilder();
			for (String w : c[1].split(" ")) {
				if (line.length() + w.length() > 85) {
					s.append(" (").append(pdfText(line.toString().trim())).append(") '");
					line.setLength(0);
				}
				line.append(w).append(' ');
			}
			s.append(" (").append(pdfText(line.toString().trim())).append(") ' ET");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + s.toString().getBytes(ansi).length + " >>\nstream\n" + s + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.size(); i++) {
			xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.toString().getBytes(ansi).length));
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int start = pdf.toString().getBytes(ansi).length;
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(ansi);
	}

	private static String pdfText(String s) {
		return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}

	private String authors(Book b) {
		StringBuilder s = new StringBuilder();
		for (String a : b.authors) s.append(s.length() > 0 ? ", " : "").append(mAuthors.get(a)[0]).append(' ').append(mAuthors.get(a)[1]);
		return s.toString();
	}

	private Account session(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String c : header.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(COOKIE) && mSessions.containsKey(kv[1])) return mSessions.get(kv[1]);
				}
			}
		}
		return null;
	}

	private String token(int bytes) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bytes; i++) s.append(String.format(Locale.ROOT, "%02x", mRandom.nextInt(256)));
		return s.toString();
	}

	/** The query's and the form body's parameters (the body in the charset its Content-Type names, else ISO-8859-1). */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(type == null ? "" : type);
		Charset charset = m.find() ? Charset.forName(m.group(1)) : StandardCharsets.ISO_8859_1;
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset, params);
		return params;
	}

	private static void parse(String query, Charset charset, Map<String, String> params) {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], charset), kv.length > 1 ? URLDecoder.decode(kv[1], charset) : "");
		}
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** Lower case without accents, for matching and sorting. */
	private static String plain(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
