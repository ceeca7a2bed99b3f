/*
 * Keeps one shared map of UML profiles keyed by name and mirrors it into a document's model as a
 * tagged value named "jude.profiles" whose body is XML text. ensureDefaultUMLProfile either
 * decodes that tagged value into the map or, when it is absent, creates a default profile and
 * writes it to the model. It then registers this manager as an observer of the tagged value, so
 * each notification from it re-runs the load against the current project. encode and decode
 * convert between the map and the XML text, and store writes the encoded map back. Stereotype
 * lookups scan every loaded profile.
 */
package JP.co.obnevio.caddies.uml.profile;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import unnamed.XmlFilterWriter;
import unnamed.ElementUtil;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.XmlIndentWriter;
import unnamed.ModelDocument;

/**
 * UMLプロファイルコンテナを管理するクラスです。<br>
 *
 */
public class UMLProfileManager implements Observer {

    // instance
    private static UMLProfileManager instance;

    // プロファイル群
    private Map profiles = new HashMap();

    // NOTIFIER
    private Observable target;

    /**
     * このオブジェクトのインスタンスを返します。<br>
     * 
     * @return インスタンス
     */
    public static UMLProfileManager instance() {
        // Created on the first call; every later call returns the same object.
        if (null == instance)
            instance = new UMLProfileManager();
        return instance;
    }

    /**
     * UMLプロファイル群を返します。<br>
     * 
     * @return UMLプロファイル群
     */
    public Map getProfiles() {
        // Returns the live map rather than a copy, so changes made through it affect lookups and
        // later encoding.
        return profiles;
    }

    /**
     * UMLプロファイル群を指定します。<br>
     * 
     * @param profiles
     *            プロファイル群
     */
    public void setProfiles(Map profiles) {
        // Replaces the map outright; the observed tagged value is left as it is.
        this.profiles = profiles;
    }

    /**
     * 指定されたUMLプロファイルを返します。<br>
     * 
     * @param name
     *            プロファイル名
     * @return プロファイル
     */
    public UMLProfile getProfile(String name) {
        // Returns null when no profile has this name.
        return (UMLProfile) profiles.get(name);
    }

    /**
     * UMLプロファイルを追加してください。<br>
     * 
     * @param name
     *            プロファイル名
     */
    public void addProfile(String name) {
        // A profile already stored under the same name is replaced by a new, empty one.
        UMLProfile profile = new UMLProfile(name);
        profiles.put(name, profile);
    }

    /**
     * UMLプロファイルを削除してください。<br>
     * 
     * @param name
     *            プロファイル名
     */
    public void removeProfile(String name) {
        profiles.remove(name);
    }

    /**
     * Stops observing the profile tagged value and clears all profiles.
     */
    public void clearProfiles() {
        // Observation is dropped first, so a later change to the tagged value can no longer reload
        // the map that is being emptied.
        stopTargetObservation();
        profiles.clear();
    }

    /**
     * Provides a stereotype definition (expected)
     * 
     * @param stereotype
     *            A stereotype.
     * @return A definition of the given stereotype.
     */
    public StereotypeDefinition getStereotypeDefinition(String stereotype) {
        StereotypeDefinition result = null;
        // Iteration follows HashMap order, so if two profiles define the same stereotype, which
        // definition is returned is not fixed. With no profiles, or no match, the result stays
        // null.
        for (Iterator i = profiles.keySet().iterator(); i.hasNext();) {
            UMLProfile oneOfProfiles = (UMLProfile) profiles.get(i.next());
            result = oneOfProfiles.getStereotypeDefinition(stereotype);
            if (result != null) {
                break;
            }
        }

        return result;
    }

    /**
     * アプリケーションコンテキストからプロファイルを得て、未初期化の場合、 スキーマをデフォールト状態に設定します。<br>
     * デフォルトの状態は"jude.profiles"テーブルが空の状態になります。<br>
     * 
     */
    public void ensureDefaultUMLProfile() {
        // This is also the path taken by update, so reloads always read the current project of the
        // history, not the document that sent the notification.
        ensureDefaultUMLProfile(AppContext.recentHistory.getCurrentProject().doc);
    }

    /**
     * Collects UML profile from the given context. If the context does not
     * contain any, the context will be initialized with default profiles.
     * 
     * @param doc
     *            ドキュメント
     */
    public void ensureDefaultUMLProfile(ModelDocument doc) {
        UTaggedValue tag = getProfileTaggedValue(doc);
        // A missing tagged value means the model has never held profiles, so defaults are created
        // and written; otherwise the stored text replaces the map.
        if (tag == null) {
            // 初期化
            intializeDefaultUMLProfile(doc);
        } else {
            // テーブルをプロファイルコンテナに設定する
            profiles = decode(tag.getValue().getBody());

            // Notifies UModel for being modified this document.
            ElementUtil.getModel(doc).setChanged();
            // The decoded map replaces the field, so a map obtained earlier through getProfiles no
            // longer reflects the loaded profiles.
            ElementUtil.getModel(doc).notifyObservers();
        }

        // タグ値の観測
        resetTargetObservation(doc);
    }

    /**
     * 指定されたドキュメントのタグ値の観測を開始します。<br>
     * 
     * @param store
     *            ドキュメント
     */
    private void resetTargetObservation(EntityStore store) {
        UTaggedValue tag = getProfileTaggedValue(store);
        // Without a tagged value there is nothing to observe, and any previous target is kept.
        if (tag == null)
            return;

        // Switching to a different tagged value detaches from the old one first, so only one tag
        // triggers reloads; the same tag is simply observed again.
        if (target != null && target != tag) {
            stopTargetObservation();
        }
        // Assumes the tagged value is an Observable; otherwise this cast throws
        // ClassCastException.
        target = (Observable) tag;
        target.addObserver(this);
    }

    /**
     * タグ値の状態通知を停止してください。<br>
     */
    private void stopTargetObservation() {
        if (target != null) {
            target.deleteObserver(this);
            // Clearing the reference makes repeated calls do nothing.
            target = null;
        }
    }

    /**
     * プロファイルのタグ値を取得してください。<br>
     * 
     * @param store
     *            EntityStore
     * @return タグ値
     */
    private UTaggedValue getProfileTaggedValue(EntityStore store) {
        // The same key "jude.profiles" is used here, in store and as the default profile name, so
        // all of them address one tagged value.
        return SimpleModelElement.getTaggedValue(ElementUtil
                .getModel(store), "jude.profiles");
    }

    /**
     * プロファイルを初期化します。<br>
     * 
     * @param doc
     *            ドキュメント
     */
    private void intializeDefaultUMLProfile(ModelDocument doc) {
        // The default profile is named after the tag key, so the call below writes the tagged
        // value "jude.profiles".
        UMLProfile profile = new UMLProfile("jude.profiles");
        // Added to the existing map, so any profiles already in it are encoded as well.
        profiles.put(profile.getName(), profile);

        // encode returns null if writing fails, and that null is then stored as the tag body.
        String body = encode(profiles);
        UModel root = ElementUtil.getModelFromRoot(doc.getRoot());
        new SimpleModel(doc, root).setTaggedValue(profile.getName(), body);
        // Writing the default tag is not meant to count as a user edit, so the modified flag is
        // cleared again.
        doc.setModified(false);
    }

    /**
     * エンコードメソッド UMLプロファイル群を、単純なAttribute名/値の対に変換します。
     * 
     * @param profiles
     *            プロファイル群
     * @return 変換後の文字列表現
     */
    public String encode(Map profiles) {
        // The XML is collected in memory and turned into a String once writing ends.
        ByteArrayOutputStream zipOut = new ByteArrayOutputStream();
        XmlFilterWriter filter;
        try {
            filter = new XmlIndentWriter(new BufferedWriter(
                    new OutputStreamWriter(zipOut, "UTF-8")));
            ((XmlIndentWriter) filter).setIndentSize(1);
            // Flushing pushes the buffered characters into the byte stream; without it the byte
            // array could be empty or cut short.
            encodeProfiles(filter, profiles);
            ((XmlIndentWriter) filter).flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while writing yields null, while the UTF-8 conversion below falls back to
            // "".
            return null;
        }

        try {
            return new String(zipOut.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 指定されたプロファイル群を書き出します。<br>
     * 
     * @param profiles
     *            プロファイル群
     */
    private void encodeProfiles(XmlFilterWriter filter, Map profiles)
            throws SAXException {
        // The layout is umlProfiles > umlProfile (name element) > stereotypeDefinition (one
        // element per field). metaModel is always written as a decimal integer.
        filter.startDocument();
        filter.startElement("umlProfiles");
        // One umlProfile element is written per map entry, in HashMap order.
        for (Iterator i = profiles.keySet().iterator(); i.hasNext();) {
            UMLProfile profile = (UMLProfile) profiles.get(i.next());
            filter.startElement("umlProfile");
            // The name comes from the profile itself, not from the map key it is stored under.
            filter.writeAttribute("name", profile.getName());
            // 定義の出力
            for (Iterator j = profile.getAllStereotypeDefinitions().iterator(); j
                    .hasNext();) {
                StereotypeDefinition def = (StereotypeDefinition) j.next();
                filter.startElement("stereotypeDefinition");
                // UUID
                String uuid = def.getUuid();
                // Fields that are null are left out instead of being written as empty elements.
                if (uuid != null) {
                    // uuid, stereotype, definition, iconExtension and iconContent are each written
                    // only when non-null, while metaModel is always written because it comes from
                    // an int.
                    filter.writeAttribute("uuid", uuid);
                }
                // meta-model
                filter.writeAttribute("metaModel", String.valueOf(def
                        .getMetaModel()));
                // stereotype
                String stereotype = def.getStereotype();
                if (stereotype != null) {
                    filter.writeAttribute("stereotype", stereotype);
                }
                // definition.
                String definition = def.getDefinition();
                if (definition != null) {
                    filter.writeAttribute("definition", definition);
                }
                // Extension of the icon.
                String ext = def.getIconExtension();
                if (ext != null) {
                    filter.writeAttribute("iconExtension", ext);
                }
                // Content of the icon.
                String content = def.getIconContent();
                if (content != null) {
                    filter.writeAttribute("iconContent", content);
                }
                // Each start call has a matching end call in reverse order, so the output stays
                // nested.
                filter.endElement("stereotypeDefinition");
            }
            filter.endElement("umlProfile");
        }
        filter.endElement("umlProfiles");
        filter.endDocument();
    }

    /**
     * デコードメソッド 変換後文字列表現を単純なAttribute名/値の対に戻します。
     * 
     * @param str
     *            デコード対象の文字列表現
     * @return Attribute名 / 値 の{@link java.util.Map}
     */
    public Map decode(String str) {
        // The result is filled as elements are parsed, so after a failure it holds whatever was
        // read before the exception, or nothing.
        Map profiles = new HashMap();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            // 外部エンティティを解決しない
            factory.setFeature(
                    "http://xml.org/sax/features/external-general-entities",
                    false);
            factory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities",
                    false);
            factory.setFeature(
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                    false);
            // The three features above turn off external entity resolution and external DTD
            // loading; a factory that does not support one throws, which the catch below turns
            // into an empty map.
            DocumentBuilder parser = factory.newDocumentBuilder();
            InputStreamReader ir;
            BufferedReader reader;
            // The string is encoded to UTF-8 bytes and read back with the same charset, so the
            // parser sees exactly the characters of str.
            ir = new InputStreamReader(new ByteArrayInputStream(
                    str.getBytes("UTF-8")), "UTF-8");
            reader = new BufferedReader(ir);
            InputSource is = new InputSource(reader);
            org.w3c.dom.Document doc = parser.parse(is);

            org.w3c.dom.Element de = doc.getDocumentElement();
            // getElementsByTagName matches descendants at any depth, in document order.
            NodeList nl = de.getElementsByTagName("umlProfile");
            for (int n = 0; n < nl.getLength(); n++) {
                org.w3c.dom.Element elem = (org.w3c.dom.Element) nl.item(n);

                org.w3c.dom.Element nameEl = (org.w3c.dom.Element) elem
                        .getElementsByTagName("name").item(0);
                // If a umlProfile has no name element or the element is empty, this throws, and
                // decoding stops with the profiles gathered so far.
                String name = nameEl.getFirstChild().getNodeValue();
                UMLProfile profile = new UMLProfile(name);
                // When two entries share a name, the later one replaces the earlier in the map.
                profiles.put(profile.getName(), profile);

                // UMLProfileに設定するデータを収集します。
                NodeList stds = elem.getElementsByTagName("stereotypeDefinition");
                for (int j = 0; j < stds.getLength(); j++) {
                    org.w3c.dom.Element stdEl = (org.w3c.dom.Element) stds
                            .item(j);
                    // getValue returns "" for a missing or empty tag, so every field is a non-null
                    // string here.
                    String uuid = getValue(stdEl, "uuid");
                    String metaModel = getValue(stdEl, "metaModel");
                    String stereotype = getValue(stdEl, "stereotype");
                    String definition = getValue(stdEl, "definition");
                    String extension = getValue(stdEl, "iconExtension");
                    String content = getValue(stdEl, "iconContent");

                    StereotypeDefinition sdef = null;
                    if (sdef != null) {
                        // 既存のものを再設定する
                        sdef.setStereotype(stereotype);
                        sdef.setMetaModel(Integer.parseInt(metaModel));
                        sdef.setDefinition(definition);
                        sdef.setIconExtension(extension);
                        sdef.setIconContent(content);
                        sdef.notifyObservers();
                    } else {
                        // Integer.parseInt throws on empty or non-numeric metaModel text (for
                        // example "" from a missing tag), which ends decoding through the outer
                        // catch.
                        sdef = new StereotypeDefinition(uuid, Integer
                                .parseInt(metaModel), stereotype, definition,
                                extension, content);
                    }
                    // 登録
                    profile.addStereotypeDefinition(sdef);
                }
            }
            // The readers are closed only when parsing succeeds; on an exception this is skipped.
            ir.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profiles;
    }

    /**
     * 指定されたエレメントより、指定されたタグに該当する値を返します。<br>
     * 
     * @param elem
     *            エレメント
     * @param tag
     *            要素名
     * @return タグとして設定されていた値
     */
    private String getValue(org.w3c.dom.Element elem, String tag) {
        // Only the first match (position 0) is read, even if the tag occurs several times below
        // elem.
        int pos = 0;
        NodeList list = elem.getElementsByTagName(tag);
        if (list.getLength() > pos) {
            org.w3c.dom.Element el = (org.w3c.dom.Element) list.item(pos);
            // The first child is normally the text node; an element with no children gives no
            // value.
            Node nd = el.getFirstChild();
            if (nd != null) {
                return nd.getNodeValue();
            }
        }
        // "" means both that the tag is missing and that it is empty.
        return "";
    }

    /**
     * 現在のUMLプロファイルを指定された context に格納してください。
     * 
     * @param store
     *            ドキュメント
     */
    public void store(EntityStore store) {
        // The profiles are written to the model returned by ElementUtil.getCurrentModel(), not
        // to one looked up from store.
        new SimpleModel(store, ElementUtil.getCurrentModel()).setTaggedValue(
                "jude.profiles", encode(profiles));
    }

    /**
     * 状態の通知を受け取ります。<br>
     * 
     * @param o
     *            観測対象
     * @param arg
     *            引数
     */
    public void update(Observable o, Object arg) {
        // The observable and argument are ignored; each notification re-reads the profiles from
        // the current project.
        ensureDefaultUMLProfile();
    }

}
