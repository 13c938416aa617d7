// Plain stand-in for the EPUB engine (com.skytree.epub), which can't be had: written from this
// project's callers only, with no rendering engine.
package com.skytree.epub;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * What the stand-in knows of an EPUB: read from its container, package (OPF) and table of
 * contents through the ContentProvider it is given; chapters are the spine items.
 */
public class Book {
    String bookPath;
    ContentProvider provider;
    String title = "";
    boolean isFixedLayout;
    boolean isRTL;
    String spread = "";
    String orientation = "";
    String coverPath;
    final ArrayList<ItemRef> spine = new ArrayList<ItemRef>();
    final NavPoints navPoints = new NavPoints();
    private String[] texts;

    public Book() {
    }

    /** Reads the book at bookPath; returns false when it isn't a readable EPUB. */
    boolean load(ContentProvider provider, String bookPath) {
        this.provider = provider;
        this.bookPath = bookPath;
        spine.clear();
        texts = null;
        try {
            Element container = parse("META-INF/container.xml");
            if (container == null) return false;
            Element rootfile = first(container, "rootfile");
            if (rootfile == null) return false;
            String opfPath = rootfile.getAttribute("full-path");
            Element opf = parse(opfPath);
            if (opf == null) return false;

            Element title = first(opf, "title");
            if (title != null) this.title = title.getTextContent().trim();
            String coverId = null;
            for (Element meta : all(opf, "meta")) {
                String property = meta.getAttribute("property");
                String value = meta.getTextContent().trim();
                if ("rendition:layout".equals(property)) isFixedLayout = "pre-paginated".equals(value);
                else if ("rendition:spread".equals(property)) spread = value;
                else if ("rendition:orientation".equals(property)) orientation = value;
                else if ("cover".equals(meta.getAttribute("name"))) coverId = meta.getAttribute("content");
            }

            HashMap<String, Element> items = new HashMap<String, Element>();
            String navPath = null;
            for (Element item : all(opf, "item")) {
                items.put(item.getAttribute("id"), item);
                String properties = " " + item.getAttribute("properties") + " ";
                String href = resolve(opfPath, item.getAttribute("href"));
                if (properties.contains(" nav ")) navPath = href;
                if (properties.contains(" cover-image ")) coverPath = href;
            }
            if (coverPath == null && coverId != null && items.containsKey(coverId))
                coverPath = resolve(opfPath, items.get(coverId).getAttribute("href"));

            Element spineElement = first(opf, "spine");
            if (spineElement != null) {
                isRTL = "rtl".equals(spineElement.getAttribute("page-progression-direction"));
                for (Element itemref : all(spineElement, "itemref")) {
                    Element item = items.get(itemref.getAttribute("idref"));
                    if (item == null) continue;
                    ItemRef ref = new ItemRef();
                    ref.idref = itemref.getAttribute("idref");
                    ref.fullPath = resolve(opfPath, item.getAttribute("href"));
                    ref.mediaType = item.getAttribute("media-type");
                    spine.add(ref);
                }
                Element ncx = items.get(spineElement.getAttribute("toc"));
                if (ncx != null) readNcx(resolve(opfPath, ncx.getAttribute("href")));
            }
            if (navPoints.getSize() == 0 && navPath != null) readNav(navPath);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void readNcx(String ncxPath) {
        Element ncx = parse(ncxPath);
        Element navMap = ncx == null ? null : first(ncx, "navMap");
        if (navMap != null) addNcxPoints(ncxPath, navMap, 0);
    }

    private void addNcxPoints(String ncxPath, Element parent, int depth) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !"navPoint".equals(localName(n))) continue;
            Element label = first((Element) n, "text");
            Element content = first((Element) n, "content");
            addNavPoint(label == null ? "" : label.getTextContent(),
                    content == null ? null : resolve(ncxPath, content.getAttribute("src")), depth);
            addNcxPoints(ncxPath, (Element) n, depth + 1);
        }
    }

    private void readNav(String navPath) {
        Element html = parse(navPath);
        if (html == null) return;
        for (Element nav : all(html, "nav")) {
            if (!nav.getAttribute("epub:type").contains("toc") && !hasTocType(nav)) continue;
            Element ol = first(nav, "ol");
            if (ol != null) addNavItems(navPath, ol, 0);
            return;
        }
    }

    private static boolean hasTocType(Element nav) {
        return nav.getAttributeNS("http://www.idpf.org/2007/ops", "type").contains("toc");
    }

    private void addNavItems(String navPath, Element ol, int depth) {
        for (Node li = ol.getFirstChild(); li != null; li = li.getNextSibling()) {
            if (!(li instanceof Element) || !"li".equals(localName(li))) continue;
            Element a = first((Element) li, "a");
            if (a == null) a = first((Element) li, "span");
            addNavPoint(a == null ? "" : a.getTextContent(),
                    a == null || a.getAttribute("href").length() == 0 ? null : resolve(navPath, a.getAttribute("href")), depth);
            for (Node c = li.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element && "ol".equals(localName(c))) addNavItems(navPath, (Element) c, depth + 1);
        }
    }

    private void addNavPoint(String text, String target, int depth) {
        NavPoint point = new NavPoint();
        point.text = text.trim().replaceAll("\\s+", " ");
        point.depth = depth;
        if (target != null) point.chapterIndex = chapterIndexOf(target);
        navPoints.addNavPoint(point);
    }

    int chapterIndexOf(String path) {
        int hash = path.indexOf('#');
        if (hash >= 0) path = path.substring(0, hash);
        for (int i = 0; i < spine.size(); i++)
            if (spine.get(i).fullPath.equals(path)) return i;
        return -1;
    }

    /** The title of the first table-of-contents entry that points into the chapter. */
    String chapterTitle(int chapterIndex) {
        for (int i = 0; i < navPoints.getSize(); i++)
            if (navPoints.getNavPoint(i).chapterIndex == chapterIndex) return navPoints.getNavPoint(i).text;
        return "";
    }

    int chapterCount() {
        return spine.size();
    }

    String chapterSource(int chapterIndex) {
        byte[] data = readBytes(spine.get(chapterIndex).fullPath);
        return data == null ? "" : new String(data, java.nio.charset.Charset.forName("UTF-8"));
    }

    /** The chapter's text without markup: what paging, search and selection count in. */
    String chapterText(int chapterIndex) {
        if (texts == null || texts.length != spine.size()) texts = new String[spine.size()];
        if (texts[chapterIndex] == null) {
            String s = chapterSource(chapterIndex);
            s = s.replaceAll("(?is)<head[^>]*>.*?</head>|<script[^>]*>.*?</script>|<style[^>]*>.*?</style>", " ");
            s = s.replaceAll("(?i)<(br|/p|/div|/h[1-6]|/li)[^>]*>", "\n").replaceAll("<[^>]*>", "");
            s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
            texts[chapterIndex] = s.replaceAll("[ \\t\\r\\x0B\\f]+", " ").replaceAll(" ?\\n[ \\n]*", "\n").trim();
        }
        return texts[chapterIndex];
    }

    byte[] readBytes(String contentPath) {
        if (provider == null || contentPath == null) return null;
        InputStream in = provider.getInputStream(bookPath, contentPath);
        if (in == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Element parse(String contentPath) {
        byte[] data = readBytes(contentPath);
        if (data == null) return null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            try {
                // Tables of contents name a DTD on the web; nothing is fetched.
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (Exception ignored) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new java.io.ByteArrayInputStream(data));
            return document.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static String localName(Node n) {
        String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static ArrayList<Element> all(Element root, String name) {
        ArrayList<Element> result = new ArrayList<Element>();
        NodeList list = root.getElementsByTagName("*");
        for (int i = 0; i < list.getLength(); i++)
            if (name.equals(localName(list.item(i)))) result.add((Element) list.item(i));
        return result;
    }

    private static Element first(Element root, String name) {
        ArrayList<Element> list = all(root, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /** A path inside the book for href as written in the file at basePath. */
    static String resolve(String basePath, String href) {
        try {
            href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (Exception ignored) {
        }
        if (href.startsWith("/")) return href.substring(1);
        String dir = basePath.contains("/") ? basePath.substring(0, basePath.lastIndexOf('/') + 1) : "";
        ArrayList<String> parts = new ArrayList<String>();
        for (String part : (dir + href).split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) parts.remove(parts.size() - 1);
            } else if (!part.equals(".") && part.length() > 0) parts.add(part);
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) sb.append(sb.length() == 0 ? "" : "/").append(part);
        if (href.endsWith("/")) sb.append('/');
        return sb.toString();
    }
}
