/*
 * Wraps a behavioral-feature element for editing and, once registered, creates and registers an
 * edit view for every parameter the feature lists. The constructor casts the element, so any
 * element that is not a UBehavioralFeature fails with a ClassCastException at construction.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import java.util.List;

/**
 * 振舞い機能とそのパラメータを扱う
 * @see UBehavioralFeature
 */
public class BehavioralFeatureView extends ElementEditSupport {
	private UBehavioralFeature feature = null;

    public BehavioralFeatureView(UElement element) {
        super(element);
        feature = (UBehavioralFeature)element;
    }

    /** 自身に加えて各パラメータのビューも作成する */
    public void onRegistered(){
        super.onRegistered();
        // Parameter views are registered only after this feature's own registration.
        addParameterViews();
    }
	/** パラメータの表示＆編集ビューを追加する */
    private void addParameterViews(){
        List params = feature.getParameters();
        for(int i=0;i<params.size();i++){
            UParameter param = (UParameter)params.get(i);
            // Each parameter view registers itself immediately, and the object is not kept here.
            new ParameterStateEdit(param).register();
        }
    }
}
