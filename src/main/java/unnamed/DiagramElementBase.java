package unnamed;

import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * ダイアグラムを構成要素を表すクラス
 */
public abstract class DiagramElementBase {
    
    /** UMLのパッケージ */
    public UPackage ownerPackage;
    
    /** 名前 */
    public String name = null;

    /** タイトル */
    public String title;

    /** 定義 */
    public String description;
    
    /** ステレオタイプ */
    public String stereotype = null;
    
    /** 種別 */
    public String kind = null;
    
    /** 子の表示 */
    public List children = new ArrayList();
    
    /**
     * Constructor
     */
    public DiagramElementBase() {
        // Do nothing.
    }
    
    /**
     * UMLのパッケージを設定する。
     * @param ownerPackage UPackage
     */
    public void setOwnerPackage(UPackage ownerPackage) {
        // Only stores the reference; loadFromTable implementations decide how it is used.
        this.ownerPackage = ownerPackage;
    }
    
    /**
     * 名前を設定
     * @param name String
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * タイトル名を設定時
     * @param name タイトル名 (String)
     */
    public void setTitle(String name) {
        this.title = name;
    }

    /**
     * 定義を設定時
     * @param description 定義 (String)
     */
    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * ステレオタイプの設定を設定時
     * @param stereotype ステレオタイプの設定 (String)
     */
    public void setStereotype(String stereotype) {
        this.stereotype = stereotype;
    }
    
    /**
     * 種別の設定を設定時
     * @param kind 種別の設定 (String)
     */
    public void setKind(String kind) {
        this.kind = kind;
    }
    
    /**
     * 子の表示を設定時
     * @param child 子の表示
     */
    public void addChild(PresentationBase child) {
        // Each child is a PresentationBase kept in the order added.
        children.add(child);
    }
    
    /**
     * モデルをハッシュテーブルから読み込みます。
     * @param hash ハッシュテーブル
     */
    public abstract void loadFromTable(Hashtable hash);
}
