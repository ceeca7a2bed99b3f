/*
 * Hands the element to the superclass and keeps it cast to UUsage; any other element type throws
 * ClassCastException.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;

/**
 * 使う関係
 */
public class UsageFigure extends DependencyPropView {

    /** 使用関係 */
    private UUsage usage = null;

    /**
     * コンストラクタ
     */
    public UsageFigure(final UElement element) {
        super(element);
        usage = (UUsage) element;
    }
    
}
