/*
 * Searches the pages of one web site for words typed by the user. `init` reads every setting from
 * applet parameters, builds the AWT controls at fixed pixel positions and resolves the first page
 * against the hosting document. The Search button or Enter starts a worker thread in `run`.
 * `Search` then reads each page, collects its `href`/`src` links, strips entities and tags, and
 * tests the text against the keys with the or/and/phrases criterion chosen by the checkboxes,
 * walking the links depth first. Hits go into the list and, at the same index, into `urls`, so a
 * double click can open the matching page. `allUrls`, `paired`, `urls` and `hits` are shared by
 * the whole crawl and are cleared by `resetAll` before each new search.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Search extends java.applet.Applet implements Runnable {

/**
 * Licence text written to the console at the end of `init`.
 */
private final  String licensedto               =  "John Doe\n"+
					   "jdoe@mail.example";
private final  String licenstype               =  "Site License";
private final  String licensnumber             =  "XXXXXX-XXXX";

private final  String nagscreen                =  "";
private final  String filter                   =  "";

/**
 * Defaults for every applet parameter, kept as strings. `getIntParameter` parses them with radix
 * 10 or 16, and the boolean ones count as true only when equal to "true" in any case.
 */
private final  String def_firstpage            =  "index.html";
private final  String def_targetname           =  "_top";
/**
 * A search stops once this many hits have been reported.
 */
private final  String def_maxhits              =  "30";
/**
 * Colours are hex RGB strings parsed with radix 16 into the int that `java.awt.Color` takes.
 */
private final  String def_labelfg              =  "FFFFFF";
private final  String def_labelbg              =  "000080";
private final  String def_appletbg             =  "008080";
private final  String def_textfieldbg          =  "00A880";
private final  String def_textfieldfg          =  "000000";
private final  String def_checkboxbg           =  "008080";
private final  String def_checkboxfg           =  "000000";
private final  String def_buttonbg             =  "CCCCCC";
private final  String def_buttonfg             =  "0000FF";
private final  String def_listbg               =  "CCCCCC";
private final  String def_listfg               =  "0000FF";
private final  String def_nofollow             =  "false";
private final  String def_linksonly            =  "false";
private final  String def_forwardonly          =  "false";
private final  String def_parsehtml            =  "true";
private final  String def_searchmeta           =  "true";
private final  String def_pdf                  =  "false";
private final  String def_translateentitys     =  "true";
private final  String def_excludefirst         =  "false";
/**
 * Titles longer than this many characters are cut and get "..." appended.
 */
private final  String def_truncate             =  "50";
private final  String def_labelfont            =  "Dialog";
private final  String def_appletfont           =  "Dialog";
private final  String def_textfieldfont        =  "Dialog";
private final  String def_listfont             =  "Dialog";
private final  String def_labelfontsize        =  "11";
private final  String def_appletfontsize       =  "10";
private final  String def_textfieldfontsize    =  "12";
private final  String def_listfontsize         =  "12";
/**
 * Used directly as the Font style int, where 0 is `Font.PLAIN` and 1 is `Font.BOLD`.
 */
private final  String def_textfieldbold        =  "0";
private final  String def_listbold             =  "0";
private final  String def_startcriteria        =  "or";
private final  String def_checkboxtext1        =  "Criteria ";
private final  String def_checkboxtext2        =  "Or";
private final  String def_checkboxtext3        =  "And";
private final  String def_checkboxtext4        =  "Phrases";
private final  String def_buttontext1          =  "Search";
private final  String def_buttontext2          =  "Stop";
private final  String def_completedtext        =  "Search completed, double click on a link";
private final  String def_notfoundtext         =  "No hits found";
private final  String def_parsingtext          =  "Parsing links: ";
private final  String def_readingtext          =  "Reading file: ";
private final  String def_searchingtext        =  "Searching in: ";
private final  String def_labeltext            =  " Site Search Applet";
/**
 * Pixel boxes for the null layout set in `init`. The chbox1 box positions the "Criteria" caption
 * label, and chbox2 to chbox4 position the three checkboxes.
 */
private final  String def_labelx               =  "0";
private final  String def_labely               =  "0";
private final  String def_labelwidth           =  "360";
private final  String def_labelheight          =  "24";
private final  String def_chbox1x              =  "6";
private final  String def_chbox1y              =  "30";
private final  String def_chbox1width          =  "40";
private final  String def_chbox1height         =  "11";
private final  String def_chbox2x              =  "55";
private final  String def_chbox2y              =  "30";
private final  String def_chbox2width          =  "54";
private final  String def_chbox2height         =  "11";
private final  String def_chbox3x              =  "110";
private final  String def_chbox3y              =  "30";
private final  String def_chbox3width          =  "56";
private final  String def_chbox3height         =  "11";
private final  String def_chbox4x              =  "168";
private final  String def_chbox4y              =  "30";
private final  String def_chbox4width          =  "65";
private final  String def_chbox4height         =  "11";
private final  String def_txtfieldx            =  "6";
private final  String def_txtfieldy            =  "50";
private final  String def_txtfieldwidth        =  "251";
private final  String def_txtfieldheight       =  "28";
private final  String def_buttonx              =  "265";
private final  String def_buttony              =  "52";
private final  String def_buttonwidth          =  "48";
private final  String def_buttonheight         =  "25";
private final  String def_listx                =  "6";
private final  String def_listy                =  "84";
private final  String def_listwidth            =  "307";
private final  String def_listheight           =  "77";


// triplets: replacement character, named entity, numeric entity
private final  String [] htmlEntitys    =
{
	" "     , "nbsp;"     , ""      , "Â"   , "Acirc;"    , "#194;"   ,
	"Ã"     , "Atilde;"   , "#195;" , "Ä"   , "Auml;"     , "#196;"   ,
	"Å"     , "Aring;"    , "#197;" , "È"   , "Egrave;"   , "#200;"   ,
	"É"     , "Eacute;"   , "#201;" , "Ê"   , "Ecirc;"    , "#202;"   ,
	"Ë"     , "Euml;"     , "#203;" , "Ì"   , "Igrave;"   , "#204;"   ,
	"Í"     , "Iacute;"   , "#205;" , "Î"   , "Icirc;"    , "#206;"   ,
	"Ï"     , "Iuml;"     , "#207;" , "Ò"   , "Ograve;"   , "#210;"   ,
	"Ó"     , "Oacute;"   , "#211;" , "Ô"   , "Ocirc;"    , "#212;"   ,
	"Ö"     , "Ouml;"     , "#214;" , "Ø"   , "Oslash;"   , "#216;"   ,
	"Ù"     , "Ugrave;"   , "#217;" , "Ú"   , "Uacute;"   , "#218;"   ,
	"Û"     , "Ucirc;"    , "#219;" , "Ü"   , "Uuml;"     , "#220;"   ,
	"Ý"     , "Yacute;"   , "#221;" , "à"   , "agrave;"   , "#224;"   ,
	"á"     , "aacute;"   , "#225;" , "â"   , "acirc;"    , "#226;"   ,
	"ã"     , "atilde;"   , "#227;" , "ä"   , "auml;"     , "#228;"   ,
	"å"     , "aring;"    , "#229;" , "è"   , "egrave;"   , "#232;"   ,
	"é"     , "eacute;"   , "#233;" , "ê"   , "ecirc;"    , "#234;"   ,
	"ë"     , "euml;"     , "#235;" , "ì"   , "igrave;"   , "#236;"   ,
	"í"     , "iacute;"   , "#237;" , "î"   , "icirc;"    , "#238;"   ,
	"ï"     , "iuml;"     , "#239;" , "ò"   , "ograve;"   , "#242;"   ,
	"ó"     , "oacute;"   , "#243;" , "ô"   , "ocirc;"    , "#244;"   ,
	"õ"     , "otilde;"   , "#245;" , "ö"   , "ouml;"     , "#246;"   ,
	"ø"     , "oslash;"   , "#248;" , "ù"   , "ugrave;"   , "#249;"   ,
	"ú"     , "uacute;"   , "#250;" , "û"   , "ucirc;"    , "#251;"   ,
	"ü"     , "uuml;"     , "#252;" , "ý"   , "yacute;"   , "#253;"   ,
	"ÿ"     , "yuml;"     , "#255;" , "&"   , "amp;"      , ""

};

/**
 * Number of hits reported in the current search. `resetAll` sets it to zero, `report` compares it
 * with `maxhits`, and `stopThread` uses it to pick the final message.
 */
int             hits;
int             maxhits;
int             labelfg;
int             labelbg;
int             appletbg;
int             labelfontsize;
int             textfieldbg;
int             checkboxbg;
int             appletfontsize;
int             checkboxfg;
int             buttonbg;
int             buttonfg;
int             listbg;
int             listfg;
int             textfieldfg;
int             truncate;
int             labelx;
int             labely;
int             labelwidth;
int             labelheight;
int             chbox1x;
int             chbox1y;
int             chbox1width;
int             chbox1height;
int             chbox2x;
int             chbox2y;
int             chbox2width;
int             chbox2height;
int             chbox3x;
int             chbox3y;
int             chbox3width;
int             chbox3height;
int             chbox4x;
int             chbox4y;
int             chbox4width;
int             chbox4height;
int             txtfieldx;
int             txtfieldy;
int             txtfieldwidth;
int             txtfieldheight;
int             buttonx;
int             buttony;
int             buttonwidth;
int             buttonheight;
int             listx;
int             listy;
int             listwidth;
int             listheight;
int             textfieldfontsize;
int             listfontsize;
int             textfieldbold;
int             listbold;

/**
 * Name of the first page, resolved against the hosting document in `init`.
 */
String          indexpage;
/**
 * Frame or window name passed to `showDocument` when a hit is opened.
 */
String          targetName;
String          labeltext;
String          checkboxtext1;
String          checkboxtext2;
String          checkboxtext3;
String          checkboxtext4;
String          readingtext;
String          buttontext1;
String          buttontext2;
String          completedtext;
String          labelfont;
String          parsingtext;
String          searchingtext;
String          appletfont;
String          notfoundtext;
/**
 * Current match mode, either "or", "and" or "phrases". It is changed only by the checkboxes in
 * `action` and read once per search in `run`.
 */
String          criteria                =   "or";
/**
 * Directory prefix of `firsturl`, ending in '/'. `checkURL` uses it when `forwardonly` is set.
 */
String          baseurl;
String          textfieldfont;
String          listfont;

/**
 * When true, only the links of the first page are followed.
 */
boolean         nofollow                =   false;
/**
 * When true, no title is taken, so hits are listed by their URL.
 */
boolean         linksonly               =   false;
/**
 * When true, only URLs that start with `baseurl` are followed.
 */
boolean         forwardonly             =   false;
boolean         parsehtml               =   true;
/**
 * When true, `removeHTML` keeps meta tags whole, so their attribute text is searched too.
 */
boolean         searchmeta              =   true;
boolean         translateentitys        =   true;
boolean         pdf                     =   false;
/**
 * When true, the first page is never listed as a hit.
 */
boolean         excludefirst            =   false;

URL             firsturl;
Thread          thread;
/**
 * Every URL accepted so far, plus its form cut at '#' or '?', so each page is read at most once
 * per search.
 */
Vector          allUrls;
/**
 * Runs parallel to `list1`: element i is the URL opened when list row i is chosen.
 */
Vector          urls;
/**
 * Maps a URL found in a `src` attribute to the page that contained it, so a hit in that file is
 * reported under the containing page.
 */
Hashtable       paired;
/**
 * Entity name, with its ';', mapped to its replacement text. It exists only when
 * `translateentitys` is set.
 */
Hashtable       entitys;
/**
 * Title bar that also serves as the status line through `labelMsg`.
 */
Label           label1;
Label           label2;
Checkbox        checkbox1;
Checkbox        checkbox2;
Checkbox        checkbox3;
TextField       textField1;
Button          button1;
List            list1;
Panel           panel;

    /**
     * Called when the applet stops; ends any running crawl. Unlike `stopThread`, it leaves the
     * button label and the status message as they are.
     */
    public void stop()
    {
        if (thread != null)  {
            try {
                thread.stop();
            }
            catch(Exception e) {
            }
            thread = null;
        }
    }

    public void destroy()
    {
        thread = null;
    }

    /**
     * Left empty, so the default update, which clears the area before painting, never runs.
     */
    public void update(Graphics g)
    {
    }

    public void init()
    {
        // Must come first, because everything below reads the parameter fields.
        getAllParameters();
        try {
            // Relative to the hosting page. If this fails, firsturl stays null and a search finds
            // nothing.
            firsturl = new URL(getDocumentBase(), indexpage);
            baseurl = getBase(firsturl.toString());
        }
        catch(Exception e) {
        }
        // Created once here and only emptied afterwards by `resetAll`, so searches reuse the same
        // objects.
        allUrls = new Vector();
        urls = new Vector();
        paired = new Hashtable();
        // Built only under the same flag that guards every call of `translateEntitys`, so that
        // method never sees a null table.
        if (translateentitys) {
            entitys = new Hashtable(htmlEntitys.length*2);
            loadEntitys(htmlEntitys, entitys);
        }
        label1      = new java.awt.Label();
        label2      = new java.awt.Label();
        checkbox1   = new java.awt.Checkbox();
        checkbox2   = new java.awt.Checkbox();
        checkbox3   = new java.awt.Checkbox();
        textField1  = new java.awt.TextField();
        button1     = new java.awt.Button();
        list1       = new java.awt.List();
        panel = new Panel();
        panel.setLayout(new BorderLayout());
        // With no layout manager, the `reshape` calls below alone decide where each component
        // sits.
        setLayout(null);
        setBackground(new java.awt.Color(appletbg));
        textField1.setBackground(new java.awt.Color(textfieldbg));
        textField1.setForeground(new java.awt.Color(textfieldfg));
        textField1.setFont(new java.awt.Font(textfieldfont, textfieldbold, textfieldfontsize));
        label1.setForeground(new java.awt.Color(labelfg));
        label1.setBackground(new java.awt.Color(labelbg));
        label1.setFont(new java.awt.Font(labelfont, java.awt.Font.BOLD, labelfontsize));
        label1.setText(" " + labeltext.trim());
        label2.setBackground(new java.awt.Color(checkboxbg));
        label2.setForeground(new java.awt.Color(checkboxfg));
        label2.setFont(new java.awt.Font(appletfont, java.awt.Font.PLAIN, appletfontsize));
        label2.setText(checkboxtext1);
        checkbox1.setBackground(new java.awt.Color(checkboxbg));
        checkbox1.setForeground(new java.awt.Color(checkboxfg));
        checkbox1.setFont(new java.awt.Font(appletfont, java.awt.Font.PLAIN, appletfontsize));
        checkbox1.setLabel(checkboxtext2);
        // Matches the initial criterion "or" held in `criteria`.
        checkbox1.setState(true);
        checkbox2.setBackground(new java.awt.Color(checkboxbg));
        checkbox2.setForeground(new java.awt.Color(checkboxfg));
        checkbox2.setFont(new java.awt.Font(appletfont, java.awt.Font.PLAIN, appletfontsize));
        checkbox2.setLabel(checkboxtext3);
        checkbox3.setBackground(new java.awt.Color(checkboxbg));
        checkbox3.setForeground(new java.awt.Color(checkboxfg));
        checkbox3.setFont(new java.awt.Font(appletfont, java.awt.Font.PLAIN , appletfontsize));
        checkbox3.setLabel(checkboxtext4);
        button1.setBackground(new java.awt.Color(buttonbg));
        button1.setForeground(new java.awt.Color(buttonfg));
        button1.setLabel(buttontext1);
        list1.setForeground(new java.awt.Color(listfg));
        list1.setBackground(new java.awt.Color(listbg));
        list1.setFont(new java.awt.Font(listfont, listbold, listfontsize));
        label1.reshape(labelx,labely,labelwidth,labelheight);
        label2.reshape(chbox1x,chbox1y,chbox1width,chbox1height);
        checkbox1.reshape(chbox2x,chbox2y,chbox2width,chbox2height);
        checkbox2.reshape(chbox3x,chbox3y,chbox3width,chbox3height);
        checkbox3.reshape(chbox4x,chbox4y,chbox4width,chbox4height);
        textField1.reshape(txtfieldx,txtfieldy,txtfieldwidth,txtfieldheight);
        button1.reshape(buttonx,buttony,buttonwidth,buttonheight);
        // The list sits in the centre of a BorderLayout panel, so it fills the panel's box.
        panel.reshape(listx,listy,listwidth,listheight);
        list1.resize(listwidth,listheight);
        panel.add("Center",list1);
        
      
       
        add(label1);
        add(textField1);
        add(label2);
        add(checkbox1);
        add(checkbox2);
        add(checkbox3);
        add(button1);
        add(panel);
        try {
            System.out.println(
                "\n\n"                                                      +
                "Site Search Applet v 1.2.6,\n"                             +
                "Copyright (c) 1998 - 1999 Jane Roe,\n"                     +
                "jroe@mail.example\n"
            );
            System.out.println(
                "This Applet is Licensed to: "    +  licensedto    + "\n"   +
                "Licenstype: "                    +  licenstype    + "\n"   +
                "Licensnumber: "                  +  licensnumber  + "\n"
            );
        }
        catch(Exception e) {
        }
    }
    
    /**
     * Fills every setting field from its parameter or its default. One try covers the whole block,
     * so an exception leaves the fields after the failing line at their field initialisers or Java
     * defaults.
     */
    void getAllParameters()
    {
        try {
            indexpage           =   getStringParameter("firstpage", def_firstpage);
            targetName          =   getStringParameter("targetname", def_targetname);
            labeltext           =   getStringParameter("labeltext", def_labeltext);
            checkboxtext1       =   getStringParameter("checkboxtext1", def_checkboxtext1);
            checkboxtext2       =   getStringParameter("checkboxtext2", def_checkboxtext2);
            checkboxtext3       =   getStringParameter("checkboxtext3", def_checkboxtext3);
            checkboxtext4       =   getStringParameter("checkboxtext4", def_checkboxtext4);
            buttontext1         =   getStringParameter("buttontext1", def_buttontext1);
            buttontext2         =   getStringParameter("buttontext2", def_buttontext2);
            completedtext       =   getStringParameter("completedtext", def_completedtext);
            notfoundtext        =   getStringParameter("notfoundtext", def_notfoundtext);
            parsingtext         =   getStringParameter("parsingtext", def_parsingtext);
            searchingtext       =   getStringParameter("searchingtext", def_searchingtext);
            readingtext         =   getStringParameter("readingtext", def_readingtext);
            labelfont 	        =   getStringParameter("labelfont", def_labelfont);
            appletfont          =   getStringParameter("appletfont", def_appletfont);
            textfieldfont       =   getStringParameter("textfieldfont", def_textfieldfont);
            listfont 	        =   getStringParameter("listfont", def_listfont);
            // Decimal values, for example "30" becomes 30.
            maxhits             =   getIntParameter("maxhits", def_maxhits, 10);
            truncate            =   getIntParameter("truncate", def_truncate, 10);
            labelfontsize       =   getIntParameter("labelfontsize", def_labelfontsize, 10);
            appletfontsize      =   getIntParameter("appletfontsize", def_appletfontsize, 10);
            textfieldfontsize   =   getIntParameter("textfieldfontsize", def_textfieldfontsize, 10);
            listfontsize        =   getIntParameter("listfontsize", def_listfontsize, 10);
            textfieldbold       =   getIntParameter("textfieldbold", def_textfieldbold, 10);
            listbold            =   getIntParameter("listbold", def_listbold, 10);
            // Hex values, for example "000080" becomes 128.
            labelfg             =   getIntParameter("labelfg", def_labelfg, 16);
            labelbg             =   getIntParameter("labelbg", def_labelbg, 16);
            appletbg            =   getIntParameter("appletbg", def_appletbg, 16);
            textfieldbg         =   getIntParameter("textfieldbg", def_textfieldbg, 16);
            checkboxbg          =   getIntParameter("checkboxbg", def_checkboxbg, 16);
            checkboxfg          =   getIntParameter("checkboxfg", def_checkboxfg, 16);
            buttonbg            =   getIntParameter("buttonbg", def_buttonbg, 16);
            buttonfg            =   getIntParameter("buttonfg", def_buttonfg, 16);
            listbg              =   getIntParameter("listbg", def_listbg, 16);
            listfg              =   getIntParameter("listfg", def_listfg, 16);
            textfieldfg         =   getIntParameter("textfieldfg", def_textfieldfg, 16);
            labelx              =   getIntParameter("labelx", def_labelx, 10);
            labely              =   getIntParameter("labely", def_labely, 10);
            labelwidth          =   getIntParameter("labelwidth", def_labelwidth, 10);
            labelheight         =   getIntParameter("labelheight", def_labelheight, 10);
            chbox1x             =   getIntParameter("chbox1x", def_chbox1x, 10);
            chbox1y             =   getIntParameter("chbox1y", def_chbox1y, 10);
            chbox1width         =   getIntParameter("chbox1width", def_chbox1width, 10);
            chbox1height        =   getIntParameter("chbox1height", def_chbox1height, 10);
            chbox2x             =   getIntParameter("chbox2x", def_chbox2x, 10);
            chbox2y             =   getIntParameter("chbox2y", def_chbox2y, 10);
            chbox2width         =   getIntParameter("chbox2width", def_chbox2width, 10);
            chbox2height        =   getIntParameter("chbox2height", def_chbox2height, 10);
            chbox3x             =   getIntParameter("chbox3x", def_chbox3x, 10);
            chbox3y             =   getIntParameter("chbox3y", def_chbox3y, 10);
            chbox3width         =   getIntParameter("chbox3width", def_chbox3width, 10);
            chbox3height        =   getIntParameter("chbox3height", def_chbox3height, 10);
            chbox4x             =   getIntParameter("chbox4x", def_chbox4x, 10);
            chbox4y             =   getIntParameter("chbox4y", def_chbox4y, 10);
            chbox4width         =   getIntParameter("chbox4width", def_chbox4width, 10);
            chbox4height        =   getIntParameter("chbox4height", def_chbox4height, 10);
            txtfieldx           =   getIntParameter("txtfieldx", def_txtfieldx, 10);
            txtfieldy           =   getIntParameter("txtfieldy", def_txtfieldy, 10);
            txtfieldwidth       =   getIntParameter("txtfieldwidth", def_txtfieldwidth, 10);
            txtfieldheight      =   getIntParameter("txtfieldheight", def_txtfieldheight, 10);
            buttonx             =   getIntParameter("buttonx", def_buttonx, 10);
            buttony             =   getIntParameter("buttony", def_buttony, 10);
            buttonwidth         =   getIntParameter("buttonwidth", def_buttonwidth, 10);
            buttonheight        =   getIntParameter("buttonheight", def_buttonheight, 10);
            listx               =   getIntParameter("listx", def_listx, 10);
            listy               =   getIntParameter("listy", def_listy, 10);
            listwidth           =   getIntParameter("listwidth", def_listwidth, 10);
            listheight          =   getIntParameter("listheight", def_listheight, 10);
            nofollow            =   getStringParameter("nofollow", def_nofollow).equalsIgnoreCase("true");
            linksonly           =   getStringParameter("linksonly", def_linksonly).equalsIgnoreCase("true");
            forwardonly         =   getStringParameter("forwardonly", def_forwardonly).equalsIgnoreCase("true");
            parsehtml           =   getStringParameter("parsehtml", def_parsehtml).equalsIgnoreCase("true");
            searchmeta          =   getStringParameter("searchmeta", def_searchmeta).equalsIgnoreCase("true");
            translateentitys    =   getStringParameter("translateentitys", def_translateentitys).equalsIgnoreCase("true");
            pdf             =   getStringParameter("pdf", def_pdf).equalsIgnoreCase("true");
            excludefirst        =   getStringParameter("excludefirst", def_excludefirst).equalsIgnoreCase("true");

            // `button1_actionPerformed` tells Search from Stop by comparing the button label with
            // `buttontext1`. Equal texts would make Stop impossible, so both fall back to fixed
            // words.
            if (buttontext1.equalsIgnoreCase(buttontext2)) {
                buttontext1 = "Search";
                buttontext2 = "Stop";
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * Returns the default only when the parameter is absent. A present but empty value is returned
     * as it is.
     */
    public String getStringParameter(String param, String def)
    {
        return getParameter(param) != null ? getParameter(param) : def;
    }

    /**
     * Any value that fails to parse in the given radix falls back to the default. For example,
     * maxhits="abc" gives 30.
     */
    public int getIntParameter(String param, String def, int radix)
    {
        int i;
        try {
            String t = getParameter(param);
            i = t != null ? Integer.parseInt(t,radix) : Integer.parseInt(def,radix);
        }
        catch(Exception e) {
            i = Integer.parseInt(def,radix);
        }
        return i;
    }

    /**
     * Keeps everything up to and including the last '/'. A string with no '/' is returned
     * unchanged.
     */
    String getBase(String theurl)
    {
        int pos = theurl.lastIndexOf("/");
        return pos != -1 ? theurl.substring(0, pos+1) : theurl;
    }

    /**
     * Reads the array three at a time, and both the named and the numeric form map to the same
     * replacement. If the length is not a multiple of three, the index exception ends the loop and
     * the trailing partial triple is skipped.
     */
    void loadEntitys(String[] entitys, Hashtable hash)
    {
        int i = 0;
        try {
            while (i < entitys.length) {
                String cc  = entitys[i++];
                String ent1 = entitys[i++];
                String ent2 = entitys[i++];
                hash.put(ent1, cc);
                hash.put(ent2, cc);
            }
        }
        catch(ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * Any crawl still running is stopped before a new thread starts, so only one worker uses the
     * shared collections.
     */
    void startThread()
    {
        if (thread != null)  {
            thread.stop();
            thread = null;
        }
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Ends a search. It restores the Search label, shows the completed or not-found message, and
     * stops the worker. It is reached from the end of `run`, from `report` when `maxhits` is
     * reached, and from the Stop button. When the worker calls it through `report`, stopping the
     * current thread ends the crawl right there.
     */
    void stopThread()
    {
        button1.setLabel(buttontext1);
        if (hits > 0) {
            labelMsg(completedtext);
        }
        else {
            labelMsg(notfoundtext);
        }
        if (thread != null)  {
            try {
                thread.stop();
            }
            catch(Exception e) {
            }
            thread = null;
        }
    }

    public void run()
    {
        if (firsturl != null) {
            // The start page is registered first, so links back to it are rejected by `checkURL`
            // and it is searched only once.
            register(firsturl.toString());
            // The keys are narrowed to single-byte characters before matching.
            Search(convert(textField1.getText()), criteria, firsturl);
        }
        stopThread();
    }

    /**
     * Handles one page, then recurses into each link it accepted, depth first. If reading the page
     * fails, the page is skipped with no hit and no links followed. The order matters: links are
     * taken from the raw page, and the title before tags are stripped, because both need the
     * markup. Tag removal comes after entity translation.
     */
    void Search(String keys, String criteria, URL theurl)
    {
        String page = "";
        Object url = null;
        String title = null;
        Enumeration links = null;

        try {
            page = readURL(theurl);
        }
        catch(Exception e) {
            return;
        }

        labelMsg(searchingtext + theurl);

        if (!nofollow) {
            links = getLinks(page, theurl);
        }
        else {
            // With `nofollow`, only the first page yields links, so the crawl is one level deep.
            if (nofollow && theurl.toString().equalsIgnoreCase(firsturl.toString())) {
                links = getLinks(page, theurl);
            }
        }

        if (translateentitys) {
            page = translateEntitys(page);
        }
        if (!linksonly) {
            title = getTitle(page);
        }
        if (parsehtml) {
            page  = removeHTML(page);
        }

        // A page reached through a `src` attribute is reported under the URL of the page that
        // contained it.
        String link = theurl.toString();
        if (paired.containsKey(link)) {
            link = (String)paired.get(link);
        }

        // A criterion other than the three known ones reports nothing, but its links are still
        // followed.
        if (criteria.equalsIgnoreCase("or")) {
            if (matchAny(keys, page)) {
                report(link, title);
            }
        }
        else {
            if (criteria.equalsIgnoreCase("and")) {
                if (matchAll(keys, page)) {
                    report(link, title);
                }
            }
            else {
                if (criteria.equalsIgnoreCase("phrases")) {
                    if (matchPhrase(keys, page)) {
                        report(link, title);
                    }
                }
            }
        }
        // Each element is a URL already registered by `checkURL`, so a page reached again through
        // another route is never queued a second time.
        while (links != null && links.hasMoreElements()) {
            url = links.nextElement();
            Search(keys, criteria, (URL)url);
        }
    }

    /**
     * Splits the keys on commas and spaces and returns true at the first one found as a
     * case-insensitive substring. For example, key "car" matches "scarce". With no keys the result
     * is false.
     */
    boolean matchAny(String keys, String pagetext)
    {
        keys        =   keys.toLowerCase();
        pagetext    =   pagetext.toLowerCase();
        StringTokenizer tok = new StringTokenizer(keys, ", ", false);
        boolean found = false;
        while(tok.hasMoreTokens()) {
            String word = tok.nextToken();
            int pos1 = pagetext.indexOf(word);
            if(pos1 != -1) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Counts down once for each key found. For "red blue" with both present, 2 becomes 0 and the
     * result is true. With no keys, the count starts at 0 and the result is true.
     */
    boolean matchAll(String keys, String pagetext)
    {
        keys        =   keys.toLowerCase();
        pagetext    =   pagetext.toLowerCase();
        StringTokenizer tok = new StringTokenizer(keys, ", ", false);
        int nTokens = tok.countTokens();
        while(tok.hasMoreTokens()) {
            String word = tok.nextToken();
            int pos1 = pagetext.indexOf(word);
            if(pos1 != -1) {
                nTokens--;
            }
        }
        return  nTokens == 0;
    }

    /**
     * Splits only on commas, so the spaces inside a phrase stay. For example, "new york, paris"
     * looks for "new york" or "paris". Each phrase is trimmed before the substring test.
     */
    boolean matchPhrase(String phrases, String pagetext)
    {
        phrases     =   phrases.toLowerCase();
        phrases     =   phrases.trim();
        pagetext    =   pagetext.toLowerCase();
        StringTokenizer tok = new StringTokenizer(phrases, ",", false);
        boolean found = false;
        while(tok.hasMoreTokens()) {
            String word = tok.nextToken().trim();
            int pos1 = pagetext.indexOf(word);
            if(pos1 != -1) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Returns the text between the first '>' after the first "title" in the page (any case) and
     * the next '<'. For "<title>Home</title>", "title" is at 1, '>' at 6 and '<' at 11, which
     * gives "Home". Newlines become spaces, and an empty result becomes null so that `report`
     * falls back to the URL.
     */
    String getTitle(String html)
    {
        String head   =   "title";
        String buf;
        String title  =   "";

        String page = html.toLowerCase();
        int pos1 = page.indexOf(head);
        int pos2 = page.indexOf("<", pos1 + head.length());
        int pos3 = page.indexOf(">", pos1);
        if ((pos3 >= 0) && (pos2 > 0) && (pos3 < pos2)) {
            buf = html.substring(pos3+1, pos2);
            if (buf.length() > truncate) {
                buf = buf.substring(0, truncate) + "...";
            }
            title = buf.replace('\n', ' ').trim();
        }
        return !title.equals("") ? title : null; 
    }

    /**
     * The list row and the `urls` element are added together, which keeps the index used by
     * `list1_actionPerformed` aligned.
     */
    void report(String theurl, String title)
    {
        if (!(excludefirst && theurl.equalsIgnoreCase(firsturl.toString()))) {
            if (title != null) {
                list1.addItem(title);
            }
            else {
                list1.addItem(theurl);
            }
            urls.addElement(theurl);
            hits++;
            if (hits >= maxhits) {
                stopThread();
            }
        }
    }

    /**
     * `href` links are gathered first, then `src` links. Only the `src` pass records the
     * containing page in `paired`.
     */
    Enumeration getLinks(String page, URL base)
    {
        Vector v = new Vector();
        parseLinks(page, "href", base, v,  null);
        parseLinks(page, "src", base, v, paired);
        return v.elements();
    }

    /**
     * Finds every occurrence of `stopper` in the lowercased page, inside or outside tags. It skips
     * spaces, '=' and '"' after it, and takes the value up to the first quote, '>' or newline. For
     * `<a href="b.html">` the value is "b.html`, resolved against `base`. Only URLs that pass
     * `checkURL` are added, and that call registers them. If skipping runs past the end of the
     * page, the index exception ends the scan.
     */
    void parseLinks(String page, String stopper, URL base, Vector v, Hashtable paired)
    {
        int len       = page.length();
        int findpos   = 0;
        int pos1      = 0;
        int pos2      = 0;
        String tmpS   = "";

        String lowerpage = page.toLowerCase();
        URL tmpURL = null;
        try {
            while ((pos1 = lowerpage.indexOf(stopper, findpos)) != -1) {
                pos2 = pos1 + stopper.length();
                // skip spaces, '=' and quotes
                while (lowerpage.charAt(pos2) == ' ' || lowerpage.charAt(pos2) == '=' || lowerpage.charAt(pos2) == '"') {
                    if (pos2 < lowerpage.length()) {
                        pos2++;
                    }
                    else {
                        break;
                    }
                }

                int tmpP1 = -1;
                int tmpP2 = page.indexOf("\"", pos2);
                int tmpP3 = page.indexOf(">", pos2);
                int tmpP4 = page.indexOf("\n", pos2);
                if (tmpP1 < 0) {
                    tmpP1 = len;
                }
                if (tmpP2 < 0) {
                    tmpP2 = len;
                }
                if (tmpP3 < 0) {
                    tmpP3 = len;
                }
                if (tmpP4 < 0) {
                    tmpP4 = len;
                }
                // The value is read from the original page rather than the lowercased copy, so the
                // case of the link is kept.
                tmpS = page.substring(pos2, minimum(len, tmpP1, tmpP2, tmpP3, tmpP4)).trim();

                try {
                    tmpURL = new URL(base, tmpS);
                    if (checkURL(tmpURL)) {
                        labelMsg(parsingtext + tmpURL);
                        v.addElement(tmpURL);
                        if (paired != null) {
                            paired.put(tmpURL.toString(), base.toString());
                        }
                    }
                }
                catch(MalformedURLException e) {
                }

                // The next search starts after the attribute name, so the same occurrence is not
                // found again.
                findpos = pos2;
            }
        }
        catch(StringIndexOutOfBoundsException e) {
        }
    }

    /**
     * Clamps b to e to at most a, then reduces them pairwise. For example, (100, 40, 100, 12, 100)
     * gives 12.
     */
    int minimum(int a, int b, int c, int d, int e)
    {
        b = b < a ? b : a;
        c = c < a ? c : a;
        d = d < a ? d : a;
        e = e < a ? e : a;
        b = b < c ? b : c;
        d = d < e ? d : e;
        b = b < d ? b : d;
        return b;
    }

    void labelMsg(String msg)
    {
        label1.setText(msg);
    }

    /**
     * Accepts a URL only if it is not yet registered, lies under `baseurl` when `forwardonly` is
     * set, has the same host as the first page, and has an allowed suffix. An accepted URL is
     * registered before returning, so it is accepted at most once.
     */
    boolean checkURL(URL obj)
    {
        String theurl = obj.toString();
        if (!isRegistred(theurl)) {
            if (forwardonly && !theurl.startsWith(baseurl)) {
                return false;
            }
            if (!obj.getHost().equalsIgnoreCase(firsturl.getHost())) {
                return false;
            }
            if (!checkSuffix(theurl)) {
                return false;
            }
        }
        else {
            return false;
        }
        register(theurl);
        return true;
    }

    void register(String theurl)
    {
        // The part before '#' or '?' is stored as well, so "a.html#x", "a.html?y=1" and "a.html"
        // count as one page, as lookups compare that part.
        if (theurl.indexOf("#") != -1 || theurl.indexOf("?") != -1) {
            allUrls.addElement(cleanLink(theurl));
        }
        allUrls.addElement(theurl);
    }

    /**
     * Looks up the form cut at '#' or '?'. `register` stores that cut form for any URL that has
     * one, so "a.html?p=2" counts as seen once "a.html?p=1" has been.
     */
    boolean isRegistred(String theurl)
    {
        return allUrls.contains(cleanLink(theurl));
    }

    /**
     * The suffix is tested on the URL without its fragment or query, in lower case. `file:` URLs
     * accept fewer types than server URLs, and ".pdf" is accepted only when `pdf` is set.
     */
    boolean checkSuffix(String theURL)
    {
        String smallURL = "";
        if (theURL.indexOf("#") != -1 || theURL.indexOf("?") != -1) {
            smallURL = cleanLink(theURL);
        }
        else {
            smallURL = theURL;
        }
        smallURL = smallURL.toLowerCase();
        if (smallURL.startsWith("file:")) {
            if (smallURL.endsWith(".html") || smallURL.endsWith(".htm") ||
                smallURL.endsWith(".txt") || smallURL.endsWith(".java") || 
               (pdf && smallURL.endsWith(".pdf"))) {
                    return true;
            }
        }
        else {
            if (smallURL.endsWith(".html") || smallURL.endsWith(".htm") ||
                smallURL.endsWith(".txt") || smallURL.endsWith(".java") ||
                smallURL.endsWith(".asp") || smallURL.endsWith(".pl") ||
                smallURL.endsWith(".cgi") || smallURL.endsWith(".shtml")  || 
               (pdf && smallURL.endsWith(".pdf"))) {
                    return true;
            }
        }
        return false;
    }

    String cleanLink(String theurl)
    {
        // The cut is made at '#' first, then at '?', so "a.asp?x=1#t" becomes "a.asp".
        if (theurl.indexOf("#") != -1) {
            theurl = theurl.substring(0, theurl.indexOf("#"));
        }
        if (theurl.indexOf("?") != -1) {
            return theurl.substring(0, theurl.indexOf("?"));
        }
        return theurl;
    }

    /**
     * Splits on '<' and keeps only what follows the first '>' of each piece. For example,
     * "<b>hi</b> there" gives the pieces "b>hi" and "/b> there", which yield "hi there". A piece
     * with no '>' is kept whole, and so is a meta tag when `searchmeta` is set.
     */
    String removeHTML(String page)
    {
        String tmp = "";
        int pos1 = 0;
        boolean ok = false;

        StringBuffer p = new StringBuffer(page.length());
        StringTokenizer tok = new StringTokenizer(page, "<");
        while (tok.hasMoreTokens()) {
            tmp = tok.nextToken();
            pos1 = tmp.indexOf(">");
            if (searchmeta) {
                if (tmp.toLowerCase().trim().indexOf("meta") == 0) {
                    ok = true;
                }
            }
            if (pos1 != -1 && !ok) {
                p.append(tmp.substring(pos1+1, tmp.length()));
            }
            else {
                p.append(tmp);
            }
            // The meta flag covers only the current piece.
            ok = false;
        }
        return p.toString();
    }

    String translateEntitys(String page)
    {
        String entity = "";
        String tmp = "";
        StringTokenizer tok = new StringTokenizer(page, "&", false);
        StringBuffer p = new StringBuffer(page.length());
        // An entity only counts when its ';' falls within the first 8 characters after the '&'.
        // For example, "&nbsp; x" gives the token "nbsp; x" with ';' at 4, so "nbsp;" is looked
        // up. Longer runs are copied back unchanged with their '&'.
        int maxsemicolon = 8;
        // Text before the first '&' is copied as it is.
        if (!page.startsWith("&") && tok.hasMoreTokens()) {
            p.append(tok.nextToken());
        }
        while (tok.hasMoreTokens()) {
            tmp = tok.nextToken();
            int semicolon = tmp.indexOf(";");
            if (semicolon != -1 && semicolon < maxsemicolon) {
                entity = tmp.substring(0, semicolon+1);
            }
            // Anything that is not a known entity gets back the '&' that the tokenizer removed.
            if (semicolon == -1 || semicolon >= maxsemicolon || !entitys.containsKey(entity)) {
                p.append('&').append(tmp);
            }
            else {
                // The replacement is followed by whatever text came after the ';' in the same
                // piece.
                p.append((String)entitys.get(entity)).append(tmp.substring(semicolon+1, tmp.length()));
            }
        }
        return p.toString();
    }

    /**
     * Joins the lines with '\n', which `getTitle` turns into spaces and `parseLinks` uses as a
     * value end. The stream is closed even when reading fails. A failure to open or read reaches
     * `Search`, which then skips the page.
     */
    String readURL(URL theurl) throws Exception
    {
        String      theline  =   null;
        DataInputStream input    =   null;

        StringBuffer page = new StringBuffer(1024);
        input = new DataInputStream(new BufferedInputStream(theurl.openStream()));
        labelMsg(readingtext + theurl);
        try {
            while ((theline = input.readLine()) != null) {
                page.append(theline).append("\n");
            }
        }
        finally {
            input.close();
        }
        return page.toString();
    }

    // keeps only the low byte of each character
    String convert(String str)
    {
        int    i;
        char [] from = str.toCharArray();
        for (i = 0; i < from.length; i++) {
            // For example, 'A' stays 'A', while a character above 255 keeps only its low eight
            // bits.
            from[i] = (char)(str.charAt(i) & 0xFF);
        }  
        return new String(from);
    }

    /**
     * The three checkboxes act as one exclusive group: checking one clears the other two and sets
     * `criteria`. Clicking the button or choosing a list row is routed to its handler.
     */
    public boolean action(Event event, Object object)
    {
        if (event.target == checkbox1) { 
            checkbox2.setState(false);
            checkbox3.setState(false);
            criteria = "or";
            return true;
        }  
        else if (event.target == checkbox2) {
            checkbox1.setState(false);
            checkbox3.setState(false);
            criteria = "and";
            return true;
        }  
        else if (event.target == checkbox3) { 
            checkbox1.setState(false);
            checkbox2.setState(false);
            criteria = "phrases";
            return true;
        }  
        else if (event.target == button1) { 
            button1_actionPerformed();
            return true;
        }  
        else if (event.target == list1) { 
            list1_actionPerformed();
            return true;
        }
        else {
            return super.action(event, object);
        }
    }

    public boolean keyDown(Event event, int key)
    {
        // Enter acts like the button. Other keys return false so they are passed on.
        if (key == Event.ENTER) {
            button1_actionPerformed();
            return true;
        }
        return false;
    }

    /**
     * Clears all per-search state, then switches the button to the stop text, which the next press
     * reads as a stop.
     */
    void resetAll()
    {
        hits = 0;
        list1.clear();
        allUrls.removeAllElements();
        urls.removeAllElements();
        paired.clear();
        button1.setLabel(buttontext2);
    }

    /**
     * The current label decides the action: the search text starts a crawl, and anything else
     * stops it. A blank query does nothing.
     */
    void button1_actionPerformed()
    {
        if (button1.getLabel().equalsIgnoreCase(buttontext1)) {
            if (textField1.getText().trim().equals("")) { 
                return;
            }
            resetAll();
            startThread();
        }  
        else {
            stopThread();
        }
    }

    /**
     * The selected row index picks the URL from `urls`, which opens in `targetName`. Any failure,
     * such as no row being selected, is ignored.
     */
    void list1_actionPerformed()
    {
        try {
            getAppletContext().showDocument(new URL((String)urls.elementAt(list1.getSelectedIndex())), targetName);
        }
        catch(Exception e) {
        }
    }

}
