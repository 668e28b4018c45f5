/*
 * Fetches SVG text by file name and recolors it. load tries bundled assets first for names of one
 * or two digits, then a private SharedPreferences store keyed by the resolved name, and finally a
 * download from the API base URL plus the shape prefix. Any non-empty download is stored under
 * that same resolved key, and the result or error reaches the caller through LoadCallback.
 * replaceColors parses SVG text into a DOM, gives each path without a class a colorN-fill class,
 * sets the fill of matching elements from the color map, and serializes the document back to text.
 * One lazily created instance is shared through getInstance.
 */
package com.garlanex.app.util.svg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garlanex.app.util.io.AssetsReader;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.network.StringCallback;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.text.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SvgDataManager implements SvgLoader {
    private static SvgDataManager instance;
    /**
     * Placed between ApiUrls.baseUrl and the raw file name, so a name like star.svg is fetched
     * from baseUrl + "shapeSVG/star.svg".
     */
    private static final String SHAPE_URL_PREFIX = "shapeSVG/";
    /**
     * Name of the private preferences file that getCached, isCached and cache all use; each entry
     * maps a resolved file name to the full SVG text.
     */
    private static final String CACHE_NAME = "svg_cache";

    /**
     * Private so that instances come only from getInstance.
     */
    private SvgDataManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SvgDataManager getInstance() {
        if (null == instance) {
            instance = new SvgDataManager();
        }
        return instance;
    }

    @Override
    public void load(final String fileName, final LoadCallback callback) {
        // Resolved once, outside the stream, so the cache lookup and the cache write after a
        // download use the same key; it is null when fileName is null or empty.
        final String cacheKey = resolveFileName(fileName);
        // Work inside create runs on an io thread, and everything the subscriber below receives is
        // switched to the main thread, so LoadCallback methods run on the main thread.
        Observable.create(new Observable.OnSubscribe<String>() {
            public void call(Subscriber<? super String> subscriber) {

                String response = null;

                // Short numeric names are bundled in the assets
                if (fileName != null && fileName.matches("\\d{1,2}\\.svg")) {
                    response = AssetsReader.readAsset(fileName);
                }

                // A missing or empty asset falls through to the cache and then to the network.
                if (StringUtil.isNotEmpty(response)) {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } else {

                    // getCached returns an empty string on a miss, so the empty check below covers
                    // both a miss and a stored empty value.
                    response = getCached(cacheKey);
                    if (!StringUtil.isEmpty(response)) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    } else {
                        // The URL uses the raw fileName, while the cache entry is written under
                        // the resolved cacheKey.
                        String url = ApiUrls.baseUrl + SHAPE_URL_PREFIX + fileName;
                        OkHttpUtil.getInstance().getSearch(url, new StringCallback() {
                            @Override
                            public void onLoadSuccess(String json) {
                                // Only a non-empty body is emitted and stored; an empty body
                                // becomes an error built without a message, so loadError receives
                                // null.
                                if (!StringUtil.isEmpty(json)) {
                                    subscriber.onNext(json);
                                    cache(cacheKey, json);
                                } else {
                                    subscriber.onError(new RuntimeException());
                                }
                                subscriber.onCompleted();
                            }
                        });
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onNext(String svg) {
                onSuccess(svg);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                callback.loadError(e.getMessage());
            }

            // Called only from onNext; it passes the SVG text unchanged to the caller's callback.
            public void onSuccess(String svg) {
                callback.loadSuccess(svg);
            }
        });
    }

    @Override
    public boolean isCached(String fileName) {
        // Looks the name up exactly as given, while load stores entries under resolveFileName's
        // result, so a match needs the resolved name; a stored empty string counts as not cached.
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        String cachedFile = preferences.getString(fileName, "");
        return !StringUtil.isEmpty(cachedFile);
    }

    @Override
    public String getCached(String fileName) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        // A missing entry comes back as an empty string, never null.
        return preferences.getString(fileName, "");
    }

    @Override
    public String resolveFileName(String fileName) {
        // Returns null for a null or empty name; otherwise the StringUtil.normalize result is what
        // load uses as its cache key.
        return !StringUtil.isEmpty(fileName) ? StringUtil.normalize(fileName) : null;
    }

    @Override
    public void cache(String fileName, String source) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(fileName, source);
        // commit writes the preference file synchronously before returning.
        editor.commit();
    }

    @Override
    public String replaceColors(String source, Map<String, String> fillMap) {
        // Stays null only when source is null or empty; every other path returns at least the
        // original source.
        String replaced = null;
        if (!StringUtil.isEmpty(source)) {
            DocumentBuilderFactory docBuilderFac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = null;
            try {
                docBuilder = docBuilderFac.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            Document document = null;

            // With no parser, or with a null or empty color map, the text is returned as it came
            // in, without parsing.
            if (null != docBuilder && null != fillMap && fillMap.size() != 0) {
                replaced = source;
                try {
                    document = docBuilder.parse(new InputSource(new StringReader(source)));
                } catch (SAXException e) {
                    e.printStackTrace();
                    // SVG that cannot be parsed is returned unchanged.
                    return replaced;
                } catch (IOException e) {
                    e.printStackTrace();
                    return replaced;
                }

                XPathFactory xpathFactory = XPathFactory.newInstance();
                XPath xpath=xpathFactory.newXPath();
                try {
                    // Paths without a class get one from their fill_ attribute or their index
                    NodeList paths = (NodeList)xpath.evaluate("//path",document, XPathConstants.NODESET);
                    String class_ = null;
                    // Index i counts every path in document order across the whole document, not
                    // within a parent.
                    for (int i = 0; i < paths.getLength(); i++) {
                        Element el = (Element) paths.item(i);
                        // A path that already has any class keeps it and is not renamed.
                        if (!el.hasAttribute("class")) {
                            if (el.hasAttribute("fill_")) {
                                // For example fill_="5" gives "color5-fill", and the third path
                                // with neither attribute gets "color2-fill".
                                class_ = "color" + el.getAttribute("fill_") + "-fill";
                            } else {
                                class_ = "color" + i + "-fill";
                            }
                            el.setAttribute("class",class_);
                        }
                    }
                } catch (XPathExpressionException e) {
                    e.printStackTrace();
                }

                // Recoloring still runs if the XPath step failed; then only elements that already
                // carried a colorN-fill class can match.
                Element modifiedElement = document.getDocumentElement();
                String v;
                // Only the keys color0 to color9 are read, so other keys in the map have no
                // effect; for example {color2: "#ff0000"} sets fill="#ff0000" on every element
                // whose class is exactly "color2-fill".
                for (int i = 0; i < 10; i++) {
                    v = fillMap.get("color" + i);
                    if (StringUtil.isNotEmpty(v)) {
                        // The walk starts from the root's children, so the root element itself is
                        // never recolored.
                        replaceColorIn(modifiedElement, i, v);
                    }
                }

                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = null;
                try {
                    transformer = transformerFactory.newTransformer();
                } catch (TransformerConfigurationException e) {
                    e.printStackTrace();
                }
                // If no transformer can be made or serializing fails, replaced still holds the
                // original source and the recoloring is lost.
                if (null != transformer) {
                    transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                    DOMSource domSource = new DOMSource(document);
                    StringWriter stringWriter = new StringWriter();
                    StreamResult sResult = new StreamResult(stringWriter);
                    try {
                        transformer.transform(domSource, sResult);
                        replaced = stringWriter.toString();
                    } catch (TransformerException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                replaced = source;
            }
        }

        return replaced;
    }

    /**
     * Walks all element descendants depth first; the class value must equal the colorN-fill name
     * exactly, so an element with class "a color1-fill" is left alone.
     */
    private void replaceColorIn(Element element, int index, String color) {
        NodeList childNodes = element.getChildNodes();
        String class_ = null;
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element)childNodes.item(i);
                class_ = "color" + index + "-fill";
                if (el.hasAttribute("class") && class_.equals(el.getAttribute("class"))) {
                    Log.d("SvgDataManager", "replaceColor:" + color + " to " + el.getAttribute("fill"));
                    el.setAttribute("fill", color);
                }
                if (el.hasChildNodes()) {
                    replaceColorIn(el, index, color );
                }
            }
        }
    }

    private class ColorSlot {
        int index;
        int size;
        String value;

        public ColorSlot(int index, int size, String value) {
            this.index = index;
            this.size = size;
            this.value = value;
        }
    }
}
