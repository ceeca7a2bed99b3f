/*
 * Modal dialog base holding the items, two EntityRoot values and a read-only flag for a subclass.
 * It keeps its screen bounds in AppContext.viewPreferences under four keys the subclass supplies.
 * The constructor builds the content through initContents, then restores saved bounds or falls
 * back to getDefaultSize centered on the owner. saveBounds writes the bounds back, and translate
 * looks up labels with the key itself as fallback.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityRoot;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JDialog;
import javax.swing.JFrame;

/** 位置とサイズをリソースに保存・復元するモーダルダイアログ。
 */

public abstract class PersistentDialog extends JDialog implements ActionListener {
    /** 対象項目のリスト。
     */
    public List items;

    /** ダイアログが確定されたかどうか。
     */
    public boolean confirmed;

    /** 対象のルート。
     */
    public EntityRoot targetRoot;

    /** 参照元のルート。
     */
    public EntityRoot sourceRoot;

    /** 読み取り専用かどうか。
     */
    public boolean readOnly;

    /** ダイアログ生成するコンストラクタだ。
     */
    public PersistentDialog(JFrame owner,
                               List items,
                               EntityRoot sourceRoot,
                               EntityRoot targetRoot,
                               boolean readOnly) {
        super(owner, true);
        this.items = items;
        this.sourceRoot = sourceRoot;
        this.targetRoot = targetRoot;
        this.readOnly = readOnly;

        // initContents, getSettingKeys and getDefaultSize run inside this superclass constructor,
        // before the subclass's own field initializers and constructor body. They must not rely on
        // subclass fields.
        initContents();

        Rectangle bounds = restoreBounds();
        if (bounds != null) {
            setBounds(bounds);
        } else {
            setSize(getDefaultSize());
            setLocationRelativeTo(owner);
        }
    }

    /** 標準サイズを取得する。
     */
    public abstract Dimension getDefaultSize();

    /** コンテンツを作成する。
     */
    public abstract void initContents();

    /**
     * 受け取りキーを訳す。見つからなければキーをそのまま返す。
     */
    public String translate(String key) {
        String value;
        try {
            value = ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            value = key;
        }
        return value;
    }

    /** ダイアログが確定されたかどうかを返す。
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    public List getItems() {
        return items;
    }

    public void handleResult(CompareItem item) {
    }

    private Rectangle restoreBounds() {
        String[] keys = getSettingKeys();
        // Keys are read in the order width, height, x, y. An array that is null or not exactly
        // four long means bounds are neither restored nor saved.
        if (keys == null || keys.length != 4) {
            return null;
        }

        int width = AppContext.viewPreferences.getIntWithDefault(keys[0]);
        // In easy merge mode the width read under that one key becomes 450, while height and
        // position still come from the preferences.
        if (ResourceManager.isEasyMergeMode()) {
            if (keys[0].equals("ui.easyMergeDialog.size.width")) {
                width = 450;
            }
        }
        int height = AppContext.viewPreferences.getIntWithDefault(keys[1]);
        int x = AppContext.viewPreferences.getIntWithDefault(keys[2]);
        int y = AppContext.viewPreferences.getIntWithDefault(keys[3]);
        // A -1 in any of the four values counts as no saved bounds, and the constructor falls back
        // to the default size.
        if (x == -1
            || y == -1
            || width == -1
            || height == -1) {
            return null;
        }

        return new Rectangle(x, y, width, height);
    }

    public void saveBounds() {
        String[] keys = getSettingKeys();
        if (keys == null || keys.length != 4) {
            return;
        }

        AppContext.viewPreferences.setInt(keys[0], getWidth());
        AppContext.viewPreferences.setInt(keys[1], getHeight());
        // getLocationOnScreen throws IllegalComponentStateException unless the dialog is showing,
        // so this must be called before it is hidden.
        AppContext.viewPreferences.setInt(keys[2], getLocationOnScreen().x);
        AppContext.viewPreferences.setInt(keys[3], getLocationOnScreen().y);
        AppContext.viewPreferences.store();
    }

    /**
     * リソースからboundsを取得/保存するためのキーの
     * 文字列を取得する。
     */
    public abstract String[] getSettingKeys();
}
