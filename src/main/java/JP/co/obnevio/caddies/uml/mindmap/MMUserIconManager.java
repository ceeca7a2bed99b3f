package JP.co.obnevio.caddies.uml.mindmap;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.ElementUtil;
import unnamed.EntityStore;
import unnamed.ModelDocument;

/**
 * マインドマップのユーザアイコン情報を管理するクラス<br>
 * ユーザアイコンはプロジェクトのモデルのタグ値 "jude.usericons" に XML で保存されます。
 * 開いているプロジェクトのアイコン情報は一つで、アイコンを選ぶダイアログ(system)と
 * プロジェクトへの書き込み(project)は同じ情報を扱います。
 */
public class MMUserIconManager {

    /** タグ値の名前 */
    private static final String TAG_USER_ICON = "jude.usericons";

    /** instance */
    private static MMUserIconManager instance;

    /** 開いているプロジェクトのユーザアイコン情報 */
    private MMUserIconInfo userIconInfo = new MMUserIconInfo();

    /**
     * Private, so instance() is the only way to get a manager.
     */
    private MMUserIconManager() {
    }

    /**
     * インスタンスを取得する。
     * @return インスタンス
     */
    public static MMUserIconManager instance() {
        if (null == instance) {
            instance = new MMUserIconManager();
        }
        return instance;
    }

    /**
     * アイコンを選ぶときに使うユーザアイコン情報を取得する。
     * @return ユーザアイコン情報
     */
    public MMUserIconInfo getSystemUserIconInfo() {
        // Returns the same object as getProjectUserIconInfo, so icons added while choosing are the
        // ones written to the project.
        return userIconInfo;
    }

    /**
     * プロジェクトのユーザアイコン情報を取得する。
     * @return ユーザアイコン情報
     */
    public MMUserIconInfo getProjectUserIconInfo() {
        return userIconInfo;
    }

    /**
     * プロジェクトを閉じたときにユーザアイコン情報を空にする。
     */
    public void clearUserIconInfo() {
        // Replaced rather than cleared, so an info fetched earlier keeps its old icons and is no
        // longer the one written.
        userIconInfo = new MMUserIconInfo();
    }

    /**
     * プロジェクトのタグ値からユーザアイコン情報を読み込む。<br>
     * タグ値がない場合は空の情報になります。タグ値は最初の書き込み
     * (writeProjectUserIconInfo) で作られます。
     * @param doc ドキュメント
     */
    public void initializeMMUserIconInfo(ModelDocument doc) {
        UTaggedValue tag = getUserIconTaggedValue(doc);
        // A missing tag or value gives an empty info instead of keeping the previous project's
        // icons.
        if (tag == null || tag.getValue() == null) {
            userIconInfo = new MMUserIconInfo();
            return;
        }
        // Only the "jude.usericons" entry is used, and other names in the XML are ignored. A
        // failed decode gives an empty or partial map.
        MMUserIconInfo info = (MMUserIconInfo) decodeUserIconInfo(
                tag.getValue().getBody()).get(TAG_USER_ICON);
        userIconInfo = (info != null) ? info : new MMUserIconInfo();
    }

    /**
     * プロジェクトのユーザアイコン情報をタグ値に書き込む。
     * @param store ドキュメント
     */
    public void writeProjectUserIconInfo(EntityStore store) {
        // A single entry under the tag name, the same key initializeMMUserIconInfo reads back.
        Map infos = new HashMap();
        infos.put(TAG_USER_ICON, userIconInfo);
        UModel model = ElementUtil.getModel(store);
        new SimpleModel(store, model).setTaggedValue(TAG_USER_ICON,
                encodeUserIconInfo(infos));
    }

    private UTaggedValue getUserIconTaggedValue(EntityStore store) {
        return SimpleModelElement.getTaggedValue(ElementUtil.getModel(store),
                TAG_USER_ICON);
    }

    /**
     * ユーザアイコン情報の集合を XML 文字列に変換する。<br>
     * The layout is userIconInfos &gt; userIconInfo (name attribute) &gt; userIcon (one attribute
     * per field). Fields that are null are left out.
     * @param infos 名前からユーザアイコン情報への Map
     * @return 変換後の文字列。失敗した場合は null
     */
    public static String encodeUserIconInfo(Map infos) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();
            Document doc = builder.newDocument();
            Element root = doc.createElement("userIconInfos");
            doc.appendChild(root);
            // HashMap order is not fixed, so the order of userIconInfo elements may vary. Icon
            // order within one info follows registration order.
            for (Iterator i = infos.keySet().iterator(); i.hasNext();) {
                String name = (String) i.next();
                MMUserIconInfo info = (MMUserIconInfo) infos.get(name);
                Element infoEl = doc.createElement("userIconInfo");
                infoEl.setAttribute("name", name);
                // A null info throws NullPointerException, which is caught below and makes the
                // result null.
                for (Iterator j = info.getAllUserIcons().iterator(); j.hasNext();) {
                    UserIcon icon = (UserIcon) j.next();
                    Element iconEl = doc.createElement("userIcon");
                    // A null field writes no attribute and decodes as "", so a null uuid comes
                    // back as "".
                    setAttribute(iconEl, "uuid", icon.getUuid());
                    setAttribute(iconEl, "iconExtension", icon.getIconExtension());
                    setAttribute(iconEl, "iconLabel", icon.getIconLabel());
                    setAttribute(iconEl, "iconContent", icon.getIconContent());
                    infoEl.appendChild(iconEl);
                }
                root.appendChild(infoEl);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The XML declaration says UTF-8, and decodeUserIconInfo turns the string into UTF-8
            // bytes, so the two match.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // The indentation adds whitespace text nodes, which decodeUserIconInfo skips because
            // it looks elements up by tag name.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while writing gives null instead of partial text.
            return null;
        }
    }

    private static void setAttribute(Element el, String name, String value) {
        if (value != null) {
            el.setAttribute(name, value);
        }
    }

    /**
     * XML 文字列をユーザアイコン情報の集合に戻す。<br>
     * On any error the stack trace is printed and the infos read before the failure are returned.
     * @param str 変換後の文字列
     * @return 名前からユーザアイコン情報への Map
     */
    public static Map decodeUserIconInfo(String str) {
        Map infos = new HashMap();
        // A null string gives an empty map, which callers treat as no icons.
        if (str == null) {
            return infos;
        }
        try {
            // External entities and external DTD loading are switched off, so parsing a stored
            // value reads only the string itself.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // setFeature throws ParserConfigurationException for an unsupported feature. That is
            // caught below, and the empty map is returned.
            factory.setFeature(
                    "http://xml.org/sax/features/external-general-entities",
                    false);
            factory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities",
                    false);
            factory.setFeature(
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                    false);
            DocumentBuilder parser = factory.newDocumentBuilder();
            Document doc = parser.parse(new ByteArrayInputStream(str.getBytes("UTF-8")));
            // Finds userIconInfo elements at any depth, in document order.
            NodeList nl = doc.getDocumentElement().getElementsByTagName("userIconInfo");
            for (int n = 0; n < nl.getLength(); n++) {
                Element infoEl = (Element) nl.item(n);
                MMUserIconInfo info = new MMUserIconInfo();
                // Added before its icons are read, so a failure partway leaves this info with the
                // icons read so far. A repeated name replaces the earlier info, and a missing name
                // gives the key "".
                infos.put(infoEl.getAttribute("name"), info);
                NodeList icons = infoEl.getElementsByTagName("userIcon");
                for (int j = 0; j < icons.getLength(); j++) {
                    Element iconEl = (Element) icons.item(j);
                    // Absent attributes come back as "".
                    info.addUserIcon(new UserIcon(
                            iconEl.getAttribute("uuid"),
                            iconEl.getAttribute("iconContent"),
                            iconEl.getAttribute("iconExtension"),
                            iconEl.getAttribute("iconLabel")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }
}
