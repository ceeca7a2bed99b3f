/*
 * Wraps a UExtensionPoint as an IExtentionPoint and gives the same element to the named-element
 * base.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;

import com.fenralia.jude.api.inf.model.IElement;
import com.fenralia.jude.api.inf.model.IExtentionPoint;

/**
 * IExtentionPointのラッパークラス
 */
public class ExtensionPointWrapper extends NamedElementAdapter
        implements
            IExtentionPoint {

    /**
     * 拡張ポイント
     */
    public UExtensionPoint extensionPoint = null;

    public ExtensionPointWrapper(UExtensionPoint extensionPoint) {
        super(extensionPoint);
        this.extensionPoint = extensionPoint;
    }

    /**
     * 拡張ポイントを所有する要素を取得します。
     * 
     * @return 所有する要素
     */
    public IElement getOwner() {
        // The owner is whatever getExtensionPointInv returns, wrapped through the shared
        // ElementWrapperFactory.
        return ElementWrapperFactory.getInstance().wrap(extensionPoint.getExtensionPointInv());
    }
}
