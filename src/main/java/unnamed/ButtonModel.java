/*
 * Stores the settings of one activity template as flat string keys, read either from a
 * ResourceBundle or from a properties file under the working directory, depending on the
 * constructor flag. Every getter goes through getString, which prefers the bundle, and every
 * setter goes through putString, which writes only to the file-backed properties. Keys nest as
 * "element.N…", "element.N.risk.R…", "element.N.risk.R.key_control.C…" and "stereotype.ID…".
 * saveState copies a UML state into these keys (type and name, then risks with their key controls,
 * then stereotype data), and store() writes the properties out.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRisk;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import com.fenralia.judebiz.model.ActivityTemplateElementProperties;
import com.fenralia.judebiz.model.KeyControl;
import com.fenralia.judebiz.model.Risk;

import java.awt.Image;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 *  テンプレートのプロパティファイルを管理するクラス。
 *
 */
public class ButtonModel {
    /**
     * Name passed to the constructor and returned by getName; it is separate from the
     * "template_name" key that getTemplateName reads.
     */
    private String templateName;
    /**
     * Non-null only in bundle mode; getString checks it first.
     */
    private ResourceBundle bundle;
    /**
     * Null in bundle mode, so store, reload and putString skip their work; moveElementTo,
     * removeElement and swapElementOrder use it without a check and so need file mode.
     */
    private ActivityTemplateElementProperties properties;
    private boolean useBundle;
    /**
     * Starts true and is set false only by the constructor when the properties file is missing;
     * bundle mode leaves it true.
     */
    private boolean available = true;

    /**
     * コンストラクタ。
     *
     * @param templateName テンプレート名
     * @param useBundle リソースバンドルを使う場合は true, そうでない場合は false。
     *   true の場合リソースバンドルによる読み込みを行う。
     */
    public ButtonModel(final String templateName, final boolean useBundle) {
        this.useBundle = useBundle;
        this.templateName = templateName;
        if (useBundle) {
            // ResourceBundle.getBundle throws MissingResourceException when no bundle is found, so
            // bundle mode fails here instead of marking the model unavailable.
            bundle = ResourceBundle.getBundle(templateName);
        } else {
            final String path = resolvePropertiesPath(templateName);
            if (!new File(path).exists()) {
                available = false;
            }
            // The properties object is created even for a missing file, so later reads and puts
            // still have an object to work on; available only reports the missing file.
            properties = new ActivityTemplateElementProperties(path);
        }
    }

    /**
     * 更新内容を保存する。
     */
    public void store() {
        if (properties != null) {
            properties.store(null);
        }
    }

    /**
     * 更新内容をリロードする。
     */
    public void reload() {
        if (properties != null) {
            properties.reload();
        }
    }

    /**
     * 空間を固有に識別する名前。
     *
     * @return テンプレート名
     */
    public String getName() {
        return templateName;
    }

    /**
     * アクティビティテンプレートの空間が読み込み可能か否かを返す。
     */
    public boolean isAvailable() {
        return available;
    }

    private String resolvePropertiesPath(final String name) {
        // A name that already ends in ".properties" is used as the path unchanged.
        if (name.endsWith(".properties")) {
            return name;
        }

        /* 実行ディレクトリ上のプロパティファイルのパスを作る */
        final String tmpRelativeName = name.replace('.', '\\');
        return new StringBuffer()
                .append(System.getProperty("user.dir"))
                .append(File.separator)
                .append(tmpRelativeName)
                .append(".properties")
                .toString();
    }

    /**
     * キーに対応するデータを求める。
     * キーに対応するデータを数値として処理して返す。
     *
     * @param aKey キー
     * @return キーに対応する整数値
     */
    private int getInt(final String aKey) {
        // Integer.parseInt throws NumberFormatException when the stored text is not an integer,
        // for example from getElementNum.
        return Integer.parseInt(getString(aKey));
    }

    /**
     * キーに対応するデータを求める。
     * 読み込みがバンドルによる場合は、バンドルから取得して返す。
     * そうでない場合は実行パスにあるプロパティファイルから抽出する。
     *
     * @param aKey キー
     * @return キーに対応するデータ
     */
    private String getString(final String aKey) {
        if (bundle != null) {
            return bundle.getString(aKey);
        }
        // File mode: the value comes from the properties object, which works even when the file
        // was missing.
        return properties.getString(aKey);
    }

    /**
     * 指定されたキーに数値を登録する。
     *
     * @param key キー
     * @param value 数値
     */
    private void putInt(final String key, final int value) {
        putString(key, String.valueOf(value));
    }

    /**
     * 指定されたキーに文字列を登録する。
     *
     * @param key キー
     * @param value 文字列
     */
    private void putString(final String key, final String value) {
        // In bundle mode there is nowhere to write, so the value is not stored.
        if (properties != null) {
            properties.put(key, value);
        }
    }

    public String getTemplateName() {
        return getString("template_name");
    }

    public void setTemplateName(final String aName) {
        putString("template_name", aName);
    }

    /**
     * Risks of an element are numbered from 1 (as saveStateRisks writes them) and their count is
     * kept under "risk_num".
     */
    public void setRiskNum(final int elementIndex, final int riskNum) {
        putInt("element." + elementIndex + ".risk_num", riskNum);
    }
    
    public void setRiskAttributesNum(final int elementIndex, final int riskIndex, final int attributesNum) {
        putInt("element." + elementIndex + ".risk." + riskIndex + ".attributes_num", attributesNum);
    }
    
    public void setRiskAttributeKey(final int elementIndex, final int riskIndex, final int attributeIndex, final String key) {
        putString("element." + elementIndex + ".risk." + riskIndex  + ".attribute." +  attributeIndex + ".key", key);
    }

    public void setRiskAttributeType(final int elementIndex, final int riskIndex, final int attributeIndex, final String type) {
        putString("element." + elementIndex + ".risk." + riskIndex + ".attribute." +  attributeIndex + ".type", type);
    }

    public void setRiskAttributeValue(final int elementIndex, final int riskIndex, final int attributeIndex, final String value) {
        putString("element." + elementIndex + ".risk." + riskIndex + ".attribute." +  attributeIndex + ".value", value);
    }
    
    /**
     * The number of key controls is kept under the risk itself, not under the key_control prefix.
     */
    public void setRiskControlNum(final int elementIndex, final int riskIndex, final int controlNum) {
        putInt("element." + elementIndex + ".risk." + riskIndex + ".control_num", controlNum);
    }

    
    /**
     * Element 2, risk 1, control 3 gives "element.2.risk.1.key_control.3"; attribute keys are
     * appended to this prefix.
     */
    private String keyControlPrefix(final int elementIndex, final int riskIndex, final int controlIndex) {
        return "element." + elementIndex + ".risk." + riskIndex + ".key_control." +  controlIndex;
    }
    
    public void setKeyControlAttributesNum(final int elementIndex, final int riskIndex, final int controlIndex, final int attributesNum) {
        putInt(keyControlPrefix(elementIndex, riskIndex, controlIndex) + ".attributes_num", attributesNum);
    }
    
    public void setKeyControlAttributeKey(final int elementIndex, final int riskIndex, final int controlIndex, final int attributeIndex, final String key) {
        putString(keyControlPrefix(elementIndex, riskIndex, controlIndex) + ".attribute." +  attributeIndex + ".key", key);
    }

    public void setKeyControlAttributeType(final int elementIndex, final int riskIndex, final int controlIndex, final int attributeIndex, final String type) {
        putString(keyControlPrefix(elementIndex, riskIndex, controlIndex) + ".attribute." +  attributeIndex + ".type", type);
    }

    public void setKeyControlAttributeValue(final int elementIndex, final int riskIndex, final int controlIndex, final int attributeIndex, final String value) {
        putString(keyControlPrefix(elementIndex, riskIndex, controlIndex) + ".attribute." +  attributeIndex + ".value", value);
    }
        

    public int getElementNum() {
        return getInt("element_num");
    }

    public void setElementNum(final int elementNum) {
        putInt("element_num", elementNum);
    }

    public String getElementName(final int elementIndex) {
        return getString("element." + elementIndex + ".name");
    }

    public void setElementName(final int elementIndex, final String name) {
        putString("element." + elementIndex + ".name", name);
    }

    public String getElementTips(final int elementIndex) {
        return getString("element." + elementIndex + ".tips");
    }

    public String getElementLabel(final int elementIndex) {
        return getString("element." + elementIndex + ".label");
    }

    public String getElementType(final int elementIndex) {
        return getString("element." + elementIndex + ".type");
    }

    public void setElementType(final int elementIndex, final String type) {
        putString("element." + elementIndex + ".type", type);
    }

    /**
     * The type text must equal "ActionState" exactly; any other type, including "ObjectFlowState",
     * gives false.
     */
    public boolean isActionState(final int elementIndex) {
        return "ActionState".equals(getElementType(elementIndex));
    }

    /**
     * The resolved image is scaled to the given size by IconLoader before it is wrapped.
     */
    public ImageIcon getElementIcon(final int elementIndex, final int width, final int height) {
        final Image tmpImage = IconLoader.scaleImage(resolveElementImage(elementIndex), width, height);
        return new ImageIcon(tmpImage);
    }
    
    /**
     * Chooses an image in three steps: the icon content of the element's stereotype profile, else
     * the icon that ShapeDefinition maps to the first stereotype name, else the built-in
     * ActionState image.
     */
    private Image resolveElementImage(final int elementIndex) {
        Image image = null;
        final String profile = getElementStereotypeProfile(elementIndex);
        // An empty profile, which saveStateStereotypes writes when the presentation has no icon
        // ID, falls through to the stereotype-name lookup.
        if (profile.length() > 0) {
            final String iconContent = getStereotypeIcon(profile);
            final StereotypeDefinition stereotype = new StereotypeDefinition();
            stereotype.setIconContent(iconContent);
            image = stereotype.getIconImage();
        } else {
            final String[] stereotypes = getElementStereotypes(elementIndex);
            if (stereotypes.length > 0) {
                // Only the first stereotype name picks the icon; a null mapping or a failed load
                // leaves image null for the fallback.
                final String iconName = ShapeDefinition.iconFor(stereotypes[0]);
                if (iconName != null) {
                    final ImageIcon icon = IconLoader.loadIconByPath(iconName);
                    if (icon != null) {
                        image = icon.getImage();
                    }
                }
            }
       }
       // Fallback so the method always returns an image when that resource loads.
       if (image == null) {
            image = IconLoader.loadIconByPath("/com/fenralia/judebiz/resource/images/ActionState.gif").getImage();
       }
       return image;
    }
    
    /**
     * 指定された要素のステレオタイプ名の一覧を求める。
     *
     * @param elementIndex 要素のインデックス
     * @return カンマで区切られたステレオタイプ名の配列
     */
    public String[] getElementStereotypes(final int elementIndex) {
        // Splits on commas with no trimming; setElementStereotypeList joins names with "," and no
        // spaces, so the two match.
        return getString("element." + elementIndex + ".stereotypes").split(",");        
    }
    public void setElementStereotypeList(final int elementIndex, final List stereotypeList) {
        // Builds the comma list: stereotypes named A and B give "A,B", and an empty list stores
        // "".
        String stereotypes = "";
        for (int i = 0; i < stereotypeList.size(); i++) {
            final UStereotype stereotype = (UStereotype) stereotypeList.get(i);
            if (i != 0) {
                stereotypes += ",";
            }
            stereotypes += stereotype.getNameString();
        }
        putString("element." + elementIndex + ".stereotypes", stereotypes);
    }

    public void setElementStereotypes(final int elementIndex, final String stereotypes) {
        putString("element." + elementIndex + ".stereotypes", stereotypes);
    }        
    
    /**
     * Profile keys have the form "stereotype.<id>", and the .name, .type, .icon and .definition
     * values are stored under that prefix by the methods below.
     */
    public String getElementStereotypeProfile(final int elementIndex) {
        return getString("element." + elementIndex +".stereotype_profile");        
    }
    public void setElementStereotypeProfile(final int elementIndex, final String stereotypeProfile) {
        putString("element." + elementIndex +".stereotype_profile", stereotypeProfile);        
    }
    public String getStereotypeName(final String stereotypeProfile) {
        return getString(stereotypeProfile + ".name");        
    }
    public void setStereotypeName(final String stereotypeProfile, final String stereotypeName) {
        putString(stereotypeProfile + ".name", stereotypeName);        
    }
    public boolean isStereotypeActionState(final String stereotypeProfile) {
        return "ActionState".equals(getString(stereotypeProfile + ".type"));
    }
    public void setStereotypeType(final String stereotypeProfile, final String stereotypeType) {
        putString(stereotypeProfile + ".type", stereotypeType);        
    }
    public String getStereotypeIcon(final String stereotypeProfile) {
        return getString(stereotypeProfile + ".icon");
    }
    public void setStereotypeIcon(final String stereotypeProfile, final String stereotypeIcon) {
        putString(stereotypeProfile + ".icon", stereotypeIcon);        
    }
    public String getStereotypeDefinition(final String stereotypeProfile) {
        return getString(stereotypeProfile + ".definition");
    }
    public void setStereotypeDefinition(final String stereotypeProfile, final String stereotypeDefinition) {
        putString(stereotypeProfile + ".definition", stereotypeDefinition);        
    }

    /**
     * 指定された要素の内部情報を移動する。
     * 別の属性の実装に移動させるメソッドを呼び出すだけ。
     *
     * @param elementIndex 要素データのインデックス
     * @param aModel 移動先のインスタンス
     */
    public void moveElementTo(final int elementIndex, final ButtonModel aModel) {
        // Moves data between the properties objects of two models, so both must be in file mode.
        properties.moveElement(elementIndex, aModel.properties);
    }

    /**
     * 指定された要素の内部情報を削除する。
     * 別の属性の実装に削除させるメソッドを呼び出すだけ。
     *
     * @param aElementIndex 要素データを削除するためのインデックス
     */
    public void removeElement(final int aElementIndex) {
        properties.removeElement(aElementIndex);
    }

    /**
     * 指定された要素indexの要素を入れ換える。
     * 別の属性の実装に入れ換えさせるメソッドを呼び出すだけ。
     *
     * @param aIndex1
     * @param aIndex2
     */
    public void swapElementOrder(final int aIndex1, final int aIndex2) {
        properties.swapElementOrder(aIndex1, aIndex2);
    }

    /**
     * 状態の内容を指定された要素として保存する。
     *
     * @param aElementIndex 今更新する要素のインデックス
     * @param state 保存する状態
     */
    public void saveState(final int aElementIndex, final USimpleState state) {
        // The type and name are written first, then risks and stereotype data.
        saveStateBasics(aElementIndex, state);
        saveStateDetails(aElementIndex, state);
    }

    private void saveStateBasics(final int aElementIndex,
            final USimpleState state) {
        setElementTypeFromState(aElementIndex, state);
        setElementName(aElementIndex, state.getNameString());
    }

    public void setElementTypeFromState(final int aElementIndex,
            final USimpleState state) {
        String type;
        // Any state that is not an object flow state is recorded as "ActionState".
        if (state instanceof UObjectFlowState) {
            type = "ObjectFlowState";
        } else {
            type = "ActionState";
        }
        setElementType(aElementIndex, type);
    }

    private void saveStateDetails(final int aElementIndex,
            final USimpleState state) {
        saveStateRisks(aElementIndex, state);
        saveStateStereotypes(aElementIndex, state);
    }

    private void saveStateStereotypes(final int aElementIndex,
            final USimpleState state) {
        final List icons = state.getPresentations();
        // A state with no presentations returns early, leaving that element's stereotype keys as
        // they were.
        if (icons == null || icons.isEmpty()) {
            return;
        }
        // Only the first presentation's icon ID is used.
        final String iconID = ((IJomtPresentation) icons.get(0)).getIconID();
        if (iconID != null) {
            // The profile key "stereotype.<iconID>" matches the prefix applyProfileStereotype
            // writes the stereotype data under.
            setElementStereotypeProfile(aElementIndex, "stereotype." + iconID);
        } else {
            setElementStereotypeProfile(aElementIndex, "");
        }
        setElementStereotypeList(aElementIndex, state.getStereotypes());
        // Called with iconID even when it is null; nothing is written when no definition is found
        // for it.
        applyProfileStereotype(iconID);
        
        
    }
    
    /**
     * Indexed by StereotypeDefinition.getMetaModel(): 0 maps to "Classifier" and 1 to
     * "ActionState"; any other value would throw ArrayIndexOutOfBoundsException.
     */
    private static String[] metaModelNames = { "Classifier", "ActionState" };
    
    private void applyProfileStereotype(final String iconID) {
        // The definition is looked up in the profile named "jude.profiles", which
        // createActionState also adds to.
        final StereotypeDefinition definition = UMLProfileManager.instance().getProfile("jude.profiles")
                .getStereotypeDefinition(iconID);
        if (definition == null) {
            
        } else {
            // Writes name, type, icon and definition under the same "stereotype.<iconID>" prefix
            // that saveStateStereotypes stored as the element's profile.
            setStereotypeName("stereotype." + iconID, definition.getStereotype());
            setStereotypeType("stereotype." + iconID, metaModelNames[definition.getMetaModel()]);
            setStereotypeIcon("stereotype." + iconID, definition.getIconContent());
            setStereotypeDefinition("stereotype." + iconID, definition.getDefinition());
            
        }
    }

    private void saveStateRisks(final int aElementIndex,
            final USimpleState state) {
        final List risks = SimpleRisk.getRisksFromSimpleState(state);
        // The count is written before the risks: two risks give risk_num 2 and keys under "risk.1"
        // and "risk.2", with index - 1 mapping back into the list.
        setRiskNum(aElementIndex, risks.size());
        for (int index = 1; index <= risks.size(); ++index) {
            final Risk risk = (Risk) risks.get(index - 1);
            saveRisk(aElementIndex, index, risk);
            List keys = risk.getKeyControl();
            // Each risk gets its control_num, then its key controls numbered from 1 in list order.
            setRiskControlNum(aElementIndex, index, keys.size());
            for (int keyIndex = 1; keyIndex <= keys.size(); ++keyIndex) {
                saveKeyControl(aElementIndex, index, keyIndex, (KeyControl) keys.get(keyIndex - 1));
            }
        }
    }

    /**
     * リスクの属性を保存するメソッド。
     *
     * @param elementIndex 要素のインデックス
     * @param riskIndex リスクのインデックス
     * @param aRisk 保存するリスク情報
     */
    public void saveRisk(final int elementIndex, final int riskIndex, final Risk aRisk) {
        // Attributes are numbered from 1 in key-set iteration order, after their total is written
        // as attributes_num.
        int index = 0;
        setRiskAttributesNum(elementIndex, riskIndex, aRisk.getValues().keySet().size());
        for (final Iterator ite = aRisk.getValues().keySet().iterator(); ite.hasNext();) {
            index++;
            final String key = (String) ite.next();
            String value = "";
            final Object obj = aRisk.getObject(key);
            String type;
            // Type tag: Boolean gives "boolean", Integer gives "int", and anything else, including
            // null, gives "string"; String.valueOf turns a null value into "null".
            if (obj instanceof Boolean) {
                type = "boolean";
            } else if (obj instanceof Integer) {
                type = "int";
            } else {
                type = "string";
            }
            value = String.valueOf(obj);
            setRiskAttributeKey(elementIndex, riskIndex, index, key);
            setRiskAttributeType(elementIndex, riskIndex, index, type);
            setRiskAttributeValue(elementIndex, riskIndex, index, value);
        }
    }

    public void saveKeyControl(final int elementIndex, final int riskIndex, final int keyIndex, final KeyControl aKey) {
        // Same numbering and type tagging as saveRisk, under the key-control prefix.
        int index = 0;
        setKeyControlAttributesNum(elementIndex, riskIndex, keyIndex, aKey.getValues().keySet().size());

        for (final Iterator ite = aKey.getValues().keySet().iterator(); ite.hasNext();) {
            index++;
            final String key = (String) ite.next();
            String value = "";
            final Object obj = aKey.getObject(key);
            String type;
            if (obj instanceof Boolean) {
                type = "boolean";
            } else if (obj instanceof Integer) {
                type = "int";
            } else {
                type = "string";
            }
            value = String.valueOf(obj);
            setKeyControlAttributeKey(elementIndex, riskIndex, keyIndex, index, key);
            setKeyControlAttributeType(elementIndex, riskIndex, keyIndex, index, type);
            setKeyControlAttributeValue(elementIndex, riskIndex, keyIndex, index, value);
        }

    }

    /**
     * Registers a new action-state stereotype definition in the default profile, then writes a
     * fresh element with no risks whose profile, stereotype list and stereotype keys all refer to
     * that definition.
     */
    public void createActionState(final int elementIndex, final String iconContent) {
        final StereotypeDefinition definition = new StereotypeDefinition();
        definition.setIcon(iconContent);
        definition.setMetaModel(StereotypeDefinition.ACTION_STATE_INT);
        definition.setDefinition("");
        // The default profile is ensured before it is looked up and added to.
        UMLProfileManager.instance().ensureDefaultUMLProfile();
        UMLProfileManager.instance().getProfile("jude.profiles").addStereotypeDefinition(definition);

        
        setElementName(elementIndex, getDefaultActionLabel());
        setElementType(elementIndex, "ActionState");
        // The definition's UUID plays the part of the icon ID, giving the same "stereotype.<id>"
        // form as saved states.
        setElementStereotypeProfile(elementIndex, "stereotype." + definition.getUuid());
        setRiskNum(elementIndex, 0);
        // element_num is set to this element's index.
        setElementNum(elementIndex);
        setElementStereotypes(elementIndex, definition.getStereotype());
        setStereotypeName("stereotype." + definition.getUuid(), definition.getStereotype());
        setStereotypeType("stereotype." + definition.getUuid(), metaModelNames[definition.getMetaModel()]);
        setStereotypeIcon("stereotype." + definition.getUuid(), definition.getIconContent());
        setStereotypeDefinition("stereotype." + definition.getUuid(), definition.getDefinition());            
    }

    /**
     * Falls back to "Action" when the resource key is missing.
     */
    private String getDefaultActionLabel() {
        try {
            return ResourceManager.getInstance().getString("projectview.label.action.label");
        } catch (MissingResourceException e) {
            return "Action";
        }
    }
    
}
