package JP.co.obnevio.caddies.uml.java;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotypeImp;

import java.util.Hashtable;

/**
 * ステレオタイプにアイコン種別を加えたクラスです。
 */
public class JUStereotypeImp extends UStereotypeImp implements JUStereotype {

    public static final long serialVersionUID = 6203571944825611037L;

    /**
     * アイコン種別。
     */
    public int iconType = 0;

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int type) {
        iconType = type;
        setChanged();
    }

    public void storeState(Hashtable table) {
        super.storeState(table);
        // Always written, even when 0, so restoring a table saved here always resets the icon
        // type.
        table.put("javaStereotypeIconType", Integer.valueOf(iconType));
    }

    /**
     * A missing entry keeps the current icon type.
     */
    public void restoreState(Hashtable table) {
        Integer type = (Integer) table.get("javaStereotypeIconType");
        if (type != null) {
            iconType = type.intValue();
        }
        super.restoreState(table);
    }
}
