/*
 * Model node for a diagram. When the node is registered, it goes over every presentation on the
 * diagram whose model isKnown accepts. For each one it climbs the chain of enclosing container
 * presentations. At each container it asks DiagramRegistry to register that container's model if
 * it is not yet known.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * 図のモデルノード
 */
public class DiagramContainerUpdater extends ModelElementNode {

    public UDiagram diagram = null;

    /**
     * コンストラクタ
     * 
     * @param element
     *            対象となるUElement
     */
    public DiagramContainerUpdater(UElement element) {
        super(element);

        // The element is cast to UDiagram, so this node may only be built for a diagram.
        diagram = (UDiagram) element;
    }

    /**
     * 図が登録されたときに、Presentationをリロードする。
     */
    public void onRegistered() {
        // The parent's registration runs before the presentations are walked.
        super.onRegistered();
        reload();
    }

    /**
     * Presentationのリロード
     */
    public void reload() {
        updatePresentations();
    }

    /**
     * 対象となる要素のPresentationについて、コンテナのPresentationを処理する。
     */
    public void updatePresentations() {
        List pres = diagram.getPresentations();
        for (int i = 0; i < pres.size(); i++) {
            IUPresentation up = (IUPresentation) pres.get(i);
            UModelElement model = up.getModel();
            // Presentations without a model are skipped.
            if (model == null) {
                continue;
            }
            if (isKnown(model)) {
                removeContainerPresentation(up);
            }
        }
    }

    /**
     * コンテナのPresentationを上位へ向かって順に処理する。
     * 
     * @param up 対象となるPresentation
     */
    private void removeContainerPresentation(IUPresentation up) {
        // The recursion stops at the first presentation that is not an IJomtPresentation or has no
        // container. With A inside B inside C, starting from A registers B's model and then C's.
        if (!(up instanceof IJomtPresentation)) {
            return;
        }

        IJomtPresentation jp = (IJomtPresentation) up;
        IRectPresentation container = jp.getContainer();
        if (container == null) {
            return;
        }

        UModelElement model = container.getModel();
        // Each container's model is registered through a fresh ElementRegistrar, which does
        // nothing for models already known.
        ElementRegistrar register = DiagramRegistry.getInstance().createModelPresentation(model);
        register.registerIfUnknown();

        removeContainerPresentation(container);
    }
}
