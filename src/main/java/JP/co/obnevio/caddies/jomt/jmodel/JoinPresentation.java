/*
 * Presents a join pseudostate as a thin bar, 50 by 5 by default and 5 by 5 at minimum.
 * isValidModel accepts only pseudostates of kind JOIN that also pass the superclass check.
 * getWidth and getHeight let a tagged value whose body is "true" take its size from an optional
 * string keyed by the tag name, and otherwise fall back to the stored size. The
 * swimlane-independent flag is saved and restored through the state hashtable alongside the
 * superclass state.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UPseudostate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPseudostateKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.Hashtable;
import java.util.List;

import unnamed.IconLoader;

public class JoinPresentation extends PseudoStatePresentation implements
                IJoinPresentation {

    public static final long serialVersionUID = 9214645497537807273L;
    
     /** swimlane独立属性 */
     private boolean isSwimlaneIndepent;
    
    /**
     * コンストラクタです。 
     */
    public JoinPresentation() {
        super();
    }

    /**
     * このプレゼンテーションに対して、Activity Model を設定できるかどうか返します。<br>
     */
    public boolean isValidModel(UModelElement model) {
        // The type test must come before the cast below, and the cheaper kind test before the
        // superclass check.
        if (!(model instanceof UPseudostate)) {
            return false;
        }

        if (!((UPseudostate) model).getKind().equals(UPseudostateKind.JOIN)) {
            return false;
        }

        if (!super.isValidModel(model)) {
            return false;
        }
        return true;
    }
    
    /**
     * モデルを返します。<br>
     * @return モデル
     */
    public UPseudostate getJoin() {
        return (UPseudostate) getModel();
    }
    
    public void setWidth(double w) {
        super.setWidth(w);
    }

    public void setHeight(double h) {
        super.setHeight(h);
    }

    /**
     * Initial size equals the default, so a new join starts as a 50 by 5 bar.
     */
    public double getInitialWidth() {
        return getDefaultWidth();
    }

    public double getInitialHeight() {
        return getDefaultHeight();
    }

    public double getMinWidth() {
        return 5;
    }

    public double getMinHeight() {
        return 5;
    }

    public double getDefaultWidth() {
        return 50;
    }

    public double getDefaultHeight() {
        return 5;
    }

    /**
     * 対応するモデルから幅を取得して返します。tagged value でサイズを変更できるようにする。
     */
    public double getWidth() {

        // For each tagged value with body exactly "true", the tag name builds the key
        // "activity.<name>.width". The first entry giving a positive value wins. For example, tag
        // "wide" with "activity.wide.width" set to "80" yields 80.
        String profileName = "";
        List taggedValues = this.getJoin().getTaggedValue();
        for (int j = 0; j < taggedValues.size(); j++) {// tagged value
            UTaggedValue tagValue = (UTaggedValue) taggedValues.get(j);
            
            if (tagValue.getValue().getBody().equals("true")) {
                profileName = tagValue.getTag().getName();
                profileName = IconLoader.getOptionalString("activity."
                                + profileName + ".width");
                if (profileName != null) {
					// Zero or negative values are ignored, and the scan moves on to the next
					// tagged value.
					if (Double.parseDouble(profileName) > 0) {
						return Double.parseDouble(profileName);
					}
				}
            }
    
        }
        return super.getWidth();
    }

    /**
     * 対応するモデルから高さを取得して返します。tagged value でサイズを変更できるようにする。
     */
    public double getHeight() {
    	
        // Same lookup as getWidth, with the key suffix ".height".
        String profileName = "";
        List taggedValues = this.getJoin().getTaggedValue();
        for (int j = 0; j < taggedValues.size(); j++) {// tagged value
            UTaggedValue tagValue = (UTaggedValue) taggedValues.get(j);
            
            if (tagValue.getValue().getBody().equals("true")) {
                profileName = tagValue.getTag().getName();
                profileName = IconLoader.getOptionalString("activity."
                                + profileName + ".height");
                if (profileName != null) {
                    if (Double.parseDouble(profileName) > 0) {
                        return Double.parseDouble(profileName);
                    }
                }
            }
        }
        return super.getHeight();
    }
    
    /**
     * 保存、保存のために、オブジェクトの固有状態を復元します。  <br>
     */
    public void restoreState(Hashtable h) {
        // Marks the observable changed before restoring. A missing key keeps the current flag, so
        // older saved state still loads.
        setChanged();
        // 値が保存されていない場合は現在の値のまま
        if (h.get("isSwimlaneIndepent") != null) {
        	isSwimlaneIndepent = ((Boolean) h.get("isSwimlaneIndepent")).booleanValue();
         }
        super.restoreState(h);
    }

    
    /**
     * 保存、保存のために、オブジェクトの固有状態を保存します。 <br>
     */
    public void storeState(Hashtable h) {
        // The key must match the one restoreState reads. The flag is boxed as a Boolean and stored
        // before the superclass adds its own entries.
        h.put("isSwimlaneIndepent", Boolean.valueOf(isSwimlaneIndepent));
        super.storeState(h);
    }

	/**
	 * swimlane独立属性を返します。<br>
	 *
	 * @return swimlane独立属性
	 */
	public boolean isSwimlaneIndependent() {
		return isSwimlaneIndepent;
	}

	/**
	 * swimlane独立属性を設定します。<br>
	 * @param isSwimlaneIndepent swimlane独立属性
	 */
	public void setSwimlaneIndepent(boolean isSwimlaneIndepent) {
		this.isSwimlaneIndepent = isSwimlaneIndepent;
	}
	
}
