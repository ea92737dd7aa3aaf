/*
 * Turns the store web service's XML responses into model objects with android.sax path listeners.
 * Each public static method builds a tree of Element objects under a "result" root (one method
 * uses a fulfillment root instead) and attaches text and end listeners that write into a result
 * object. It then runs Xml.parse over the UTF-8 stream and returns that object. getErrorCodeParser
 * adds the shared code/error capture. The book parsers reuse one mutable product and contributor
 * per parse, store a copy at each closing element, and share the static lists and flags declared
 * below, so two of them must not run at the same time.
 */
package com.torvatec.android.numilog.distant;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.torvatec.android.numilog.models.ACSMContent;
import com.torvatec.android.numilog.models.AccountResponseApi;
import com.torvatec.android.numilog.models.AdobeIdListResponse;
import com.torvatec.android.numilog.models.AdobeIdResponse;
import com.torvatec.android.numilog.models.AdsElement;
import com.torvatec.android.numilog.models.BaseFeedParser;
import com.torvatec.android.numilog.models.BookDownloadResponse;
import com.torvatec.android.numilog.models.BookProduct;
import com.torvatec.android.numilog.models.Contributor;
import com.torvatec.android.numilog.models.DownloadACSM;
import com.torvatec.android.numilog.models.ListAdsElements;
import com.torvatec.android.numilog.models.ListOfBooks;
import com.torvatec.android.numilog.models.ListOfThemes;
import com.torvatec.android.numilog.models.PaymentAuthorization;
import com.torvatec.android.numilog.models.StoreListResponse;
import com.torvatec.android.numilog.models.StoreResponse;
import com.torvatec.android.numilog.models.StoreTheme;
import com.torvatec.android.numilog.models.SubscriberResponse;
import com.torvatec.android.numilog.models.UrlResponse;

import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Every parser here is static and keeps its working objects either in locals captured by the
 * anonymous listeners or in the static fields of the class; the constructor adds nothing to the
 * parent's.
 */
public class XMLParser extends BaseFeedParser {

    /**
     * Tag for the single log line written when getListOfBooksParser hits a socket timeout.
     */
    static final public String LOG_TAG = XMLParser.class.getSimpleName();

    public XMLParser() {
        super();
    }

    /** Capture les elements de code et d'erreur de tous les parsers */
    private static void getErrorCodeParser(RootElement root, final UrlResponse response) {
        // define the parser
        Element errorCode = root.getChild("code");
        // Listeners go on direct children of the given root, so only a code or error element
        // directly under the root is seen, and a nested one is ignored. The text is passed to the
        // response unparsed.
        errorCode.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                response.setCode(body);
            }
        });
        // Some responses use the element name with a capital first letter
        Element code = root.getChild("Code");
        // SAX element names are case sensitive, so this second Element is needed. If both
        // spellings appear, the one that closes later overwrites the earlier value through
        // setCode.
        code.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                response.setCode(body);
            }
        });
        // The error text is kept separately from the code, so a response can carry both. Without
        // an error element, setError is never called by this parser.
        Element errorMessage = root.getChild("error");
        errorMessage.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                response.setError(body);
            }
        });
    }

    //---------getListOfBooks-------/
    static boolean sFirstParseOtherPoduct = true;
    /**
     * Written from count by the two list-of-books parsers and never reset at the start of a call,
     * so a response without count leaves the total from the previous response in place.
     */
    static int sNumberOfProducts = 0;
    /**
     * Same rule as the product total, for page_count. Being public and static, the value stays
     * readable after the parse returns.
     */
    public static int sNumberOfPage = 0;
    /**
     * Holds the last b081 publisher name seen. Each publisher end appends it, so a publisher
     * element without b081 repeats the previous publisher's name, possibly from an earlier call
     * where the parser does not reset it.
     */
    static String sCurrentPublisher = new String();

    // Picture te be retrieved
    static String sImage_url = "";

    // contributors list
    static ArrayList<Contributor> sContributorsList = new ArrayList<Contributor>();
    // publishers list. Could be only one but to be sure
    static ArrayList<String> sPublishersList = new ArrayList<String>();

    static BookProduct sAdvert = new BookProduct();
    static ArrayList<BookProduct> sAdvertArray = new ArrayList<BookProduct>();
    static String bodydesc = "";

    /**
     * Scratch theme filled by getListOfStoreTheme. It is replaced by a new StoreTheme after each
     * theme, so values never carry from one theme to the next within a parse.
     */
    static StoreTheme currentTheme = new StoreTheme();

    static String responseCode;
    static boolean sIsConnected = false;
    static boolean sIsRegistred = false;
    static String sUrlString = new String ();

    /**
     * Reads result/count, result/page_count and each result/list/product into a ListOfBooks whose
     * books keep document order. The counters go to the static fields rather than the returned
     * object. This is the only parser that returns a partial list on a socket timeout instead of
     * throwing.
     */
    public static ListOfBooks getListOfBooksParser(InputStream response) {

        // These static lists are shared with the other book parsers, so they are emptied first;
        // otherwise entries left by a previous call, or by one that stopped mid-parse, would be
        // attached to the first product here.
        sContributorsList.clear();
        sPublishersList.clear();
        sCurrentPublisher = "";

        // get our root element
        RootElement root = new RootElement("result");
        // create the data object
        final BookProduct currentProduct = new BookProduct();
        // One Contributor is reused for every contributor element. A contributor that lacks b039,
        // for example, keeps the first name of the contributor parsed before it.
        final Contributor currentAuthor = new Contributor();    
        // create a reference to retrieve the content
        final ListOfBooks listOfProduct = new ListOfBooks();
        // Filled by the product end listener as the parse runs; the same list object is handed to
        // listOfProduct after the parse.
        final ArrayList<BookProduct> productsArray = new ArrayList<BookProduct>();
        // Capture the information about the errors if necessary
        getErrorCodeParser (root, listOfProduct);
        // Counter settings
        Element counter = root.getChild("count");
        Element pageCounter = root.getChild("page_count");
        // list of books
        Element listOfBook = root.getChild("list");
        // Integer.parseInt throws NumberFormatException on empty or non-numeric text. That escapes
        // from Xml.parse and is wrapped by the final catch below, so a bad count aborts the whole
        // parse.
        counter.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                sNumberOfProducts = Integer.parseInt(body);
            }
        });
        pageCounter.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                sNumberOfPage = Integer.parseInt(body);
            }
        });
        // Products settings
        Element product = listOfBook.getChild("product");    
        // The contributor list is cleared only at product end, so each product accumulates its own
        // contributors and the next one starts empty. currentProduct itself is never reset: if
        // product 1 has price 9.99 and product 2 has no price element, product 2's stored copy
        // also reads 9.99.
        product.setEndElementListener(new EndElementListener(){
            public void end() {
                sContributorsList.clear();
                productsArray.add(currentProduct.copy());
            }
        });
        // sub nodes and EndTextElementListener implementations
        Element productIdentifier = product.getChild("productidentifier");
        // The identifier is b244 inside productidentifier; Long.parseLong throws on non-numeric
        // text, which aborts the parse through the catch below.
        Element productId = productIdentifier.getChild("b244");
        productId.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setId_book_product(Long.parseLong(body));
            }
        });

        // Title text is stored as received; a product without b028 keeps the previous product's
        // title.
        Element title = product.getChild("b028");
        title.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setTitle(body);
            }
        });
        Element contributors = product.getChild("contributor"); 

        // After each contributor, the product receives a clone of the whole list so far.
        // ArrayList.clone gives a new list holding the same references, so the clear() at product
        // end does not empty it. Contributors A then B: the product gets [A], then [A, B].
        contributors.setEndElementListener(new EndElementListener(){
            public void end() {
                sContributorsList.add(currentAuthor.copy());
                currentProduct.setContributors((ArrayList<Contributor>) sContributorsList.clone());
            }
        });

        // parseInt on the order text; a non-numeric order aborts the whole parse like the counters
        // above.
        Element author_order = contributors.getChild("b034");
        author_order.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setOrder(Integer.parseInt(body));
            }
        });

        // First and last names are plain text copied into the shared contributor before its end
        // listener snapshots it.
        Element author_first_name = contributors.getChild("b039");
        author_first_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setFirstName(body);
            }
        });

        Element author_last_name = contributors.getChild("b040");
        author_last_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setLastName(body);
            }
        });

        // Publisher management
        Element publisher = product.getChild("publisher");
        // Reset the publisher list at the start of each publisher
        publisher.setStartElementListener(new StartElementListener (){
            public void start(Attributes attributes){
                sPublishersList.clear();
            }
        });

        // Because the start listener clears the list, each publisher end leaves a one-entry list.
        // Publishers P then Q in one product give [P] and then [Q], so the product keeps only its
        // last publisher.
        publisher.setEndElementListener(new EndElementListener(){
            public void end() {
                sPublishersList.add(new String(sCurrentPublisher));
                currentProduct.setPublishers((ArrayList<String>) sPublishersList.clone());
            }
        });

        // b081 closes before its parent publisher, so when the publisher end runs,
        // sCurrentPublisher already holds this publisher's name.
        Element publisher_name = publisher.getChild("b081");
        publisher_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                sCurrentPublisher = body;
            }
        });

        // media file
        Element mediafile = product.getChild("mediafile");
        Element mediafile_link = mediafile.getChild("f117");
        mediafile_link.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                body.replace("PETITE", "PETITE");
                currentProduct.setImage_url(body);
            }
        });

        // Price
        Element price = product.getChild("price");
        // Price and currency are both children of price and stay strings, so no number format is
        // enforced here.
        Element price_value = price.getChild("j151");
        price_value.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPrice(body);
            }
        });

        Element currency = price.getChild("j152");
        currency.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setDevise(body);
            }
        });

        // Publishing date
        Element pubDate = product.getChild("pubdate");
        // pubdate is a direct text child of product, separate from any structured date element.
        pubDate.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPubDate(body);
            }
        });

        // Format of the book
        Element description = product.getChild("descriptivedetail");

        // Extract
        Element textContent = product.getChild("textcontent");
        // android.sax matches by full path, so this d104 fires only under product/textcontent,
        // even though d104 is also used under other parents elsewhere in this class.
        Element excerptUrl = textContent.getChild("d104");
        excerptUrl.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setExcerpt_url(body);
            }
        });

        // Registration order of listeners does not matter; only the nesting of elements in the
        // document decides which listener runs.
        Element desc_value = description.getChild("b333");
        desc_value.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setFormat(body);
            }
        });

        // Parse the inout stream
        try {
            // Xml.parse runs all the listeners above synchronously, so productsArray and the
            // counters are final when it returns.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            // A timeout is only logged; the method goes on to return the products closed before
            // the stream stopped, together with whatever the counters held.
            Log.e(LOG_TAG, e.toString());
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            // Every other failure, including a number parse error raised inside a listener, is
            // rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }

        // Assign the reference
        listOfProduct.setBooks(productsArray);

        return listOfProduct;
    }
    //---------getListOfBooksWithThemeIdentifier-------/
    public static ListOfBooks getListOfBooksWithThemeIdentifierParser(InputStream response) {

        // Unlike getListOfBooksParser, sCurrentPublisher is not reset, so a first publisher
        // without b081 takes the name left by an earlier call. This variant also reads purchase
        // state, the Adobe ID flag, subject and structured publishing-date fields, and rethrows a
        // timeout.
        sContributorsList.clear();
        sPublishersList.clear();

        // get our root element
        RootElement root = new RootElement("result");
        // create the data object
        final BookProduct currentProduct = new BookProduct();
        final Contributor currentAuthor = new Contributor();    
        // create a reference to retrieve the content
        final ListOfBooks listOfBooks = new ListOfBooks();
        // Collects one copy per closed product, in document order.
        final ArrayList<BookProduct> products = new ArrayList<BookProduct>();

        // Capture the information about the errors if necessary
        getErrorCodeParser (root, listOfBooks);
        // Counter settings
        Element counter = root.getChild("count");
        Element pageCounter = root.getChild("page_count");
        // list of books
        Element listOfBook = root.getChild("list");
        counter.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                sNumberOfProducts = Integer.parseInt(body);
            }
        });
        pageCounter.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                sNumberOfPage = Integer.parseInt(body);
            }
        });
        // Products settings
        Element product = listOfBook.getChild("product");

        // Both lists are emptied at product end so the next product starts with none. With no
        // publisher start listener here, publishers P then Q in one product give [P, Q].
        product.setEndElementListener(new EndElementListener(){
            public void end() {
                sContributorsList.clear();
                sPublishersList.clear();
                products.add(currentProduct.copy());
            }
        });
        // sub nodes and EndTextElementListener implementations
        Element productIdentifier = product.getChild("productidentifier");
        Element productId = productIdentifier.getChild("b244");
        productId.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setId_book_product(Long.parseLong(body));
            }
        });

        Element title = product.getChild("b028");
        title.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setTitle(body);
            }
        });
        Element contributors = product.getChild("contributor"); 

        contributors.setEndElementListener(new EndElementListener(){
            public void end() {
                sContributorsList.add(currentAuthor.copy());
                currentProduct.setContributors((ArrayList<Contributor>) sContributorsList.clone());
            }
        });

        Element author_order = contributors.getChild("b034");
        author_order.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setOrder(Integer.parseInt(body));
            }
        });

        Element author_first_name = contributors.getChild("b039");
        author_first_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setFirstName(body);
            }
        });

        Element author_last_name = contributors.getChild("b040");
        author_last_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setLastName(body);
            }
        });

        // Publisher management
        Element publisher = product.getChild("publisher");
        // Appends the current publisher name and gives the product a clone, so the clear at
        // product end does not affect the stored list.
        publisher.setEndElementListener(new EndElementListener(){
            public void end() {
                sPublishersList.add(new String(sCurrentPublisher));
                currentProduct.setPublishers((ArrayList<String>) sPublishersList.clone());
            }
        });

        Element publisher_name = publisher.getChild("b081");
        publisher_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                sCurrentPublisher = body;
            }
        });


        // media file
        Element mediafile = product.getChild("mediafile");
        Element mediafile_link = mediafile.getChild("f117");
        mediafile_link.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setImage_url(body);
            }
        });

        // Price
        Element price = product.getChild("price");
        Element price_value = price.getChild("j151");
        price_value.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPrice(body);
            }
        });

        // Add : alreadyboughtbyuser
        Element alreadyBoughtByUser_value = product.getChild("alreadyboughtbyuser");
        // compareTo is exact and case sensitive: only "true" sets the flag. "True" or " true" with
        // a space both give false.
        alreadyBoughtByUser_value.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                if (body.compareTo("true") == 0)
                    currentProduct.setAlreadyBoughtByUserValue(true);
                else
                    currentProduct.setAlreadyBoughtByUserValue(false); 
            }
        });

        // adobeIdNeeded
        Element adobeIdNeeded = product.getChild("adobeidneeded");
        // This flag compares ignoring case, so "TRUE" or "True" set it, while an empty or any
        // other text clears it.
        adobeIdNeeded.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                if (body.compareToIgnoreCase("true") == 0)
                    currentProduct.setAdobeIdNeeded(true);
                else
                    currentProduct.setAdobeIdNeeded(false); 
            }
        });

        // Currency is registered after the other price child but still fires under
        // product/price/j152.
        Element currency = price.getChild("j152");
        currency.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setDevise(body);
            }
        });

        // Format of the book
        Element description = product.getChild("descriptivedetail");
        Element desc_value = description.getChild("b333");
        desc_value.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setFormat(body);
            }
        });

        // Subject
        Element subjet = product.getChild("subject");
        // The subject element carries the ranking (b067), theme identifier (b069) and theme name
        // (b070), each stored as text.
        Element position_theme = subjet.getChild("b067");

        position_theme.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setClassementTheme(body);
            }
        });

        // A product with no subject keeps the theme fields of the product before it, since
        // currentProduct is reused.
        Element theme_identifier = subjet.getChild("b069");
        theme_identifier.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setTheme_identifier(body);
            }
        });

        Element theme_name = subjet.getChild("b070");
        theme_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setTheme_name(body);
            }
        });

        // Publishing date
        Element publishing_date = product.getChild("publishingdate");
        // The publishing-date parts are stored separately as text; nothing combines them or checks
        // that b306 matches j260 or the year, month and day values.
        Element role_date = publishing_date.getChild("x448");
        role_date.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPublishingDateRole(body);
            }
        });

        Element date_year = publishing_date.getChild("publishingyear");
        date_year.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPublishingYear(body);
            }
        });

        Element date_month = publishing_date.getChild("publishingmonth");
        date_month.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPublishingMonth(body);
            }
        });

        Element date_day = publishing_date.getChild("publishingday");
        date_day.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPublishingDay(body);
            }
        });

        Element date_date = publishing_date.getChild("b306");
        date_date.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPublishingDate(body);
            }
        });

        Element date_format = publishing_date.getChild("j260");
        date_format.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPublishingDateFormat(body);
            }
        });

        // Publishing date
        Element pubDate = product.getChild("pubdate");
        // pubdate is read as well as publishingdate, and the two are kept in separate fields.
        pubDate.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPubDate(body);
            }
        });

        // Parse the inout stream
        try {
            // A failure at any point, a timeout included, discards the partial list and surfaces
            // as RuntimeException.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Assign the reference
        listOfBooks.setBooks(products);

        return listOfBooks;
    }
    /**
     * Reads each result/list/theme into a StoreTheme. It writes the static currentTheme's public
     * fields directly and returns the collected copies inside a ListOfThemes together with code
     * and error.
     */
    public static ListOfThemes getListOfStoreTheme(InputStream response) {

        // get our root element
        RootElement root = new RootElement("result");

        // create a reference to retrieve the content
        final ListOfThemes listofStoreTheme = new ListOfThemes();

        // create a reference to retrieve the content
        final ArrayList<StoreTheme> storeThemes = new ArrayList<StoreTheme>();

        // Capture the information about the errors if necessary
        getErrorCodeParser (root, listofStoreTheme);

        Element list = root.getChild("list");
        Element theme = list.getChild("theme");

        // A copy is stored and then a fresh theme replaces the static one, so a theme without a
        // name gets the new object's default instead of the previous theme's name. If a parse
        // stops mid-theme, the half-filled object stays in the static field and the next call
        // starts from it.
        theme.setEndElementListener(new EndElementListener(){
            public void end() {
                storeThemes.add(currentTheme.copy());
                currentTheme = new StoreTheme();
            }
        });

        // sub nodes and EndTextElementListener implementations
        Element themeId = theme.getChild("theme_id");
        // theme_id is kept as text, so non-numeric identifiers pass through unchanged.
        themeId.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentTheme.theme_id = body;
            }
        });

        Element themeImage= theme.getChild("image");
        themeImage.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentTheme.theme_image = body;
            }
        });

        Element themeName= theme.getChild("name");
        themeName.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentTheme.theme_name = body;
            }
        });

        Element themeKind = theme.getChild("kind");
        themeKind.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentTheme.theme_kind= body;
            }
        });

        // The book count stays a string; nothing parses it, so a non-numeric value does not stop
        // the parse.
        Element themebookCount = theme.getChild("bookcount");
        themebookCount.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentTheme.theme_book_count = body;
            }
        });

        // Parse the xml in the input stream
        try {
            // Every failure aborts the call; themes already collected are not returned.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Assing the member
        listofStoreTheme.setListStoreTheme(storeThemes);

        return listofStoreTheme;
    }
    /**
     * Reads a single excerpt URL from result/textcontent/d104 into a UrlResponse, alongside any
     * code or error. If that element is absent, this parser never sets the URL.
     */
    public static UrlResponse getUrlOfBookExtractParser(InputStream response) {

        final UrlResponse urlResponse = new UrlResponse();

        // get our root element
        RootElement root = new RootElement("result");

        // Capture the information about the errors if necessary
        getErrorCodeParser (root, urlResponse);

        // Extract url
        Element textContent = root.getChild("textcontent");
        Element url = textContent.getChild("d104");
        url.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                urlResponse.setUrlString(body);
            }
        });

        // Parse the inout stream
        try {
            // Unlike getListOfBooksParser, a timeout here throws instead of returning partial
            // data.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return urlResponse;
    }

    //---------getListOfBookDetails-------/
    public static BookProduct getListOfBookDetails(InputStream response) {

        // Resets the shared lists and publisher name, because this parser appends to them for the
        // main product and for the two groups of related books.
        sContributorsList.clear();
        sPublishersList.clear();
        sCurrentPublisher = "";

        // get our root element
        RootElement root = new RootElement("result");
        // create the data object
        final BookProduct currentProduct = new BookProduct();
        // One Contributor is shared by the main product and by both related-book sections, so
        // missing contributor fields carry over between any of them.
        final Contributor currentAuthor = new Contributor();    
        // Allocate it ! We will capture the other products in this object
        final BookProduct currentOtherProduct = new BookProduct();
        // The main product has no b244 listener, so this 0 is the only identifier it ever gets;
        // the returned product's id is always 0.
        currentProduct.setId_book_product(new Long(0));

        // Capture the information about the errors if necessary
        getErrorCodeParser (root, currentProduct);

        // main product
        Element mainProduct = root.getChild("product");

        // sub nodes and EndTextElementListener implementations
        Element title = mainProduct.getChild("b028");
        title.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setTitle(body);
            }
        });

        // Publishing date
        Element pubDate = mainProduct.getChild("pubdate");
        pubDate.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPubDate(body);
            }
        });

        Element contributors = mainProduct.getChild("contributor");    

        // This start listener does nothing. The main product's contributors accumulate in the list
        // emptied at method start.
        contributors.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
            }
        });


        // Setting the flag after each contributor tells the next related product's start listener
        // to clear the list. Main contributors A and B give [A, B] with the flag true, so the
        // first other_books product starts with an empty list.
        contributors.setEndElementListener(new EndElementListener(){
            public void end() {
                sContributorsList.add(currentAuthor.copy());
                currentProduct.setContributors((ArrayList<Contributor>) sContributorsList.clone());
                sFirstParseOtherPoduct = true;
            }
        });

        // A non-numeric order aborts the parse, as in the list parsers.
        Element author_order = contributors.getChild("b034");
        author_order.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setOrder(Integer.parseInt(body));
            }
        });

        Element author_first_name = contributors.getChild("b039");
        author_first_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setFirstName(body);
            }
        });

        Element author_last_name = contributors.getChild("b040");
        author_last_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setLastName(body);
            }
        });

        // Publisher management
        Element publisher = mainProduct.getChild("publisher");
        // This start listener does nothing, so the main product's publishers accumulate: P then Q
        // give [P, Q].
        publisher.setStartElementListener(new StartElementListener (){
            public void start(Attributes attributes){
            }
        });

        publisher.setEndElementListener(new EndElementListener(){
            public void end() {
                sPublishersList.add(new String(sCurrentPublisher));
                currentProduct.setPublishers((ArrayList<String>) sPublishersList.clone());
            }
        });

        Element publisher_name = publisher.getChild("b081");
        publisher_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                sCurrentPublisher = body;
            }
        });

        // Price
        Element price = mainProduct.getChild("price");
        Element price_value = price.getChild("j151");
        price_value.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPrice(body);
            }
        });

        // Add : alreadyboughtbyuser
        Element alreadyBoughtByUser_value = mainProduct.getChild("alreadyboughtbyuser");
        alreadyBoughtByUser_value.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                // Exact, case-sensitive match, as in the themed list parser: "TRUE" here counts as
                // false.
                if (body.compareTo("true") == 0)
                    currentProduct.setAlreadyBoughtByUserValue(true);
                else
                    currentProduct.setAlreadyBoughtByUserValue(false); 
            }
        });


        // adobeIdNeeded
        Element adobeIdNeeded = mainProduct.getChild("adobeidneeded");
        // Case-insensitive match: "TRUE" sets the flag and any other text clears it.
        adobeIdNeeded.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                if (body.compareToIgnoreCase("true") == 0)
                    currentProduct.setAdobeIdNeeded(true);
                else
                    currentProduct.setAdobeIdNeeded(false); 
            }
        });
        Element currency = price.getChild("j152");
        currency.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setDevise(body);
            }
        });

        // media file
        Element mediafile = mainProduct.getChild("mediafile");
        Element mediafile_link = mediafile.getChild("f117");
        mediafile_link.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setImage_url(body);
            }
        });

        // Language code b252 is read from inside the language element and stored as text.
        Element language = mainProduct.getChild("language");
        Element language_code = language.getChild("b252");
        language_code.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setLanguage(body);
            }
        });

        // othertext/d104 and textcontent/d104 share a local name but have different parent paths,
        // so one feeds the description and the other the excerpt URL.
        Element other_text = mainProduct.getChild("othertext");
        Element other_text_string = other_text.getChild("d104");
        other_text_string.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setProduct_description(body);
            }
        });

        Element textContent = mainProduct.getChild("textcontent");
        Element excerptUrl = textContent.getChild("d104");
        excerptUrl.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setExcerpt_url(body);
            }
        });

        Element description = mainProduct.getChild("descriptivedetail");
        Element desc_value = description.getChild("b333");
        desc_value.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setFormat(body);
            }
        });

        //********************/
        // other books management

        Element other_books = root.getChild("other_books");
        // Related books are read from result/other_books/product into a second reused BookProduct,
        // and each copy is appended to the main product's other_books list.
        Element product = other_books.getChild("product");

        // The main product's authors and publishers are dropped when the first related product opens.
        product.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
                // The flag is true only when a contributor has been added since the last clear, so
                // clearing only then keeps the list empty on entry to each related product without
                // a needless clear.
                if (sFirstParseOtherPoduct)
                {
                    sContributorsList.clear();
                    sFirstParseOtherPoduct = false;
                }
                // Dropping the publishers here keeps the main product's publishers from being
                // attached to the first related book.
                sPublishersList.clear();
            }
        });

        // Clearing again at the end, with the flag set false, means the next related product
        // starts with empty lists. A product with contributors C and D stores [C, D], then the
        // list is empty again.
        product.setEndElementListener(new EndElementListener(){
            public void end() {
                if (sFirstParseOtherPoduct)
                {
                    sContributorsList.clear();
                    sFirstParseOtherPoduct = false;
                }
                sPublishersList.clear();
                // currentOtherProduct is reused across both related sections, so a related book
                // without a price keeps the price of the one before it, even if that one came from
                // the other section.
                currentProduct.getOther_books().add(currentOtherProduct.copy());
            }
        });


        // sub nodes and EndTextElementListener implementations
        Element productIdentifier = product.getChild("productidentifier");
        Element productId = productIdentifier.getChild("b244");
        productId.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                // Long.parseLong on the related book's identifier; a non-numeric value aborts the
                // whole parse, main product included.
                currentOtherProduct.setId_book_product(Long.parseLong(body));
            }
        });

        Element title2 = product.getChild("b028");
        title2.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentOtherProduct.setTitle(body);
            }
        });

        Element contributors2 = product.getChild("contributor");    

        // This start listener does nothing, so each contributor within the related book is
        // appended to the list cleared at the product's start.
        contributors2.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
            }
        });

        // Sets the flag so that the end of this related product and the start of the next one
        // clear the list.
        contributors2.setEndElementListener(new EndElementListener(){
            public void end() {
                sContributorsList.add(currentAuthor.copy());
                currentOtherProduct.setContributors((ArrayList<Contributor>) sContributorsList.clone());
                sFirstParseOtherPoduct = true;
            }
        });

        Element author_order2 = contributors2.getChild("b034");
        author_order2.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setOrder(Integer.parseInt(body));
            }
        });

        Element author_first_name2 = contributors2.getChild("b039");
        author_first_name2.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setFirstName(body);
            }
        });

        Element author_last_name2 = contributors2.getChild("b040");
        author_last_name2.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setLastName(body);
            }
        });

        // Publisher management
        Element publisher2 = product.getChild("publisher");
        // This start listener does nothing, so a related book with publishers P then Q keeps [P,
        // Q].
        publisher2.setStartElementListener(new StartElementListener (){
            public void start(Attributes attributes){
            }
        });

        publisher2.setEndElementListener(new EndElementListener(){
            public void end() {
                sPublishersList.add(new String(sCurrentPublisher));
                // Publishers go to the related book only; the main product's list, set earlier, is
                // a separate clone and stays as it was.
                currentOtherProduct.setPublishers((ArrayList<String>) sPublishersList.clone());
            }
        });

        Element publisher_name2 = publisher2.getChild("b081");
        publisher_name2.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                sCurrentPublisher = body;
            }
        });

        // media file
        Element mediafile2 = product.getChild("mediafile");
        Element mediafile_link2 = mediafile2.getChild("f117");
        mediafile_link2.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentOtherProduct.setImage_url(body);
            }
        });

        // Price
        Element price2 = product.getChild("price");
        Element price_value2 = price2.getChild("j151");
        price_value2.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentOtherProduct.setPrice(body);
            }
        });

        Element currency2 = price2.getChild("j152");
        currency2.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentOtherProduct.setDevise(body);
            }
        });

        // Format of the book
        Element description2 = product.getChild("descriptivedetail");
        Element desc_value2 = description2.getChild("b333");
        desc_value2.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentOtherProduct.setFormat(body);
            }
        });

        // Publishing date
        Element pubDate2 = product.getChild("pubdate");
        pubDate2.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentOtherProduct.setPubDate(body);
            }
        });

        //********************/

        // other books of the same author management

        Element other_author_books = root.getChild("author_books");
        // Books by the same author, under result/author_books/product, follow the same flag and
        // clear pattern, but their copies go to the main product's other_author_books list.
        final Element otherProduct3 = other_author_books.getChild("product");

        otherProduct3.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
                if (sFirstParseOtherPoduct)
                {
                    sContributorsList.clear();
                    sFirstParseOtherPoduct = false;
                }
                sPublishersList.clear();
            }
        });

        otherProduct3.setEndElementListener(new EndElementListener(){
            public void end() {
                // As in other_books, the end clears once a contributor was added, so the next
                // author book starts empty.
                if (sFirstParseOtherPoduct)
                {
                    sContributorsList.clear();
                    sFirstParseOtherPoduct = false;
                }
                sPublishersList.clear();
                currentProduct.getOther_author_books().add(currentOtherProduct.copy());
            }
        });

        // sub nodes and EndTextElementListener implementations
        Element productIdentifier3 = otherProduct3.getChild("productidentifier");
        Element productId3 = productIdentifier3.getChild("b244");
        productId3.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentOtherProduct.setId_book_product(Long.parseLong(body));
            }
        });

        Element title3 = otherProduct3.getChild("b028");
        title3.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentOtherProduct.setTitle(body);
            }
        });

        Element contributors3 = otherProduct3.getChild("contributor");    

        contributors3.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
            }
        });

        contributors3.setEndElementListener(new EndElementListener(){
            public void end() {
                sContributorsList.add(currentAuthor.copy());
                // Each author book receives a clone of its own contributors, which the clear at
                // its end leaves untouched.
                currentOtherProduct.setContributors((ArrayList<Contributor>) sContributorsList.clone());
                sFirstParseOtherPoduct = true;
            }
        });

        Element author_order3 = contributors3.getChild("b034");
        author_order3.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setOrder(Integer.parseInt(body));
            }
        });

        Element author_first_name3 = contributors3.getChild("b039");
        author_first_name3.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setFirstName(body);
            }
        });

        Element author_last_name3 = contributors3.getChild("b040");
        author_last_name3.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setLastName(body);
            }
        });

        // Publisher management
        Element publisher3 = otherProduct3.getChild("publisher");
        // Reset the publisher list at the start of each publisher
        publisher3.setStartElementListener(new StartElementListener (){
            public void start(Attributes attributes){
                sPublishersList.clear();
            }
        });

        // Here the publisher start listener clears the list, so unlike other_books only the last
        // publisher is kept: P then Q give [Q].
        publisher3.setEndElementListener(new EndElementListener(){
            public void end() {
                sPublishersList.add(new String(sCurrentPublisher));
                currentOtherProduct.setPublishers((ArrayList<String>) sPublishersList.clone());
            }
        });

        Element publisher_name3 = publisher3.getChild("b081");
        publisher_name3.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                sCurrentPublisher = body;
            }
        });

        // media file
        Element mediafile3 = otherProduct3.getChild("mediafile");
        Element mediafile_link3 = mediafile3.getChild("f117");
        mediafile_link3.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentOtherProduct.setImage_url(body);
            }
        });

        // Price
        Element price3 = otherProduct3.getChild("price");
        Element price_value3 = price3.getChild("j151");
        price_value3.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentOtherProduct.setPrice(body);
            }
        });

        Element currency3 = price3.getChild("j152");
        currency3.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentOtherProduct.setDevise(body);
            }
        });

        // Format of the book
        Element description3 = otherProduct3.getChild("descriptivedetail");
        Element desc_value3 = description3.getChild("b333");
        desc_value3.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentOtherProduct.setFormat(body);
            }
        });

        // Publishing date
        Element pubDate3 = otherProduct3.getChild("pubdate");
        pubDate3.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentOtherProduct.setPubDate(body);
            }
        });

        // Parse the inout stream
        try {
            // All three sections are filled during this one pass; any failure discards them all.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return currentProduct;
    }
    //---------registerLogin-------/
    public static AccountResponseApi registerLoginParser(InputStream response)
    {
        // Reads the card number, validity and owner from result/subscriber, plus code and error,
        // into an AccountResponseApi.
        final AccountResponseApi currentCodeResponse = new AccountResponseApi();
        // get our root element
        RootElement root = new RootElement("result");
        // Capture the information about the errors if necessary
        getErrorCodeParser (root, currentCodeResponse);

        Element subscriber = root.getChild("subscriber");

        // The partial card number is stored as received, without any formatting or masking here.
        Element partialCardNumber = subscriber.getChild("partialcardnumber");
        partialCardNumber.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentCodeResponse.setCardNumber(body);
            }
        });
        // The validity date is kept as text and is not parsed.
        Element dateVal  = subscriber.getChild("dateval");
        dateVal.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentCodeResponse.setDateVal(body);
            }
        });
        Element owner  = subscriber.getChild("owner");
        owner.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentCodeResponse.setOwner(body);
            }
        });
        try {
            // Any failure is rethrown, so no partly filled account response reaches the caller.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return currentCodeResponse;
    }
    //---------getUserListOfBooks-------/
    public static ListOfBooks getUserListOfBooksParser(InputStream response) {


        // get our root element
        RootElement root = new RootElement("result");
        // create the data object
        final BookProduct currentProduct = new BookProduct();
        // The shared contributor is reused here too, so missing name fields carry over from the
        // previous contributor.
        final Contributor currentAuthor = new Contributor();    
        // create a reference to retrieve the content
        final ListOfBooks listOfBooks = new ListOfBooks();
        // Receives one copy per closed product, in document order.
        final ArrayList<BookProduct> products = new ArrayList<BookProduct>();

        // Capture the information about the errors if necessary
        getErrorCodeParser (root, listOfBooks);

        // list of books
        Element listOfBook = root.getChild("list");
        // Products settings
        Element product = listOfBook.getChild("product");    
        // Nothing is cleared at product end; the start listener registered below empties the
        // contributors instead. Start and end listeners are separate slots, so setting them in
        // either order works.
        product.setEndElementListener(new EndElementListener(){
            public void end() {
                products.add(currentProduct.copy());
            }
        });
        // sub nodes and EndTextElementListener implementations
        Element productIdentifier = product.getChild("productidentifier");
        Element productId = productIdentifier.getChild("b244");
        productId.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setId_book_product(Long.parseLong(body));
            }
        });

        Element title = product.getChild("b028");
        title.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setTitle(body);
            }
        });
        Element contributors = product.getChild("contributor"); 

        product.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
                // Contributors are cleared at the start of each product, so a product keeps all
                // of its own contributors and none of the previous product's.
                sContributorsList.clear();
            }
        });

        // Each contributor end gives the product a clone of the list so far, so A then B leave the
        // product with [A, B].
        contributors.setEndElementListener(new EndElementListener(){
            public void end() {
                sContributorsList.add(currentAuthor.copy());
                currentProduct.setContributors((ArrayList<Contributor>) sContributorsList.clone());
            }
        });

        Element author_order = contributors.getChild("b034");
        author_order.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setOrder(Integer.parseInt(body));
            }
        });

        Element author_first_name = contributors.getChild("b039");
        author_first_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setFirstName(body);
            }
        });

        Element author_last_name = contributors.getChild("b040");
        author_last_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAuthor.setLastName(body);
            }
        });

        // Publisher management
        Element publisher = product.getChild("publisher");
        // Reset the publisher list at the start of each publisher
        publisher.setStartElementListener(new StartElementListener (){
            public void start(Attributes attributes){
                sPublishersList.clear();
            }
        });

        // The start listener empties the list before each publisher, so only the last publisher is
        // kept. sPublishersList needs no reset at method start for that reason, but
        // sCurrentPublisher is not reset, so a publisher without b081 reuses an older name.
        publisher.setEndElementListener(new EndElementListener(){
            public void end() {
                sPublishersList.add(new String(sCurrentPublisher));
                currentProduct.setPublishers((ArrayList<String>) sPublishersList.clone());
            }
        });

        Element publisher_name = publisher.getChild("b081");
        publisher_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                sCurrentPublisher = body;
            }
        });

        // media file
        Element mediafile = product.getChild("mediafile");
        Element mediafile_link = mediafile.getChild("f117");
        mediafile_link.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setImage_url(body);
            }
        });


        // adobeIdNeeded
        Element adobeIdNeeded = product.getChild("adobeidneeded");
        // Case-insensitive, so "True" sets the flag; this parser does not read
        // alreadyboughtbyuser.
        adobeIdNeeded.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                if (body.compareToIgnoreCase("true") == 0)
                    currentProduct.setAdobeIdNeeded(true);
                else
                    currentProduct.setAdobeIdNeeded(false); 
            }
        });


        // Price
        Element price = product.getChild("price");
        Element price_value = price.getChild("j151");
        price_value.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPrice(body);
            }
        });

        Element currency = price.getChild("j152");
        currency.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setDevise(body);
            }
        });

        // Format of the book
        Element description = product.getChild("descriptivedetail");
        // The format b333 is read under descriptivedetail, as in the other book parsers.
        Element desc_value = description.getChild("b333");
        desc_value.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setFormat(body);
            }
        });

        // Subject
        Element subjet = product.getChild("subject");
        Element position_theme = subjet.getChild("b067");

        // The subject fields work as in the themed list parser, and a product without subject
        // keeps the previous product's values.
        position_theme.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setClassementTheme(body);
            }
        });

        Element theme_identifier = subjet.getChild("b069");
        theme_identifier.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setTheme_identifier(body);
            }
        });

        Element theme_name = subjet.getChild("b070");
        theme_name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setTheme_name(body);
            }
        });

        // Publishing date
        Element publishing_date = product.getChild("publishingdate");
        Element role_date = publishing_date.getChild("x448");
        role_date.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPublishingDateRole(body);
            }
        });

        Element date_year = publishing_date.getChild("publishingyear");
        date_year.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPublishingYear(body);
            }
        });

        Element date_month = publishing_date.getChild("publishingmonth");
        date_month.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPublishingMonth(body);
            }
        });

        Element date_day = publishing_date.getChild("publishingday");
        date_day.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPublishingDay(body);
            }
        });

        Element date_date = publishing_date.getChild("b306");
        date_date.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPublishingDate(body);
            }
        });

        // All date parts stay text; an incomplete date only leaves some fields unset or carried
        // from the previous product.
        Element date_format = publishing_date.getChild("j260");
        date_format.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPublishingDateFormat(body);
            }
        });

        // Publishing date
        Element pubDate = product.getChild("pubdate");
        pubDate.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentProduct.setPubDate(body);
            }
        });

        // Parse the inout stream
        try {
            // Any failure, a timeout included, is rethrown, and the partial list is discarded.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Assign the reference
        listOfBooks.setBooks(products);

        return listOfBooks;
    }
    //---------getUrlImageAds-------/
    public static AdsElement getUrlImageAds(InputStream response)
    {
        // Reads one ad whose fields are direct children of result. It registers code and Code
        // itself instead of calling getErrorCodeParser, so an error element is not captured.
        final AdsElement currentAdsElement = new AdsElement();
        // get our root element
        RootElement root = new RootElement("result");

        Element errorCode = root.getChild("code");
        errorCode.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAdsElement.setCode(body);
            }
        });
        // Some responses use the element name with a capital first letter
        Element code = root.getChild("Code");
        // Either spelling of the code fills the same field; whichever closes later wins.
        code.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAdsElement.setCode(body);
            }
        });

        // type, image_url and value are read as plain text with no validation.
        Element type_ = root.getChild("type");
        type_.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAdsElement.setType(body);
            }
        });

        Element url = root.getChild("image_url");
        url.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAdsElement.setImageUrl(body);
            }
        });

        Element value_id = root.getChild("value");
        value_id.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAdsElement.setValue(body);
            }
        });

        try {
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The filled object is returned as a copy; the local one is dropped after the call.
        return currentAdsElement.copy();
    }
    //---------getAdsLargeScreen-------/
    public static ListAdsElements getAdsLargeScreen(InputStream response) 
    {
        // get our root element
        RootElement root = new RootElement("result");

        // create a reference to retrieve the content
        final AdsElement currentAdsElement = new AdsElement();    

        // create a reference to retrieve the content
        final ListAdsElements listOfPublicity = new ListAdsElements();

        // create a reference to retrieve the content
        final ArrayList<AdsElement> publicityArray = new ArrayList<AdsElement>();

        // Capture the information about the errors if necessary
        XMLParser.getErrorCodeParser(root, listOfPublicity);

        // The variable is reassigned from the list element to list/pub; list itself gets no
        // listener and serves only as a path step.
        Element publicity = root.getChild("list");
        publicity = publicity.getChild("pub");

        // Each pub end stores a copy of the reused ad. If ad 1 has a type and ad 2 has none, ad
        // 2's copy shows ad 1's type.
        publicity.setEndElementListener(new EndElementListener(){
            public void end() {
                // Add the ad to the list
                publicityArray.add(currentAdsElement.copy());
            }
        });

        // Image URL, type and value are children of each pub element, not of result.
        Element url = publicity.getChild("image_url");
        url.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAdsElement.setImageUrl(body);
            }
        });

        Element type_ = publicity.getChild("type");
        type_.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAdsElement.setType(body);
            }
        });

        Element value_id = publicity.getChild("value");
        value_id.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentAdsElement.setValue(body);
            }
        });

        try {
            // Every failure is rethrown; ads already parsed are not returned.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Assing the result
        listOfPublicity.setAds(publicityArray);

        return listOfPublicity;
    }
    //---------getUrlAcsm-------/
    public static DownloadACSM getUrlAcsm(InputStream response)
    {
        // create a reference to retrieve the content
        final DownloadACSM currentDownloadACSM = new DownloadACSM();    

        // get our root element
        RootElement root = new RootElement("result");

        // Then the link
        Element link = root.getChild("link");
        // Reads path, sale_type and type from result/link. No code or error capture is registered,
        // so a status in the response is ignored.
        Element path = link.getChild("path");
        path.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentDownloadACSM.setPathAcsm(body);
            }
        });

        Element sale_type = link.getChild("sale_type");
        sale_type.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentDownloadACSM.setSaleType(body);
            }
        });

        Element _type = link.getChild("type");
        _type.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentDownloadACSM.setType(body);
            }
        });

        // Parse the inout stream
        try {
            // Every failure is rethrown unchecked.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return currentDownloadACSM;
    }
    //---------DownloadLink-------/
    public static BookDownloadResponse DownloadLinkparser(InputStream response)
    {
        // Reads the download path, Adobe ID flag, copy id and Adobe login from result/link, plus
        // code and error.
        final BookDownloadResponse downloadResponse = new BookDownloadResponse();

        // get our root element
        RootElement root = new RootElement("result");
        // Capture the information about the errors if necessary
        getErrorCodeParser (root, downloadResponse);
        Element link  = root.getChild("link");
        Element path = link.getChild("path");
        path.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                downloadResponse.setUrlString(body);
            }
        });
        Element adobeIdNeeded  = link.getChild("adobeidneeded");
        adobeIdNeeded.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                // Case-insensitive: "TRUE" sets the flag, while empty or other text clears it.
                if (body.compareToIgnoreCase("true") == 0)
                    downloadResponse.setAdobeIdNeeded(true);
                else
                    downloadResponse.setAdobeIdNeeded(false); 
            }
        });
        // The copy id is kept as text.
        Element copyId  = link.getChild("copyid");
        copyId.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                downloadResponse.setCopyId(body);
            }
        });
        // The chained getChild calls match only result/link/adobeid/login; a login placed
        // elsewhere is ignored.
        Element name = link.getChild("adobeid").getChild("login");
        name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                downloadResponse.setAdobeId(body);
            }
        });
        try {
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return downloadResponse;
    }
    //---------PaymentAuthorization-------/
    public static PaymentAuthorization PaymentAuthorizationParser(InputStream response)
    {
        // Reads the four authorization fields from result/authorization, plus code and error.
        final PaymentAuthorization currentPaymentAuthorization = new PaymentAuthorization();
        // get our root element
        RootElement root = new RootElement("result");
        // Capture the information about the errors if necessary
        getErrorCodeParser (root, currentPaymentAuthorization);

        Element authorization = root.getChild("authorization");

        // These names are upper case, and SAX matching is case sensitive, so a lower-case
        // coderesponse would not be captured.
        Element corresponse = authorization.getChild("CODERESPONSE");
        corresponse.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentPaymentAuthorization.setCodeResponse(body);
            }
        });
        // Transaction number, call number and reference are each stored as text without parsing.
        Element numTrans  = authorization.getChild("NUMTRANS");
        numTrans.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentPaymentAuthorization.setNumTrans(body);
            }
        });
        Element numAppel  = authorization.getChild("NUMAPPEL");
        numAppel.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentPaymentAuthorization.setNumAppel(body);
            }
        });
        Element reference  = authorization.getChild("REFERENCE");
        reference.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentPaymentAuthorization.setReference(body);
            }
        });
        try {
            // Any failure is rethrown, so a half-filled authorization never reaches the caller.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return currentPaymentAuthorization;
    }
    //---------ACSMContent-------/
    public static ACSMContent ACSMFileParser(InputStream response)
    {
        // create the data object
        final ACSMContent currentACSMContent = new ACSMContent();
        // get our root element
        RootElement fulfillment = new RootElement("fulfillmentToken fulfillmentType=\"buy\" xmlns=\"http://ns.adobe.com/adept\"");
        // sub nodes and EndTextElementListener implementations
        Element src = fulfillment.getChild("resourceItemInfo").getChild("src");

        // Only the src text under resourceItemInfo is captured; the rest of the document is walked
        // but ignored.
        src.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentACSMContent.setSrc(body);
            }
        });

        // Parse the xml in the input stream
        try {
            // With no separate SocketException branch, that error falls into the general catch and
            // is wrapped like any other failure.
            Xml.parse(response, Xml.Encoding.UTF_8, fulfillment.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return currentACSMContent;

    }
    //---------getSubscriberInformations-------/
    public static SubscriberResponse getSubscriberInformationsOrSaveParser(InputStream response)
    {
        // Create reference for the return result
        final SubscriberResponse subscriberResponse = new SubscriberResponse();
        // get our root element
        RootElement root = new RootElement("result");
        // Capture the information about the errors if necessary
        getErrorCodeParser (root, subscriberResponse);
        // Reads the card number, validity and owner from result/subscriber into a
        // SubscriberResponse, along with code and error.
        Element subscriber  = root.getChild("subscriber");
        Element partialcardnumber = subscriber.getChild("partialcardnumber");

        // The partial card number is stored as received.
        partialcardnumber.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                subscriberResponse.setPartialCardNumber(body);
            }
        });
        Element dateval = subscriber.getChild("dateval");
        dateval.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                subscriberResponse.setDateVal(body);
            }
        });
        Element owner = subscriber.getChild("owner");
        owner.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                subscriberResponse.setOwner(body);
            }
        });
        // Parse the xml in the input stream
        try {
            // Any failure is rethrown instead of returning partly filled fields.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return subscriberResponse;
    }
    //---------getListOfCatalogs-------/
    public static StoreListResponse getListOfCatalogsParser(InputStream response)
    {
        // get our root element
        RootElement root = new RootElement("result");
        // create a reference to retrieve the content
        final StoreListResponse r = new StoreListResponse();
        // create the data object
        final StoreResponse currentStoreResponse = new StoreResponse ();    
        // create a reference to retrieve the content
        final ArrayList<StoreResponse> catalogs = new ArrayList<StoreResponse> ();
        // Capture the information about the errors if necessary
        XMLParser.getErrorCodeParser(root, r);
        // Store entries are direct children of result, with no list wrapper. Each store end adds a
        // copy of the reused StoreResponse, so a store without a value keeps the previous store's
        // value.
        Element store = root.getChild("store");
        store.setEndElementListener(new EndElementListener(){
            public void end() {
                catalogs.add(currentStoreResponse.copy());
            }
        });
        // Name and value are read as text from inside each store element.
        Element name = store.getChild("name");
        name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentStoreResponse.setName(body);
            }
        });

        Element value = store.getChild("value");
        value.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                currentStoreResponse.setValue(body);
            }
        });

        try {
            // Any failure discards the collected catalogs and is rethrown.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Assing the result
        r.setCatalogs(catalogs);

        return r;
    }
    //---------getListOfAdobeId-------/
    public static AdobeIdListResponse getListOfAdobeIdParser(InputStream response)
    {


        // get our root element
        RootElement root = new RootElement("result");

        // create a reference to retrieve the content
        final AdobeIdListResponse r = new AdobeIdListResponse();

        // Capture the information about the errors if necessary
        XMLParser.getErrorCodeParser(root, r);

        // Each login under a result/adobeid element calls addAdobeId once, in document order, so
        // several adobeid elements give several calls.
        Element adobeid = root.getChild("adobeid");
        Element name = adobeid.getChild("login");
        name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                r.addAdobeId(body);
            }
        });

        // Parse the inout stream
        try {
            // Any failure is rethrown; logins already read are not returned.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return r;
    }

    //---------getAdobeId-------/
    public static AdobeIdResponse getAdobeIdParser(InputStream response)
    {
        // get our root element
        RootElement root = new RootElement("result");

        // create a reference to retrieve the content
        final AdobeIdResponse r = new AdobeIdResponse();

        // Capture the information about the errors if necessary
        XMLParser.getErrorCodeParser(root, r);

        // Unlike the list parser, setAdobeId keeps one value, so with several adobeid elements the
        // last login and the last pass win, and they may come from different elements.
        Element adobeid = root.getChild("adobeid");
        Element name = adobeid.getChild("login");
        name.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                r.setAdobeId(body);
            }
        });

        // pass is read from the same adobeid element as login and stored as received.
        Element password  = adobeid.getChild("pass");
        password.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                r.setPassword(body);
            }
        });

        // Parse the inout stream
        try {
            // Any failure is rethrown unchecked.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return r;
    }

    //---------urlResponseParser---------------//
    public static UrlResponse urlResponseParser(InputStream response)
    {       
        // get our root element
        RootElement root = new RootElement("result");

        // create a reference to retrieve the content
        final UrlResponse r = new UrlResponse();

        // Capture the information about the errors if necessary
        XMLParser.getErrorCodeParser(root, r);

        // Parse the inout stream
        try {
            // Only code, Code and error are captured. Every other element in the response is
            // walked without effect, which suits replies where the status is the only content
            // needed.
            Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (SocketTimeoutException e) {
            throw new RuntimeException(e);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return r;
    }
} // End class
