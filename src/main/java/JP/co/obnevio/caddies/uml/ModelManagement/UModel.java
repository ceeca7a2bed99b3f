package JP.co.obnevio.caddies.uml.ModelManagement;

import unnamed.HyperlinkHolder;

/**
 * Model
 * モデル
 */
public interface UModel extends UPackage, HyperlinkHolder{
}
