/*
 * Presents a merge node backed by a junction pseudostate. The size bounds are fixed: minimum
 * 10x10, and default and initial 30x20. Width and height can each be overridden by the first
 * tagged value whose body is "true" and whose tag name N has a positive "activity.N.merge.width"
 * or "activity.N.merge.height" option. If none matches, the superclass size is used.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.List;

import unnamed.IconLoader;

/**
 * マージのプレゼンテーションクラスです。
 *
 */
public class MergePresentation extends PseudoStatePresentation implements
        IMergePresentation {

    /** serialVersionUID */
    public static final long serialVersionUID = -577175615705292933L;

    /**
   	 * モデルの型をチェックします。
   	 * @param modelElement モデルの型をチェックする要素
   	 * @return 正しい場合は true
   	 */
    public boolean isValidModel(UModelElement modelElement) {
        // Accepted only when the element is a pseudostate of kind JUNCTION and the superclass
        // check also passes.
        if (modelElement instanceof UPseudostate) {
            UPseudostate pseudo = (UPseudostate) modelElement;
            if (pseudo.getKind().equals(UPseudostateKind.JUNCTION)) {
                if (super.isValidModel(modelElement)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
   	 *  マージを返します。
   	 * @return マージ
   	 */
    public UPseudostate getMerge() {
        // Assumes the model passed isValidModel; any other model type throws ClassCastException
        // here.
        return (UPseudostate) getModel();
    }


    /**
   	 * プレゼンテーションの幅を設定します。
   	 * @param width プレゼンテーションの幅
   	 */
    public void setWidth(double width) {
        super.setWidth(width);
    }

   	/**
   	 * プレゼンテーションの高さを設定します。
   	 * @param height プレゼンテーションの高さ
   	 */
    public void setHeight(double height) {
        super.setHeight(height);
    }


    /**
   	 * 最小の幅を返します。
   	 * @return 最小の幅
   	 */
    public double getMinWidth() {
         return 10.0;
    }



    /**
   	 * 最小の高さを返します。
   	 * @return 最小の高さ
   	 */
    public double getMinHeight() {
        return 10.0;
    }


    /**
   	 * デフォルトの幅を返します。
   	 * @return デフォルトの幅
   	 */
    public double getDefaultWidth() {
        return 30.0;
    }


    /**
   	 *  デフォルトの高さを返します。
   	 * @return デフォルトの高さ
   	 */
    public double getDefaultHeight() {
        return 20.0;
    }


    /**
   	 * 初期の幅を返します。
   	 * @return 初期の幅
   	 */
    public double getInitialWidth() {
        // Initial size equals default size, so a new merge node starts at 30x20.
        return getDefaultWidth();
    }


    /**
   	 * 初期の高さを返します。
   	 * @return 初期の高さ
   	 */
    public double getInitialHeight() {
        return getDefaultHeight();
	}


    /**
     * タグ付き値に応じた幅を返します。
     * @return 幅
     */
    public double getWidth() {
        UPseudostate merge = getMerge();
        List taggedValue = merge.getTaggedValue();
        String mindMapLabel = "";
        // Tagged values are scanned in list order, and the first one that yields a positive width
        // wins.
        for (int i = 0; i < taggedValue.size(); i++) {

            UTaggedValue gold = (UTaggedValue) taggedValue.get(i);
            String checked =  gold.getValue().getBody();
            // Only an exact, case-sensitive "true" body enables the tag's option.
            if (checked.equals("true")) {
               mindMapLabel =  gold.getTag().getName();
               String name = IconLoader.getOptionalString("activity."+mindMapLabel + ".merge.width");
               if(name != null){
                   // A non-numeric option throws NumberFormatException. A zero or negative value
                   // is skipped and the scan continues.
                   double resultWidth=Double.parseDouble(name);
                   if(resultWidth > 0.0){
                       return resultWidth;
                   }
               }
            }
        }
        return super.getWidth();
    }



    /**
     * タグ付き値に応じた高さを返します。
     * @return 高さ
     */
    public double getHeight() {
        UPseudostate merge = getMerge();
        List taggedValue = merge.getTaggedValue();
        String mindMapLabel = "";
        // Mirrors getWidth, using the ".merge.height" option key.
        for (int i = 0; i < taggedValue.size(); i++) {

            UTaggedValue gold = (UTaggedValue) taggedValue.get(i);
            String checked =  gold.getValue().getBody();
            if (checked.equals("true")) {
               mindMapLabel =  gold.getTag().getName();
               String name = IconLoader.getOptionalString("activity."+mindMapLabel + ".merge.height");
               if(name != null){
                   double resultWidth=Double.parseDouble(name);
                   if (resultWidth > 0.0) {
                       return resultWidth;
                   }
               }
            }
        }
        return super.getHeight();
    }
}
