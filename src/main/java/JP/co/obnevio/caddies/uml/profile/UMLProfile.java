/*
 * Keeps a named list of StereotypeDefinition objects, in insertion order and with duplicates
 * allowed. Lookups walk the list from the start. getStereotypeDefinition returns the first
 * definition with a matching id. getValidStereotypeDefinitionsByName filters the list by icon
 * presence, stereotype name and StereotypeDefinition.isValidIcon. The list is handed out and
 * replaced by reference, so callers share it with the profile.
 */
package JP.co.obnevio.caddies.uml.profile;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * UMLプロファイルを管理するクラス
 *
 */
public class UMLProfile {

    /** プロファイル名 */
    private String name = null;

    /** ステレオタイプ定義情報 */
    private List stereotypeDefinitions = null;

    /**
     * constructor.
     * @param name プロファイル名
     */
    public UMLProfile(String name){
        this.name = name;
        // A raw list; every entry is cast to StereotypeDefinition when it is read.
        stereotypeDefinitions = new ArrayList();
    }

    /**
     * @return プロファイル名
     */
    public String getName(){
        return name;
    }

    /**
     * プロファイル名を設定する。
     * @param name プロファイル名
     */
    public void setName(String name){
        this.name = name;
    }

    /**
     * @return ステレオタイプ定義リスト
     */
    public List getAllStereotypeDefinitions(){
        // Returns the live list itself, so changes a caller makes to it change the profile.
        return stereotypeDefinitions;
    }

    /**
     * ステレオタイプ定義リストを設定する。
     * @param definitions ステレオタイプ定義リスト
     */
    public void setStereotypeDefinitions(List definitions){
        // The given list is kept as is; every element must be a StereotypeDefinition, or the casts
        // in the lookups fail.
        this.stereotypeDefinitions = definitions;
    }

    /**
     * @param uuid id
     * @return uuidが一致したステレオタイプ定義情報
     */
    public StereotypeDefinition getStereotypeDefinition(String uuid){
        // The first definition with a matching id wins, and null means none matched; each stored
        // id must be non-null because equals is called on it.
        StereotypeDefinition stereoDef = null;
        Iterator it = stereotypeDefinitions.iterator();
        while(it.hasNext()){
            StereotypeDefinition candidate = (StereotypeDefinition)it.next();
            if(candidate.getUuid().equals(uuid)){
                stereoDef = candidate;
                break;
            }
        }
        return stereoDef;
    }

    /**
     * ステレオタイプ定義を追加する。
     * @param uuidStr ID
     * @param metaModel メタモデル
     * @param stereotypeStr ステレオタイプ
     * @param definitionStr 定義情報
     * @param iconExtensionStr アイコン拡張子
     * @param iconContentStr アイコンコンテント
     */
    public void addStereotypeDefinition(
            String uuidStr,
            int metaModel,
            String stereotypeStr,
            String definitionStr,
            String iconExtensionStr,
            String iconContentStr){

        // The full constructor decodes the icon content at once, before the definition is added.
        this.addStereotypeDefinition(new StereotypeDefinition(
                uuidStr,
                metaModel,
                stereotypeStr,
                definitionStr,
                iconExtensionStr,
                iconContentStr));
    }

    /**
     * ステレオタイプ定義を追加する。
     * @param stereotypeDefinition ステレオタイプ定義情報
     */
    public void addStereotypeDefinition(StereotypeDefinition stereotypeDefinition){
        // No duplicate check is made; an equal definition may be added twice.
        stereotypeDefinitions.add(stereotypeDefinition);
    }

    /**
     * ステレオタイプ定義を削除する。
     * @param stereotypeDefinition ステレオタイプ定義情報
     */
    public void removeStereotypeDefinition(
            StereotypeDefinition stereotypeDefinition){
        // The definition is marked changed before removal. List.remove uses
        // StereotypeDefinition.equals, so it removes the first entry whose fields all match, which
        // may be a different object.
        stereotypeDefinition.setChanged();
        stereotypeDefinitions.remove(stereotypeDefinition);
    }

    /**
     * 全てのステレオタイプを削除する。
     */
    public void clearStereotypeDefinitions(){
        // Unlike removeStereotypeDefinition, clearing does not mark any definition as changed.
        stereotypeDefinitions.clear();
    }

    /**
     * 条件が合致するステレオタイプリストを取得する。
     * @param element UElement
     * @param diagram UDiagram
     * @param sStereotype ステレオタイプ
     * @param isOnlyHasIcon 判定情報
     * @return
     * 条件の合致するステレオタイプ
     */
    public List getValidStereotypeDefinitionsByName(
            UElement element,
            UDiagram diagram,
            String sStereotype,
            boolean isOnlyHasIcon){

        boolean valid = false;
        List iconDefinitions = new ArrayList();
        StereotypeDefinition stereotypeDefinition = null;
        Iterator it = stereotypeDefinitions.iterator();
        while(it.hasNext()){
            stereotypeDefinition = (StereotypeDefinition)it.next();

            // When only definitions with icons are wanted, getIconImage may decode content here,
            // and definitions whose content cannot be decoded are skipped.
            if(isOnlyHasIcon
                    && stereotypeDefinition.getIconImage() == null){
                continue;
            }

            // Each stored stereotype name must be non-null. A null sStereotype simply never
            // matches.
            if(stereotypeDefinition.getStereotype().equals(sStereotype)){
                valid = stereotypeDefinition.isValidIcon(element,
                        diagram,
                        sStereotype);
                if(valid){
                    iconDefinitions.add(stereotypeDefinition);
                }
            }
        }

        // Builds a new list on every call, in profile order, and returns it empty when nothing
        // matches.
        return iconDefinitions;
    }
}
