package unnamed;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.event.PopupMenuListener;

/**
 * addActionHandler attaches the listener to every item, not to the menu itself.
 */
public interface PopupMenu extends
        UseCaseContext {

    /**
     * ポップアップメニューを表示する。
     * @param invoker ポップアップメニューの表示元
     * @param x 表示位置のｘ座標
     * @param y 表示位置のｙ座標
     */
    public void showPopup( Component invoker, int x, int y ) ;

    /**
     * メニューを構成する項目を取得する。
     *
     * @return メニュー項目の配列
     */
    public ItemHolder[] getItems() ;

    /**
     * ポップアップメニューにPopupMenuListenerを登録する。
     * @param l リスナー
     */
    public void addMenuListener( PopupMenuListener l ) ;

    /**
     * ポップアップメニューを構成するメニュー項目すべてに
     * アクションリスナーを登録する。
     * @param l リスナー
     */
    public void addActionHandler( ActionListener l ) ;

    void removeActionHandlers();
}
