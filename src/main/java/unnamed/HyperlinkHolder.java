package unnamed;

import java.util.Map;

import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

/**
 * スタイルを持つ要素(プレゼンテーションとプロジェクトのモデル)のインタフェース
 *
 */
public interface HyperlinkHolder {

    /**
     * スタイルを追加する
     *
     * @param key スタイルのキー
     * @param value スタイルの値
     */
    public void addStyleMap(String key, String value);

    /**
     * スタイルを削除する
     *
     * @param key スタイルのキー
     */
    public void removeStyleMap(String key);

    /**
     * スタイルをすべて削除する
     */
    public void clearStyleMap();

    /**
     * 自身に設定されたスタイルを返す
     *
     * @return スタイルのキーと値のマップ、無ければ null
     */
    public Map getStyleMap();

    /**
     * スタイルをまとめて設定する
     *
     * @param styles スタイルのキーと値のマップ
     */
    public void setStyles(Map styles);

    /**
     * 自身に設定されたスタイルの値を返す
     *
     * @param key スタイルのキー
     * @return スタイルの値、無ければ null
     */
    public String getStyleMapFromKey(String key);

    /**
     * スタイルの値を返す。自身に無ければ図、プロジェクト、システムの既定値の順に探す
     *
     * @param key スタイルのキー
     * @return スタイルの値
     */
    public String getValueStringWithAuto(String key);

    /**
     * 図に設定された既定値を返す
     *
     * @param key スタイルのキー
     * @return スタイルの値
     */
    public String getDefaultStyleFromDiagram(String key);

    /**
     * プロジェクトに設定された既定値を返す
     *
     * @param project プロジェクトのモデル
     * @param key スタイルのキー
     * @return スタイルの値
     */
    public String getDefaultStyleFromProject(UModel project, String key);

    /**
     * システムの既定値を返す
     *
     * @param key スタイルのキー
     * @return スタイルの値
     */
    public String getDefaultStyleFromSystem(String key);

    /**
     * スタイルの既定値を持つプロジェクトのモデルを返す
     *
     * @return プロジェクトのモデル
     */
    public UModel getProject();

    /**
     * 図の既定値のキーを返す
     *
     * @param key スタイルのキー
     * @return 図の既定値のキー
     */
    public String getStyleKeyForDiagram(String key);

    /**
     * このスタイルのキーを扱えるかを返す
     *
     * @param key スタイルのキー
     * @return 扱えるなら true
     */
    public boolean isSupportedStyleKey(String key);

    /**
     * UML の表記に縛られているかを返す
     *
     * @return 縛られているなら true
     */
    public boolean isBindedByUMLNotation();

}
