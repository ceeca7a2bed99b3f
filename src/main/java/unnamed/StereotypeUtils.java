/*
 * Static helpers for showing stereotypes and for deciding when an element may be drawn as an icon.
 * One group turns an element's stereotypes into "<<name>>" labels and measures them with
 * TextMetrics. Another compares an element's stereotype string against comma-separated name lists
 * read from ResourceManager under fixed keys, or against view-preference flags. A last group
 * returns fixed sizes and offsets for six stereotype names. No state is kept between calls, so
 * each call reads resources and preferences afresh.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

public class StereotypeUtils {


    /**
     * ステレオタイプ表示文字列のリストを取得します。
     *
     * @param me モデル要素
     * @return ステレオタイプ表示文字列のリスト
     */
    public static List getStereotypeLabels(UModelElement me) {
        // A null element yields an empty list. Otherwise there is one label per stereotype, in the
        // element's order; for example "entity" becomes "<<entity>>".
        List res = new ArrayList();
        if (me != null) {
            List stereotypes = me.getStereotypes();
            for (Iterator ite = stereotypes.iterator(); ite.hasNext();) {
                UStereotype st = (UStereotype) ite.next();
                String st_name = st.getNameString();
                StringBuffer buf = new StringBuffer();
                buf.append("<<");
                buf.append(st_name);
                buf.append(">>");
                res.add(buf.toString());
            }
        }
        return res;
    }

    /**
     * ステレオタイプ文字列の最大幅を取得します。
     *
     * @param me モデル要素
     * @param font フォント
     * @return 最大幅
     */
    public static double getMaxStereotypeWidth(UModelElement me, Font font) {
        // Keeps the widest label as measured by TextMetrics.getMaxStringWidth; 0.0 when there are
        // no stereotypes.
        double res = 0.0;
        List labels = getStereotypeLabels(me);
        for (Iterator ite = labels.iterator(); ite.hasNext();) {
            String label = (String) ite.next();
            res = Math.max(TextMetrics.getMaxStringWidth(font, label), res);
        }
        return res;
    }

    /**
     * ステレオタイプ文字列の幅計を取得します
     *
     * @param me モデル要素
     * @param font フォント
     * @return 幅計
     */
    public static double getTotalStereotypeWidth(UModelElement me, Font font) {
        // Adds up every label's width from TextMetrics.getStringWidth, so two labels 30.0 and 45.0
        // wide give 75.0; 0.0 with none.
        double res = 0.0;
        List labels = getStereotypeLabels(me);
        for (Iterator ite = labels.iterator(); ite.hasNext();) {
            String label = (String) ite.next();
            res += TextMetrics.getStringWidth(font, label);
        }
        return res;
    }

    /**
     * ステレオタイプ文字列の高さ計を取得します
     *
     * @param me モデル要素
     * @param font フォント
     * @return 高さ計
     */
    public static double getStereotypeOffsetY(UModelElement me, Font font) {
        // A font-free overload with the same name further down returns fixed per-stereotype values
        // instead.
        double res = 0.0;
        List labels = getStereotypeLabels(me);
        for (Iterator ite = labels.iterator(); ite.hasNext();) {
            String label = (String) ite.next();
            // Labels are stacked one per line, so their heights add up; with no stereotypes the
            // result is 0.
            res += TextMetrics.getStringHeight(font, label);
        }
        return res;
    }

    public static boolean isIconicClassifierRole(UClassifierRole cr) {

        // All three flags come from view preferences and are read on every call.
        boolean flag_usecase = AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.allow_usecase_base_class");
        boolean flag_subsystem = AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.allow_subsystem_base_class");
        boolean flag_domain = AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.use_package_icon_domain_base_class");
        UClassifier clf = cr.getBase();
        // && binds tighter than ||, so a use-case base counts only with flag_usecase and a
        // subsystem base only with flag_subsystem. A USubsystem base with flag_subsystem false
        // goes on to the stereotype test below.
        if (clf instanceof UUseCase && flag_usecase ||
        		clf instanceof USubsystem && flag_subsystem) {
            return true;
        } else if (clf != null) {
        	        String type = clf.getStereotypeString();
                    // Only "domain" depends on a flag here (flag_domain); the other six names make
                    // the role iconic whatever the flags say. A null base returns false.
                    if("interface".equals(type) || "actor".equals(type) ||
                    		"control".equals(type) || "boundary".equals(type) ||
                    		"entity".equals(type) || "information".equals(type) ||
                    		"domain".equals(type) && flag_domain) {
                        return true;

           }
        }
        return false;
    }

    public static boolean canBeIcon(UModelElement me) {
        if (me == null) {
            return false;
        }
        String stName = me.getStereotypeString();
        // Classifier roles and instances are checked against the object list, and every other
        // element against the classifier list.
        if (me instanceof UClassifierRole || me instanceof UInstance) {
            return containsStereotype(
                    "stereotypes.object.can_be_icon", stName);
        } else {
            return containsStereotype(
                    "stereotypes.classifier.can_be_icon", stName);
        }
    }

    public static boolean isClassifierIconStereotype(String stName) {
        return containsStereotype(
                "stereotypes.classifier.can_be_icon", stName);
    }

    public static boolean isObjectIconStereotype(String stName) {
        return containsStereotype(
                "stereotypes.object.can_be_icon", stName);
    }
    public static boolean isActionStateIconStereotype(String stName) {
        if(containsStereotype("stereotypes.action_state.can_be_icon", stName)){
        	return true;
        }else{
    	// A name missing from the configured list still counts when ShapeDefinition.forName finds
    	// a shape for it.
    	return ShapeDefinition.forName(stName) != null;
        }
    }
    public static boolean canBeObjectFlowIcon(UObjectFlowState state) {
        UClassifier clf = state.getType();
        // Only a type wrapped in UClassifierInState can give an icon. The stereotype is taken from
        // the wrapped type, and the name is left empty when that type is null.
        if (clf == null || !(clf instanceof UClassifierInState)) {
            return false;
        }
        UClassifier type = ((UClassifierInState) clf).getType();
        String stName = "";
        if (type != null) {
            stName = type.getStereotypeString();
        }
        return isObjectFlowStateIconStereotype(stName);
    }


    public static boolean isObjectFlowStateIconStereotype(String stName) {
        return containsStereotype(
                "stereotypes.object_flow_state.can_be_icon", stName);
    }

    private static boolean containsStereotype(String key, String target) {
        List list = getConfiguredStereotypes(key);
        for (Iterator ite = list.iterator(); ite.hasNext();) {
            String stName = (String) ite.next();
            // Exact, case-sensitive comparison against each configured name; the first hit
            // returns.
            if (stName.equals(target)) {
                return true;
            }
        }
        return false;
    }

    private static List getConfiguredStereotypes(String key) {
        List res = new ArrayList();

        // A missing resource key gives null from getConfigValue. A null config or a null split
        // result both give an empty list, so lookups against that key return false.
        String config = getConfigValue(key);
        String[] stereotypes = null;
        if (config != null) {
            stereotypes = ColorParser.splitTokens(config, ",");
        }
        if (stereotypes == null) {
            return res;
        }

        for (int i = 0; i < stereotypes.length; i++) {
            res.add(stereotypes[i]);
        }
        return res;
    }

    private static String getConfigValue(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    private static boolean hasStereotype(UModelElement me, String type) {
        // Compares the element's whole stereotype string, so only an exact match counts. A null
        // element or a null type gives false.
        if(me != null && type != null && type.equals(me.getStereotypeString())){
        	return true;
        }
        return false;
    }

    public static boolean isInterfaceClassifier(UModelElement me) {
    	// Besides the stereotype, the element must also be a UClassifier.
    	return hasStereotype(me, "interface") && me instanceof UClassifier;
    }

    public static boolean isUseStereotype(UModelElement me) {
        return hasStereotype(me, "use");
    }

    public static boolean isRealizeStereotype(UModelElement me) {
        return hasStereotype(me, "realize");
    }
    /**
     * This method and the three after it map the same six stereotype names to fixed values and
     * return 0.0 for any other name, including null. The element itself must not be null, because
     * its stereotype string is read first.
     */
    public static double getStereotypeWidth(UModelElement element){
		String stereotype = element.getStereotypeString();
		if("interface".equals(stereotype))return 20.0;
		else if("actor".equals(stereotype))return 40.0;
		else if("control".equals(stereotype))return 40.0;
		else if("boundary".equals(stereotype))return 60.0;
		else if("entity".equals(stereotype))return 40.0;
		else if("information".equals(stereotype))return 45.0;
		return 0.0;
	}

	/**
	 * Example: "boundary" gives 60.0 from the width method above and 40.0 here.
	 */
	public static double getStereotypeHeight(UModelElement element){
		String stereotype = element.getStereotypeString();
		if("interface".equals(stereotype))return 20.0;
		else if("actor".equals(stereotype))return 20.0;
		else if("control".equals(stereotype))return 25.0;
		else if("boundary".equals(stereotype))return 40.0;
		else if("entity".equals(stereotype))return 25.0;
		else if("information".equals(stereotype))return 30.0;
		return 0.0;
	}
	public static double getStereotypeCenterY(UModelElement element){
		String stereotype = element.getStereotypeString();
		if("interface".equals(stereotype))return 20.0;
		else if("actor".equals(stereotype))return 55.0;
		else if("control".equals(stereotype))return 40.0;
		else if("boundary".equals(stereotype))return 40.0;
		else if("entity".equals(stereotype))return 40.0;
		else if("information".equals(stereotype))return 35.0;
		return 0.0;
	}

	/**
	 * Same name as the font-based method above, but returns a fixed offset instead of adding up
	 * label heights.
	 */
	public static double getStereotypeOffsetY(UModelElement element){
		String stereotype = element.getStereotypeString();
		if("interface".equals(stereotype))return 20.0;
		else if("actor".equals(stereotype))return 25.0;
		else if("control".equals(stereotype))return 25.0;
		else if("boundary".equals(stereotype))return 25.0;
		else if("entity".equals(stereotype))return 25.0;
		else if("information".equals(stereotype))return 20.0;
		return 0.0;
	}
}
