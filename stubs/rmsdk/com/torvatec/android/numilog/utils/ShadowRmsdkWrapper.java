/*
 * Stand-in for the native reading and DRM engine (libnumilog: EPUB/PDF renderer, DRM fulfilment,
 * Adobe ID device activation) behind the 56 natives of RmsdkWrapper: a plain Robolectric shadow of
 * those the app calls, registered in src/test/resources/robolectric.properties. It renders nothing; it computes what the
 * callers read from the book file it is given, in one synchronized state (RmsdkWrapper is a singleton).
 *
 * Book: the file given to loadandgethost/loadFile (after "file://"). A zip (EPUB) gives one chapter
 * per (X)HTML document, in the OPF spine order (else entry order); its id is the entry name, its
 * title the first h1-h6 (else <title>, else the file name), its text the body with tags stripped,
 * entities decoded and white space collapsed. A PDF gives one chapter per "/Type /Page" object
 * ("page1", "page2"...; title "Page N"), its text the "(...) Tj" and "(...) '" strings of its uncompressed content
 * streams, its size the page's (else the first) MediaBox, its direction the /Direction (L2R, R2L) of its
 * /ViewerPreferences (else 0, the default). Any other file is one chapter (id and title
 * the file name), its bytes as UTF-8 text.
 * Locations are "chapterId#offset" (offset in the chapter text; a bare chapter id means offset 0).
 * Links: each <a href> of an EPUB chapter is a link from its text to the start of the document it
 * names (fragments ignored).
 * Pages: each chapter is cut in slices of cols*rows characters, cols = 480/fontSize and
 * rows = 720/fontSize (at least 1); a PDF page is one page whatever the font size. The host is a
 * page index; getBookMark gives the location of its first character. Touch and selection boxes use
 * that grid over the bitmap size of the last getBookProperties (half of its width per page in
 * two-page mode). Pixels and tiles are one day (white) or night (black) colour.
 */
package com.torvatec.android.numilog.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@Implements(className = "com.torvatec.android.numilog.utils.RmsdkWrapper", isInAndroidSdk = false)
public class ShadowRmsdkWrapper {

	private static final int DAY = 0xFFFFFFFF;
	private static final int NIGHT = 0xFF000000;
	private static final int COLS_AT_SIZE_ONE = 480;
	private static final int ROWS_AT_SIZE_ONE = 720;
	private static final double[] DEFAULT_SIZE = { 612, 792 };
	private static final String MEDIA_BOX = "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]";
	private static final String PDF_STRING = "\\(((?:\\\\.|[^\\\\)])*)\\)";

	private String mBookDir;
	/** chapters of the open book (null: none) */
	private List<String> mIds;
	private List<String> mTitles;
	private List<String> mTexts;
	private List<double[]> mSizes;
	private boolean mPdf;
	private int mDirection;
	/** pages: {chapter, start offset} */
	private List<int[]> mPages;
	private int mHost;
	private int mFontSize = 12;
	private int mBitmapW;
	private int mBitmapH;
	private String mTitle;
	private String mAuthor;
	private String mDocumentError;
	private String mWorkflowError;
	private String mLastUser;
	private String mFulfilledFile;
	private String mLoanInfo;
	private final List<String[]> mHighlights = new ArrayList<String[]>();
	private final List<String[]> mSearchHighlights = new ArrayList<String[]>();
	/** links of the open book: {chapter, start, end}, and their targets */
	private final List<int[]> mLinks = new ArrayList<int[]>();
	private final List<String> mLinkTargets = new ArrayList<String>();

	/** replaces System.loadLibrary("numilog") */
	@Implementation
	protected static void __staticInitializer__() {
	}

	// ---------- loading

	@Implementation
	protected synchronized int init(String bookDir, String filesDir, String androidId, int verboseLevel) {
		mBookDir = bookDir;
		return bookDir == null ? 0 : 1;
	}

	@Implementation
	protected synchronized int loadandgethost(String fileUrl, int fontSize) {
		mFontSize = fontSize;
		return load(fileUrl);
	}

	@Implementation
	protected synchronized int loadFile(String fileUrl) {
		return load(fileUrl);
	}

	@Implementation
	protected synchronized void closeBook() {
		mIds = null;
		mPages = null;
		mHost = 0;
		mDirection = 0;
		mTitle = null;
		mAuthor = null;
		mHighlights.clear();
		mSearchHighlights.clear();
		mLinks.clear();
		mLinkTargets.clear();
	}

	@Implementation
	protected synchronized String getDocumentError() {
		return mDocumentError;
	}

	@Implementation
	protected synchronized String getTitle() {
		return mTitle;
	}

	@Implementation
	protected synchronized String getAuthor() {
		return mAuthor;
	}

	private int load(String fileUrl) {
		closeBook();
		mDocumentError = null;
		String path = fileUrl != null && fileUrl.startsWith("file://") ? fileUrl.substring(7) : fileUrl;
		mIds = new ArrayList<String>();
		mTitles = new ArrayList<String>();
		mTexts = new ArrayList<String>();
		mSizes = new ArrayList<double[]>();
		try {
			File file = new File(path);
			byte[] data = Files.readAllBytes(file.toPath());
			String head = new String(data, 0, Math.min(4, data.length), StandardCharsets.ISO_8859_1);
			mPdf = head.startsWith("%PDF");
			if (mPdf) {
				readPdf(new String(data, StandardCharsets.ISO_8859_1));
			} else if (head.startsWith("PK")) {
				readEpub(file);
			} else {
				addChapter(file.getName(), file.getName(), new String(data, StandardCharsets.UTF_8), null);
			}
		} catch (Exception e) {
			mDocumentError = "E_ADEPT_DOCUMENT_OPEN_ERROR " + e.getMessage();
		}
		if (mDocumentError == null && mIds.isEmpty()) {
			mDocumentError = "E_ADEPT_DOCUMENT_EMPTY";
		}
		if (mDocumentError != null) {
			mIds = null;
			return 0;
		}
		layout();
		return 1;
	}

	private void addChapter(String id, String title, String text, double[] size) {
		mIds.add(id);
		mTitles.add(title);
		mTexts.add(text);
		mSizes.add(size);
	}

	private void readEpub(File file) throws IOException {
		ZipFile zip = new ZipFile(file);
		try {
			List<String> names = new ArrayList<String>();
			String opf = null;
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				String name = e.nextElement().getName();
				if (opf == null && name.endsWith(".opf")) {
					opf = name;
				} else if (name.matches("(?i).*\\.x?html?")) {
					names.add(name);
				}
			}
			if (opf != null) {
				String opfXml = entry(zip, opf);
				mTitle = text(first(opfXml, "(?s)<dc:title[^>]*>(.*?)</dc:title>"));
				mAuthor = text(first(opfXml, "(?s)<dc:creator[^>]*>(.*?)</dc:creator>"));
				String base = opf.substring(0, opf.lastIndexOf('/') + 1);
				Map<String, String> hrefs = new HashMap<String, String>();
				Matcher m = Pattern.compile("<item\\b[^>]*>").matcher(opfXml);
				while (m.find()) {
					hrefs.put(attr(m.group(), "id"), attr(m.group(), "href"));
				}
				List<String> spine = new ArrayList<String>();
				m = Pattern.compile("<itemref\\b[^>]*>").matcher(opfXml);
				while (m.find()) {
					String href = hrefs.get(attr(m.group(), "idref"));
					if (href != null && zip.getEntry(base + URLDecoder.decode(href, "UTF-8")) != null) {
						spine.add(base + URLDecoder.decode(href, "UTF-8"));
					}
				}
				if (!spine.isEmpty()) {
					names = spine;
				}
			}
			for (String name : names) {
				String html = entry(zip, name);
				String title = text(first(html, "(?is)<h[1-6]\\b[^>]*>(.*?)</h[1-6]>"));
				if (title == null || title.length() == 0) {
					title = text(first(html, "(?is)<title\\b[^>]*>(.*?)</title>"));
				}
				if (title == null || title.length() == 0) {
					title = name.substring(name.lastIndexOf('/') + 1);
				}
				// link texts are marked, then the marks are taken out of the text and their offsets kept
				Matcher links = Pattern.compile("(?is)<a\\b[^>]*?\\bhref\\s*=\\s*[\"']([^\"'#]*)[^\"']*[\"'][^>]*>(.*?)</a>")
						.matcher(html.replaceAll("(?is)<head\\b.*?</head>", " "));
				StringBuffer marked = new StringBuffer();
				List<String> targets = new ArrayList<String>();
				while (links.find()) {
					targets.add(links.group(1).length() == 0 ? name : name.substring(0, name.lastIndexOf('/') + 1) + URLDecoder.decode(links.group(1), "UTF-8"));
					links.appendReplacement(marked, Matcher.quoteReplacement("\uE000" + links.group(2) + "\uE001"));
				}
				links.appendTail(marked);
				StringBuilder text = new StringBuilder();
				int start = 0;
				int link = 0;
				for (char c : text(marked.toString()).toCharArray()) {
					if (c == '\uE000') {
						start = text.length();
					} else if (c == '\uE001') {
						mLinks.add(new int[] { mIds.size(), start, text.length() });
						mLinkTargets.add(targets.get(link++));
					} else {
						text.append(c);
					}
				}
				addChapter(name, title, text.toString(), null);
			}
		} finally {
			zip.close();
		}
	}

	private void readPdf(String pdf) {
		mTitle = pdfString(first(pdf, "/Title\\s*" + PDF_STRING));
		mAuthor = pdfString(first(pdf, "/Author\\s*" + PDF_STRING));
		double[] firstSize = mediaBox(pdf);
		String direction = first(pdf, "/Direction\\s*/(L2R|R2L)");
		mDirection = direction == null ? 0 : direction.equals("L2R") ? 1 : 2;
		Map<String, String> objects = new HashMap<String, String>();
		List<String> pages = new ArrayList<String>();
		Pattern pageType = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
		Matcher m = Pattern.compile("(?s)(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj").matcher(pdf);
		while (m.find()) {
			objects.put(m.group(1), m.group(2));
			if (pageType.matcher(m.group(2)).find()) {
				pages.add(m.group(2));
			}
		}
		for (int i = 0; i < pages.size(); i++) {
			StringBuilder text = new StringBuilder();
			String contents = first(pages.get(i), "/Contents\\s*(\\[[^\\]]*\\]|\\d+\\s+\\d+\\s+R)");
			Matcher refs = Pattern.compile("(\\d+)\\s+\\d+\\s+R").matcher(contents == null ? "" : contents);
			while (refs.find()) {
				String stream = objects.get(refs.group(1));
				stream = stream == null || stream.contains("/Filter") ? null : first(stream, "(?s)stream\\r?\\n(.*?)endstream");
				Matcher tj = Pattern.compile(PDF_STRING + "\\s*(?:Tj|')").matcher(stream == null ? "" : stream);
				while (tj.find()) {
					text.append(pdfString(tj.group(1))).append(' ');
				}
			}
			double[] size = mediaBox(pages.get(i));
			addChapter("page" + (i + 1), "Page " + (i + 1), text.toString().trim(),
					size != null ? size : firstSize != null ? firstSize : DEFAULT_SIZE);
		}
	}

	private static String entry(ZipFile zip, String name) throws IOException {
		InputStream in = zip.getInputStream(zip.getEntry(name));
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private static String first(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		return m.find() ? m.group(1) : null;
	}

	private static String attr(String tag, String name) {
		return first(tag, "\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']");
	}

	private static double[] mediaBox(String text) {
		Matcher m = Pattern.compile(MEDIA_BOX).matcher(text);
		if (!m.find()) {
			return null;
		}
		return new double[] { Double.parseDouble(m.group(3)) - Double.parseDouble(m.group(1)),
				Double.parseDouble(m.group(4)) - Double.parseDouble(m.group(2)) };
	}

	/** (X)HTML to plain text: tags stripped, entities decoded, white space collapsed */
	private static String text(String html) {
		if (html == null) {
			return null;
		}
		String s = html.replaceAll("(?is)<(script|style)\\b.*?</\\1>", " ")
				.replaceAll("(?i)</?(p|div|h[1-6]|br|li|tr|td|th|blockquote|section|title)\\b[^>]*>", " ").replaceAll("(?s)<[^>]*>", "");
		Matcher m = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);").matcher(s);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r;
			if (e.charAt(0) == '#') {
				r = new String(Character.toChars(e.length() > 1 && (e.charAt(1) == 'x' || e.charAt(1) == 'X')
						? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
			} else {
				r = String.valueOf("&<>\"' ".charAt(Arrays.asList("amp", "lt", "gt", "quot", "apos", "nbsp").indexOf(e)));
			}
			m.appendReplacement(b, Matcher.quoteReplacement(r));
		}
		m.appendTail(b);
		return b.toString().replaceAll("\\s+", " ").trim();
	}

	private static String pdfString(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				c = c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c;
			}
			b.append(c);
		}
		return b.toString();
	}

	// ---------- pages and locations

	private int cols() {
		return Math.max(1, COLS_AT_SIZE_ONE / Math.max(1, mFontSize));
	}

	private int rows() {
		return Math.max(1, ROWS_AT_SIZE_ONE / Math.max(1, mFontSize));
	}

	private void layout() {
		mPages = new ArrayList<int[]>();
		int size = cols() * rows();
		for (int c = 0; c < mTexts.size(); c++) {
			int start = 0;
			do {
				mPages.add(new int[] { c, start });
				start += size;
			} while (!mPdf && start < mTexts.get(c).length());
		}
	}

	private String location(int page) {
		int[] p = mPages.get(Math.max(0, Math.min(page, mPages.size() - 1)));
		return mIds.get(p[0]) + "#" + p[1];
	}

	/** @return {chapter, offset} of a location of the open book, or null */
	private int[] parse(String location) {
		if (mIds == null || location == null) {
			return null;
		}
		int hash = location.lastIndexOf('#');
		int chapter = mIds.indexOf(hash < 0 ? location : location.substring(0, hash));
		if (chapter < 0) {
			return null;
		}
		int offset = 0;
		try {
			offset = hash < 0 ? 0 : Integer.parseInt(location.substring(hash + 1));
		} catch (NumberFormatException e) {
		}
		return new int[] { chapter, Math.max(0, Math.min(offset, mTexts.get(chapter).length())) };
	}

	/** @return the page holding a location, or -1 */
	private int pageOf(String location) {
		int[] at = parse(location);
		int page = -1;
		for (int p = 0; at != null && p < mPages.size(); p++) {
			if (mPages.get(p)[0] == at[0] && mPages.get(p)[1] <= at[1]) {
				page = p;
			}
		}
		return page;
	}

	private int moveHost(int page) {
		if (mPages == null) {
			return 0;
		}
		mHost = Math.max(0, Math.min(page, mPages.size() - 1));
		return 1;
	}

	@Implementation
	protected synchronized int setFontSize(int fontSize) {
		mFontSize = fontSize;
		if (mPages == null) {
			return 0;
		}
		String host = location(mHost);
		layout();
		return moveHost(pageOf(host));
	}

	@Implementation
	protected synchronized int[] getBookProperties(double screenWidth, double screenHeight, double marginX, double marginY, int portrait,
			int unused, int twoPages) {
		mBitmapW = (int) Math.max(1, screenWidth - 2 * marginX);
		mBitmapH = (int) Math.max(1, screenHeight - 2 * marginY);
		return new int[] { mPages == null ? 0 : mPages.size(), mBitmapW, mBitmapH };
	}

	@Implementation
	protected synchronized int getPageCount() {
		return mPages == null ? 0 : mPages.size();
	}

	@Implementation
	protected synchronized int getDirection() {
		return mDirection;
	}

	@Implementation
	protected synchronized double[] getPageSize() {
		double[] size = mPages == null ? null : mSizes.get(mPages.get(mHost)[0]);
		return (size != null ? size : DEFAULT_SIZE).clone();
	}

	@Implementation
	protected synchronized int setHostAtBegining() {
		return moveHost(0);
	}

	@Implementation
	protected synchronized int setHostOnNext() {
		return moveHost(mHost + 1);
	}

	@Implementation
	protected synchronized int setHostOnPrevious() {
		return moveHost(mHost - 1);
	}

	@Implementation
	protected synchronized int setHostOnPage(double page) {
		return moveHost((int) page);
	}

	@Implementation
	protected synchronized int setHostOnLocation(String location) {
		int page = pageOf(location);
		return page < 0 ? 0 : moveHost(page);
	}

	/** 0: the host page; 1: the page after it (the other page of a spread), the host page at the end */
	@Implementation
	protected synchronized String getBookMark(int page) {
		return mPages == null ? null : location(mHost + page);
	}

	@Implementation
	protected synchronized double getCurrentPage() {
		return mHost;
	}

	@Implementation
	protected synchronized int isAtBeginning() {
		return mHost == 0 ? 1 : 0;
	}

	@Implementation
	protected synchronized int isAtEnd() {
		return mPages == null || mHost >= mPages.size() - 1 ? 1 : 0;
	}

	@Implementation
	protected synchronized int getPageNumberForLocation(String location) {
		return Math.max(0, pageOf(location));
	}

	@Implementation
	protected synchronized int isThisBookmarkInCurrentScreen(String location, int twoPages) {
		int page = pageOf(location);
		return page >= 0 && (page == mHost || (twoPages == 1 && page == mHost + 1)) ? 1 : 0;
	}

	// ---------- pixels, links, table of contents

	private int fill(int nightMode, int count, int[] pixels) {
		if (mPages == null || pixels == null) {
			return 0;
		}
		Arrays.fill(pixels, 0, Math.max(0, Math.min(count, pixels.length)), nightMode != 0 ? NIGHT : DAY);
		return 1;
	}

	@Implementation
	protected synchronized int getPixelsFromHost(int nightMode, int width, int height, String pageOne, String pageTwo, int[] pixels) {
		return fill(nightMode, width * height, pixels);
	}

	@Implementation
	protected synchronized int getTile(int nightMode, int x, int y, int tileWidth, int tileHeight, int pageWidth, int pageHeight,
			double scale, int[] pixels) {
		return fill(nightMode, tileWidth * tileHeight, pixels);
	}

	/** PDF pages have no links */
	@Implementation
	protected synchronized Object[] getLinks() {
		return null;
	}

	/** {start, end, target, page} for each link that starts on the given page(s); null when none */
	@Implementation
	protected synchronized Object[] getLinksForCurrentPage(int twoPages, String pageOne, String pageTwo) {
		List<Object> links = new ArrayList<Object>();
		for (String page : new String[] { pageOne, pageTwo }) {
			int p = pageOf(page);
			for (int i = 0; p >= 0 && i < mLinks.size(); i++) {
				int[] l = mLinks.get(i);
				if (l[0] == mPages.get(p)[0] && l[1] >= mPages.get(p)[1] && l[1] < mPages.get(p)[1] + cols() * rows()) {
					links.addAll(Arrays.asList(mIds.get(l[0]) + "#" + l[1], mIds.get(l[0]) + "#" + l[2], mLinkTargets.get(i), page));
				}
			}
		}
		return links.isEmpty() ? null : links.toArray();
	}

	@Implementation
	protected synchronized int getTargetLocation(String click, String linkStart, String linkEnd) {
		int[] at = parse(click);
		int[] start = parse(linkStart);
		int[] end = parse(linkEnd);
		return at != null && start != null && end != null && at[0] == start[0] && at[0] == end[0] && start[1] <= at[1] && at[1] <= end[1]
				? 1 : 0;
	}

	/** {title, target} per chapter; the target is the chapter id, i.e. the chapter part of its locations */
	@Implementation
	protected synchronized Object[] getSummary() {
		if (mIds == null) {
			return null;
		}
		Object[] summary = new Object[mIds.size() * 2];
		for (int c = 0; c < mIds.size(); c++) {
			summary[2 * c] = mTitles.get(c);
			summary[2 * c + 1] = mIds.get(c);
		}
		return summary;
	}

	// ---------- text, selection, highlights, search

	@Implementation
	protected synchronized String getText(String start, String end) {
		int[] a = parse(start);
		int[] b = parse(end);
		if (a == null || b == null) {
			return null;
		}
		if (a[0] > b[0] || (a[0] == b[0] && a[1] > b[1])) {
			int[] t = a;
			a = b;
			b = t;
		}
		StringBuilder text = new StringBuilder();
		for (int c = a[0]; c <= b[0]; c++) {
			String t = mTexts.get(c);
			text.append(t, c == a[0] ? a[1] : 0, c == b[0] ? b[1] : t.length()).append(c < b[0] ? " " : "");
		}
		return text.toString();
	}

	@Implementation
	protected synchronized String getLocationOnTouch(int x, int y, int twoPages, int screenWidth, int mode) {
		if (mPages == null || mBitmapW == 0) {
			return null;
		}
		double pageW = twoPages == 1 ? mBitmapW / 2.0 : mBitmapW;
		int page = mHost;
		double px = x;
		if (twoPages == 1 && px >= pageW) {
			page++;
			px -= pageW;
		}
		int col = (int) (px / (pageW / cols()));
		int row = (int) (y / ((double) mBitmapH / rows()));
		if (px < 0 || y < 0 || col >= cols() || row >= rows() || page >= mPages.size()) {
			return null;
		}
		int[] p = mPages.get(page);
		int offset = p[1] + row * cols() + col;
		return offset < mTexts.get(p[0]).length() ? mIds.get(p[0]) + "#" + offset : null;
	}

	@Implementation
	protected synchronized String getWordFromBeginning(String location) {
		int[] at = parse(location);
		if (at == null) {
			return null;
		}
		String t = mTexts.get(at[0]);
		int o = at[1];
		while (o > 0 && Character.isLetterOrDigit(t.charAt(o - 1))) {
			o--;
		}
		return mIds.get(at[0]) + "#" + o;
	}

	/** @return the location just after the word at the location */
	@Implementation
	protected synchronized String getWordFromEnd(String location) {
		int[] at = parse(location);
		if (at == null) {
			return null;
		}
		String t = mTexts.get(at[0]);
		int o = at[1];
		while (o < t.length() && Character.isLetterOrDigit(t.charAt(o))) {
			o++;
		}
		return mIds.get(at[0]) + "#" + o;
	}

	/** one box {left, top, right, bottom} per grid line that the range covers on the shown page(s) */
	private List<double[]> boxes(String start, String end, int twoPages) {
		List<double[]> boxes = new ArrayList<double[]>();
		int[] a = parse(start);
		int[] b = parse(end);
		if (a == null || b == null || a[0] != b[0] || mBitmapW == 0) {
			return boxes;
		}
		int cols = cols();
		double pageW = twoPages == 1 ? mBitmapW / 2.0 : mBitmapW;
		double cellW = pageW / cols;
		double cellH = (double) mBitmapH / rows();
		for (int s = 0; s <= (twoPages == 1 ? 1 : 0) && mHost + s < mPages.size(); s++) {
			int[] page = mPages.get(mHost + s);
			int pos = Math.max(Math.min(a[1], b[1]), page[1]);
			int stop = Math.min(Math.max(a[1], b[1]), page[1] + cols * rows());
			while (page[0] == a[0] && pos < stop) {
				int row = (pos - page[1]) / cols;
				int col = (pos - page[1]) % cols;
				int n = Math.min(stop - pos, cols - col);
				boxes.add(new double[] { s * pageW + col * cellW, row * cellH, s * pageW + (col + n) * cellW, (row + 1) * cellH });
				pos += n;
			}
		}
		return boxes;
	}

	@Implementation
	protected synchronized int getBoxesCount(String start, String end, int twoPages, int x, int screenWidth) {
		return boxes(start, end, twoPages).size();
	}

	@Implementation
	protected synchronized double[] getBox(String start, String end, int index, int twoPages, int x, int screenWidth) {
		List<double[]> boxes = boxes(start, end, twoPages);
		return boxes.isEmpty() ? new double[4] : boxes.get(Math.max(0, Math.min(index, boxes.size() - 1)));
	}

	@Implementation
	protected synchronized int loadHighLight(String start, String end) {
		mHighlights.add(new String[] { start, end });
		return mHighlights.size() - 1;
	}

	@Implementation
	protected synchronized int removeAllHighLight() {
		mHighlights.clear();
		return 1;
	}

	@Implementation
	protected synchronized int showHighLightSearch(String start, String end) {
		mSearchHighlights.add(new String[] { start, end });
		return mSearchHighlights.size() - 1;
	}

	@Implementation
	protected synchronized int removeHighLightForSearch(int index) {
		if (index < 0 || index >= mSearchHighlights.size()) {
			return 0;
		}
		mSearchHighlights.set(index, null);
		return 1;
	}

	@Implementation
	protected synchronized int removeAllHighLightForSearch() {
		mSearchHighlights.clear();
		return 1;
	}

	/**
	 * @return {start, end} of the next hit (case-insensitive) at or after the location (null: from
	 *         the beginning), the end just after the hit; null when there is none
	 */
	@Implementation
	protected synchronized Object[] searchStringFromLocation(String from, String text) {
		if (mIds == null || text == null || text.length() == 0) {
			return null;
		}
		int[] at = parse(from);
		if (at == null) {
			at = new int[2];
		}
		for (int c = at[0]; c < mTexts.size(); c++) {
			String t = mTexts.get(c);
			for (int o = c == at[0] ? at[1] : 0; o + text.length() <= t.length(); o++) {
				if (t.regionMatches(true, o, text, 0, text.length())) {
					return new Object[] { mIds.get(c) + "#" + o, mIds.get(c) + "#" + (o + text.length()) };
				}
			}
		}
		return null;
	}

	/** @return the hit with up to 40 characters of its chapter on each side */
	@Implementation
	protected synchronized String searchTextNeighbour(String start, String end) {
		int[] a = parse(start);
		int[] b = parse(end);
		if (a == null || b == null || a[0] != b[0]) {
			return null;
		}
		String t = mTexts.get(a[0]);
		return t.substring(Math.max(0, a[1] - 40), Math.min(t.length(), b[1] + 40));
	}

	// ---------- DRM and account

	@Implementation
	protected synchronized int runActivation(String userId, String password) {
		if (userId == null || userId.length() == 0 || password == null || password.length() == 0) {
			mWorkflowError = "E_AUTH_FAILED";
			return 1;
		}
		mWorkflowError = null;
		mLastUser = userId;
		return 0;
	}

	@Implementation
	protected synchronized String getLastUserIdActivated(String userId) {
		return mLastUser;
	}

	@Implementation
	protected synchronized String getWorkFlowError() {
		return mWorkflowError;
	}

	private static byte[] read(String where) throws IOException {
		InputStream in = where.contains("://") ? new URL(where).openStream() : new FileInputStream(where);
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private int fail(String error) {
		mWorkflowError = error;
		return 1;
	}

	/**
	 * Reads the ACSM (a file path, a URL, or the XML itself), fetches the book its <src> names into the
	 * book directory (named after the URL's last segment, ".epub" or ".pdf" added when missing).
	 * A fulfilmentType="loan" token makes the book returnable: see getReturnableBookInfo.
	 */
	@Implementation
	protected synchronized int runFulfillment(String acsm, String userId, String password) {
		mFulfilledFile = null;
		mLoanInfo = null;
		mWorkflowError = null;
		if (mBookDir == null) {
			return fail("E_ADEPT_NOT_READY");
		}
		String token;
		try {
			token = acsm.trim().startsWith("<") ? acsm : new String(read(acsm), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return fail("E_ADEPT_NO_TOKEN " + e.getMessage());
		}
		String src = first(token, "<(?:\\w+:)?src>\\s*([^<]*?)\\s*</");
		if (src == null || src.length() == 0) {
			return fail("E_ADEPT_INVALID_FULFILLMENT_ITEM");
		}
		src = src.replace("&amp;", "&");
		byte[] book;
		try {
			book = read(src);
		} catch (Exception e) {
			return fail("E_ADEPT_NETWORK " + e.getMessage());
		}
		if (book.length == 0) {
			return fail("E_ADEPT_DOCUMENT_EMPTY");
		}
		String name = src.replaceAll("[?#].*", "");
		name = name.substring(name.lastIndexOf('/') + 1);
		if (!name.matches("(?i).+\\.(epub|pdf)")) {
			name = (name.length() == 0 ? "book" : name) + (book[0] == '%' ? ".pdf" : ".epub");
		}
		File file = new File(mBookDir, name);
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), book);
		} catch (Exception e) {
			return fail("E_IO_CANNOT_CREATE_FILE " + e.getMessage());
		}
		mFulfilledFile = file.getAbsolutePath();
		if (Pattern.compile("fulfillmentType\\s*=\\s*[\"']loan").matcher(token).find()) {
			String loanId = first(token, "<(?:\\w+:)?transaction>\\s*([^<]*?)\\s*</");
			String until = first(token, "<(?:\\w+:)?until>\\s*([^<]*?)\\s*</");
			try {
				until = until == null ? "" : String.valueOf(OffsetDateTime.parse(until).toInstant().toEpochMilli());
			} catch (Exception e) {
			}
			mLoanInfo = (loanId != null ? loanId : src) + "|" + until;
		}
		return 0;
	}

	/** @return the path of the book the last fulfilment fetched */
	@Implementation
	protected synchronized String getRmsdkFilename(String value) {
		return mFulfilledFile;
	}

	/**
	 * @return for a loan, "loanId|expiration" (the token's transaction, and its until date in
	 *         milliseconds); null when the last fulfilled book is not returnable
	 */
	@Implementation
	protected synchronized String getReturnableBookInfo() {
		return mLoanInfo;
	}

	@Implementation
	protected synchronized int runLoanReturn(String loanId) {
		return 0;
	}

}
