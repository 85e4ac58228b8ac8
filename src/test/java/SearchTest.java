/*
 * Drives the Search applet outside a browser by building JDK dynamic proxies for AppletStub and
 * AppletContext. These proxies read parameters from the shared params map, report a chosen
 * document base and record each showDocument call in shown. Each test builds an applet with
 * applet(), then presses its components through action() or keyDown(). It then polls the button
 * label until the background crawl ends, and checks the label, list, urls and thread fields,
 * mostly against the static pages in the test resources under /site/.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Event;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * Plays the host's part for the applet: parameters, a document base and a recorded showDocument,
 * then drives it through its AWT event methods. Needs a display (Xvfb).
 */
public class SearchTest {

    /**
     * Classpath directory holding the test pages. The trailing slash keeps relative links
     * resolving inside it, and search() strips this prefix from each hit.
     */
    static final URL SITE = SearchTest.class.getResource("/site/");

    /**
     * Both proxies of every applet read this one map, so clearing it also changes what an earlier
     * applet in the same test would now get from getParameter.
     */
    final Map<String, String> params = new HashMap<>();
    /**
     * One entry per showDocument call, as URL and target joined by a space. JUnit 4 makes a fresh
     * instance for each test method, so this starts empty in every test.
     */
    final List<String> shown = new ArrayList<>();

    /**
     * Takes names and values in alternating order, so ("maxhits", "5") puts maxhits=5. An odd
     * count fails on namesAndValues[i + 1].
     */
    Search applet(URL documentBase, String... namesAndValues)
    {
        params.clear();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        AppletContext context = (AppletContext)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {AppletContext.class}, (proxy, method, args) -> {
                // Only showDocument is recorded, read as the two-argument form with a target.
                // Every other context call returns null.
                if (method.getName().equals("showDocument")) {
                    shown.add(args[0] + " " + args[1]);
                }
                return null;
            });
        AppletStub stub = (AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {AppletStub.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    // Absent names yield null, which is what lets init fall back to its defaults.
                    case "getParameter":     return params.get(args[0]);
                    case "getDocumentBase":
                    case "getCodeBase":      return documentBase;
                    case "getAppletContext": return context;
                    case "isActive":         return true;
                    default:                 return null;
                }
            });
        // The stub must be set before init, because init reads every parameter through it.
        Search search = new Search();
        search.setStub(stub);
        search.init();
        return search;
    }

    void press(Search search, Object target)
    {
        // A plain ACTION_EVENT aimed at the component, the way AWT 1.0 reports a button, list or
        // checkbox action.
        search.action(new Event(target, Event.ACTION_EVENT, null), null);
    }

    void awaitIdle(Search search) throws InterruptedException
    {
        // Ten-second deadline, polled every 10 ms. The loop ends as soon as the label is back to
        // buttontext1, so it returns at once if no crawl ever started.
        long end = System.currentTimeMillis() + 10000;
        while (!search.button1.getLabel().equals(search.buttontext1)) {
            assertTrue("the crawl did not end", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Runs a search with the button and returns the hits' URLs, relative to the test site. */
    List<String> search(Search search, String keys) throws InterruptedException
    {
        search.textField1.setText(keys);
        press(search, search.button1);
        awaitIdle(search);
        List<String> hits = new ArrayList<>();
        // Hits outside SITE keep their absolute form, because only the SITE prefix is removed.
        for (Object url : search.urls) {
            hits.add(url.toString().replace(SITE.toString(), ""));
        }
        return hits;
    }

    @Test
    public void initAppliesParametersAndFallsBackToDefaults()
    {
        Search search = applet(SITE, "labeltext", "Find it", "labelbg", "FF0000", "maxhits", "5",
                               "nofollow", "TRUE", "buttontext1", "Go", "buttontext2", "Halt");
        // The label text is expected with one leading space added.
        assertEquals(" Find it", search.label1.getText());
        assertEquals(Color.RED, search.label1.getBackground());
        assertEquals(5, search.maxhits);
        // "TRUE" counts as true, so case is ignored.
        assertTrue(search.nofollow);
        assertEquals("Go", search.button1.getLabel());

        // Here "many" is not a number, and the two button texts differ only in case. The
        // expectations below put maxhits, both button texts and the label back at their defaults.
        search = applet(SITE, "labelbg", "navy", "maxhits", "many", "buttontext1", "Go", "buttontext2", "go");
        assertEquals(" Site Search Applet", search.label1.getText());
        // The colour name navy maps to 0x000080.
        assertEquals(new Color(0x000080), search.label1.getBackground());
        assertEquals(30, search.maxhits);
        assertFalse(search.nofollow);
        assertEquals("Search", search.button1.getLabel());
        assertEquals("Stop", search.buttontext2);
    }

    @Test
    public void orSearchCrawlsDepthFirstAndListsTitlesOrUrls() throws Exception
    {
        Search search = applet(SITE);
        search.textField1.setText("whiskers, apple");
        // Enter in the text field starts a search just like the button does.
        search.keyDown(new Event(search.textField1, Event.KEY_PRESS, null), Event.ENTER);
        awaitIdle(search);
        // A hit with no page title is listed by its URL, while news.html appears by its title.
        assertEquals(SITE + "cats.html?x=1#top", search.list1.getItem(1));
        assertEquals("News", search.list1.getItem(2));
        assertEquals(Arrays.asList(SITE + "dessert.html", SITE + "cats.html?x=1#top", SITE + "news.html?id=1"), search.urls);
        assertEquals(search.completedtext, search.label1.getText());

        // Reusing the applet must clear the earlier hits from both urls and the list.
        assertEquals(Collections.emptyList(), search(search, "zebra"));
        assertEquals(0, search.list1.getItemCount());
        assertEquals(search.notfoundtext, search.label1.getText());
    }

    @Test
    public void aPageLinkedWithAQueryOrAFragmentIsCrawledOnce() throws Exception
    {
        // cats.html is reached under more than one query or fragment, yet it is expected once.
        assertEquals(Arrays.asList("cats.html?x=1#top"), search(applet(SITE), "whiskers"));
    }

    @Test
    public void checkboxesSelectOneCriteria() throws Exception
    {
        Search search = applet(SITE);
        // AWT changes a checkbox's state before it fires the action, so setState comes first here
        // too.
        search.checkbox2.setState(true);
        press(search, search.checkbox2);
        assertFalse(search.checkbox1.getState());
        assertEquals(Arrays.asList("cats.html?x=1#top"), search(search, "whiskers apple"));

        search.checkbox3.setState(true);
        press(search, search.checkbox3);
        assertFalse(search.checkbox2.getState());
        // Under checkbox3 the comma-separated "apple tart" matches, but the reversed "tart apple"
        // below does not.
        assertEquals(Arrays.asList("dessert.html", "news.html?id=1"), search(search, "apple tart, harvest"));
        assertEquals(Collections.emptyList(), search(search, "tart apple"));

        search.checkbox1.setState(true);
        press(search, search.checkbox1);
        assertFalse(search.checkbox3.getState());
        // Under checkbox1 either word is enough, so all three pages match again.
        assertEquals(Arrays.asList("dessert.html", "cats.html?x=1#top", "news.html?id=1"), search(search, "tart apple"));
    }

    @Test
    public void stopButtonHostStopAndMaxhitsEndTheCrawl() throws Exception
    {
        Semaphore entered = new Semaphore(0);
        Semaphore gate = new Semaphore(0);
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = "<title>Start</title> apple <a href=\"slow.html\">";
            if (exchange.getRequestURI().getPath().equals("/slow.html")) {
                // Signals that the crawl is inside the fetch of slow.html. The gate then holds
                // that response for up to 10 s, so the stop happens while the fetch is still
                // pending.
                entered.release();
                try {
                    gate.tryAcquire(10, TimeUnit.SECONDS);
                }
                catch (InterruptedException e) {
                }
                body = "apple";
            }
            // The body is ASCII, so its char count equals the byte count sent.
            exchange.sendResponseHeaders(200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        try {
            Search search = applet(new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress()
                                           + ":" + server.getAddress().getPort() + "/"));
            search.textField1.setText("apple");
            press(search, search.button1);
            assertEquals("Stop", search.button1.getLabel());
            assertTrue(entered.tryAcquire(10, TimeUnit.SECONDS));
            // Kept so the stopped crawl can still be joined after the applet has moved on.
            Thread crawl = search.thread;
            // The stop must show at once, before the held fetch returns.
            press(search, search.button1);
            assertEquals("Search", search.button1.getLabel());
            assertEquals(search.completedtext, search.label1.getText());
            // Releasing the gate lets the pending fetch finish. The crawl must then exit without
            // adding slow.html, so only the start page remains.
            gate.release();
            crawl.join(10000);
            assertFalse(crawl.isAlive());
            assertEquals(1, search.urls.size());

            press(search, search.button1);
            assertTrue(entered.tryAcquire(10, TimeUnit.SECONDS));
            crawl = search.thread;
            // Same check, but this time the host's stop() ends the crawl.
            search.stop();
            gate.release();
            crawl.join(10000);
            assertFalse(crawl.isAlive());
            assertEquals(1, search.urls.size());
        }
        finally {
            server.stop(0);
        }

        Search search = applet(SITE, "maxhits", "2");
        // With maxhits 2, only the first two of the three matching pages are kept.
        assertEquals(Arrays.asList("dessert.html", "cats.html?x=1#top"), search(search, "whiskers apple"));
        assertEquals(search.completedtext, search.label1.getText());
    }

    @Test
    public void listActionOpensTheChosenHitInTargetname() throws Exception
    {
        Search search = applet(SITE, "targetname", "results");
        search(search, "whiskers apple");
        // With nothing selected, no document is opened.
        press(search, search.list1);
        assertEquals(Collections.emptyList(), shown);
        search.list1.select(1);
        press(search, search.list1);
        assertEquals(Arrays.asList(SITE + "cats.html?x=1#top results"), shown);
    }

    @Test
    public void crawlOptionsChooseWhichLinksAreFollowed() throws Exception
    {
        // With nofollow, cats.html is no longer among the hits.
        assertEquals(Arrays.asList("dessert.html", "news.html?id=1"), search(applet(SITE, "nofollow", "true"), "whiskers apple"));
        assertEquals(Arrays.asList("sub/start.html", "dessert.html", "cats.html?x=1#top"),
                     search(applet(SITE, "firstpage", "sub/start.html"), "apple"));
        // With forwardonly, only the start page is expected, because dessert.html and cats.html
        // lie above sub/.
        assertEquals(Arrays.asList("sub/start.html"), search(applet(SITE, "firstpage", "sub/start.html", "forwardonly", "true"), "apple"));
        assertEquals(Collections.emptyList(), search(applet(SITE), "ledger"));
        // The PDF is searched only when pdf is set.
        assertEquals(Arrays.asList("doc.pdf"), search(applet(SITE, "pdf", "true"), "ledger"));

        Search search = applet(SITE);
        assertEquals(Arrays.asList("index.html"), search(search, "banana"));
        // index.html is listed by its title.
        assertEquals("Frame", search.list1.getItem(0));
    }

    @Test
    public void textOptionsChangeWhatIsMatchedAndListed() throws Exception
    {
        Search search = applet(SITE, "linksonly", "true", "excludefirst", "true");
        // With these options, dessert.html alone matches "fruit tart", and it is listed by its URL
        // rather than a title.
        assertEquals(Arrays.asList("dessert.html"), search(search, "fruit tart"));
        assertEquals(SITE + "dessert.html", search.list1.getItem(0));

        assertEquals(Collections.emptyList(), search(applet(SITE), "crust"));
        // "crust" is matched only when HTML parsing is off.
        assertEquals(Arrays.asList("dessert.html"), search(applet(SITE, "parsehtml", "false"), "crust"));
        assertEquals(Arrays.asList("index.html"), search(applet(SITE), "orchard"));
        // "orchard" is found in index.html only while meta text is searched.
        assertEquals(Collections.emptyList(), search(applet(SITE, "searchmeta", "false"), "orchard"));

        search = applet(SITE);
        search(search, "tart");
        // Numeric character entities in the title are decoded into their characters.
        assertEquals("Crème brûlée Û", search.list1.getItem(0));
        search = applet(SITE, "translateentitys", "false");
        search(search, "tart");
        assertEquals("Cr&#232;me br&#251;l&#233;e &#219;", search.list1.getItem(0));
        search = applet(SITE, "truncate", "2");
        search(search, "harvest");
        // "News" cut to 2 characters, then "..." appended.
        assertEquals("Ne...", search.list1.getItem(0));
    }

    @Test
    public void blankKeysDoNothing() throws Exception
    {
        Search search = applet(SITE);
        // Whitespace-only keys must start no crawl, change no label and add no hits.
        search.textField1.setText("  ");
        press(search, search.button1);
        assertEquals("Search", search.button1.getLabel());
        assertNull(search.thread);
        assertEquals(0, search.list1.getItemCount());
    }
}
