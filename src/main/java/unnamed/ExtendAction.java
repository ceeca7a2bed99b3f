/*
 * Model-element adapter for an extend relationship that, once registered, also creates and
 * registers fresh presentations for the base and the extension use cases it joins.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

public class ExtendAction extends ElementAdapter {
    private UExtend extend = null;
    public ExtendAction(UElement modelElement) {
        super(modelElement);
        // The cast throws ClassCastException for any element that is not a UExtend.
        this.extend = (UExtend) modelElement;
    }

    /**
     *refresh
     **/
    public void onRegistered() {
        super.onRegistered();
        refreshEndpoints();
    }
    private void refreshEndpoints() {
        UUseCase base = extend.getBase();
        UUseCase extension = extend.getExtension();

        // 基底ユースケースと拡張ユースケースの表示を更新する
        DiagramRegistry.getInstance()
            .createPresentation(base).register();

        DiagramRegistry.getInstance()
            .createPresentation(extension).register();
    }
}
