/*
 * Presents a classifier role on a collaboration diagram as a labelled box or an icon, and sizes it
 * from its label, its stereotypes and the chosen notation. getLabel builds the text from the
 * role's name and base classifier; getNameHeight wraps that text, and getDefaultHeight,
 * getBoundsRect and resize use the result. isIconNotation and isValidCustomIcon pick the size
 * branch in getDefaultWidth, getDefaultHeight and getBoundsRect. Visibility setters mark the
 * presentation changed and then resize, and storeState and restoreState copy four flags through a
 * Hashtable along with the superclass state.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import unnamed.StereotypeUtils;
import unnamed.AppContext;
import unnamed.LanguageAliasUtil;
import unnamed.TextMetrics;

public class ObjectPresentation  extends LabelPresentation
    implements IObjectPresentation {

    ////////////////////////////////////////////////////////////////////////////
    // constants

    public static final long    serialVersionUID = -7699298180141174565L;
    /**
     * Vertical padding around the wrapped label in getDefaultHeight; a 12-high label gives 4 + 12
     * + 7 = 23, which is then raised to the minimum height of 30.
     */
    public static final double  NAME_TOP_OFFSET    = 4.0;
    public static final double  NAME_BOTTOM_OFFSET = 7.0;
    /**
     * Passed as the last argument of TextMetrics.getWrappedTextHeight when measuring the label.
     */
    public static final double  LINE_OFFSET        = 0.0;

    ////////////////////////////////////////////////////////////////////////////
    // attributes

    public boolean baseVisibility = true;    /**< true の時、ベースクラスを表示する */
    /**
     * Decides whether getLabel starts with the role's name; readObject sets it to true before
     * reading the stream.
     */
    private boolean nameVisibility = true;   /**< true の時、名前を表示する */
    /**
     * getActive overwrites this cached value from the base classifier whenever one exists, so a
     * value from setActive is only returned for roles without a base.
     */
    public boolean isActive        = false;
    /**
     * isIconNotation never reads this field; readObject turns a true value into NOTATION_ICON and
     * then clears it.
     */
    private boolean iconNotation   = false;

    ////////////////////////////////////////////////////////////////////////////
    // construction

    public ObjectPresentation() {
        super();
        // A new presentation starts at the minimum size of 60 by 30.
        setWidth(getMinWidth());
        setHeight(getMinHeight());
    }

    public boolean isValidModel(UModelElement model) {
        // Only classifier roles are accepted, and they must also pass the superclass check.
        if (model instanceof UClassifierRole && super.isValidModel(model)) {
            return true;
        }
        return false;
    }

    public UClassifierRole getClassifierRole() {
        // The cast throws ClassCastException if the model is of another type; isValidModel admits
        // only classifier roles.
        return ((UClassifierRole) getModel());
    }

    public String getLabel() {
        // Worked cases: with name "a" and base "Order" both shown this gives "a : Order"; with the
        // name hidden, " : Order"; with the base hidden, "a".
        String label = "";
        if (getNameVisibility()) {
            label = getName();
        }

        if (getClassifierRole() != null
            && getClassifierRole().getBase() != null
            && getBaseVisibility()) {
            label = label + " : " + LanguageAliasUtil.formatName(getClassifierRole().getBase());
        }
        return label;
    }
    
    public String getLabelForDBTest(){
       // Returns the inherited label field as it is, not the text that getLabel computes.
       return label;     
    }

    ////////////////////////////////////////////////////////////////////////////
    // accessor operations

    public boolean isValidIcon() {
        // Asks StereotypeUtils about the role itself, unlike isIconNotation, which checks the
        // base's type and stereotype.
        if (!StereotypeUtils.isIconicClassifierRole(getClassifierRole())) {
            return false;
        }
        return true;
    }

    public boolean isIconNotation() {
        UClassifier base = getBaseClass();
        if (base != null) {
            // Use case and subsystem bases count as iconic only when the matching view preference
            // is on.
            boolean bUseCaseBase = AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.allow_usecase_base_class");
            boolean bSubsystemBase =
                AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.allow_subsystem_base_class");
            if ((base instanceof UUseCase && bUseCaseBase)
                || (base instanceof USubsystem && bSubsystemBase)) {
                return true;
            }

            String stereo = base.getStereotypeString();
            if (stereo != null) {
                boolean bPackageBase =
                    AppContext.viewPreferences.getBooleanWithDefault("basic.seq_col.use_package_icon_domain_base_class");
                // interface, actor, control, boundary and entity always count as iconic; domain
                // counts only when the package icon preference is set.
                if (stereo.equals("interface")
                    || stereo.equals("actor")
                    || stereo.equals("control")
                    || stereo.equals("boundary")
                    || (stereo.equals("domain") && bPackageBase)
                    || stereo.equals("entity")) {
                    return true;
                }
            }
        }
        // A role without a base classifier always uses the box notation.
        return false;
    }

    public void setIconNotation(boolean bEnabled) {
        // Only marks the change; unlike the visibility setters, no resize follows.
        setChanged();
        this.iconNotation = bEnabled;
    }

    public double getMinWidth() {
        return 60.0;
    }

    public double getMinHeight() {
        return 30.0;
    }

    public double getDefaultWidth() {
        double nWidth = getWidth();
        // stereotypeVisibility is inherited; when it is set, the width grows to fit the widest
        // stereotype label of the base.
        if (stereotypeVisibility) {
            nWidth = Math.max(StereotypeUtils.getMaxStereotypeWidth(getBaseClass(), getFont()), nWidth);
        }

        // Icon branches never shrink the width below the current one; for example, a width of 60
        // and an icon of 20 give 60.
        if (getNotationType() == NOTATION_ICON && isIconNotation()) {
            return Math.max(nWidth, getObjectIconWidth());
        } else if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return Math.max(nWidth, getCustomIconWidth());
        }

        // Box notation adds 10 of padding on each side of the superclass default width; a
        // superclass width of 50 gives 70 unless the current width is larger.
        return Math.max(10.0 + super.getDefaultWidth() + 10.0, nWidth);
    }

    public double getObjectIconWidth() {
        UClassifier base = getBaseClass();
        // A nonzero preferred width wins; otherwise use cases fall back to 30, subsystems to 20,
        // and any other base to 0.
        double width = getIconPreferredWidth(base);
        if (width != 0) {
            return width;
        }

        if (base instanceof UUseCase) {
            width = 30.0;
        } else if (base instanceof USubsystem) {
            width = 20.0;
        }
        return width;
    }

    public double getObjectIconHeight() {
        UClassifier base = getBaseClass();
        double nHeight = getIconPreferredHeight(base);
        if (nHeight != 0) {
            return nHeight;
        }

        if (base instanceof UUseCase) {
            nHeight = 20.0;
        } else if (base instanceof USubsystem) {
            nHeight = 20.0;
        }
        return nHeight;
    }

    public double getIconPreferredWidth(UModelElement base) {
        // A base with the "domain" stereotype gets a fixed 20; for other bases the stereotype
        // height serves as the width. The base must be non-null; the callers reach this only
        // through icon branches, where isIconNotation has already required a base.
        if ("domain".equals(base.getStereotypeString())) {
            return 20.0;
        }
        return StereotypeUtils.getStereotypeHeight(base);
    }

    public double getIconPreferredHeight(UModelElement base) {
        if ("domain".equals(base.getStereotypeString())) {
            return 20.0;
        }
        // The icon height is the stereotype offset plus the wrapped label height, so a longer
        // label makes the icon taller.
        return StereotypeUtils.getStereotypeOffsetY(base) + getNameHeight();
    }

    public double getDefaultHeight() {
        double nHeight = 0.0;

        if (getNotationType() == NOTATION_ICON && isIconNotation()) {
            nHeight = getObjectIconHeight();
        } else if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            nHeight = getCustomIconHeight();
        } else {
            nHeight = NAME_TOP_OFFSET + getNameHeight() + NAME_BOTTOM_OFFSET;
            if (stereotypeVisibility) {
                nHeight += getStereotypesHeight();
            }
            // The 30 minimum applies only to the box notation; icon heights are not clamped.
            nHeight = Math.max(nHeight, getMinHeight());
        }
        return nHeight;
    }

    public double getNameHeight() {
        // Subtracts the same 10 + 10 padding used in getDefaultWidth, so a width of 60 wraps the
        // label at 40.
        double nWidth = getWidth() - 20.0;
        return TextMetrics.getWrappedTextHeight(getFont(), getLabel(), nWidth, LINE_OFFSET);
    }

    public double getStereotypesHeight() {
        return StereotypeUtils.getStereotypeOffsetY(getBaseClass(), getFont());
    }

    public double getStereotypesWidth() {
        return StereotypeUtils.getMaxStereotypeWidth(getBaseClass(), getFont());
    }

    ////////////////////////////////////////////////////////////////////////////
    // operations

    public void update(Observable o, Object arg) {
        // Updates are ignored while the presentation is invalid; otherwise the superclass and this
        // object's observers are notified with a null argument, whatever arg was.
        if (isValid()) {
            super.update(o, null);
            notifyObservers(null);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // accessor operations

    public boolean getBaseVisibility() {
        return baseVisibility;
    }

    public void setBaseVisibility(boolean b) {
        // setChanged comes first and resize comes last, so the resize measures the label with the
        // new visibility.
        setChanged();
        baseVisibility = b;
        resize();
    }

    public boolean getNameVisibility() {
        return nameVisibility;
    }

    public void setNameVisibility(boolean b) {
        setChanged();
        nameVisibility = b;
        resize();
    }

    public boolean getActive() {
        // Assumes a model is set, since the role is dereferenced here without a null check.
        UClassifier active = (getClassifierRole()).getBase();
        if (active != null) {
            isActive = active.isActive();
        }
        return isActive;
    }

    public void setActive(boolean b) {
        setChanged();
        isActive = b;
        resize();
    }

    public UClassifier getBaseClass() {
        UClassifierRole role = getClassifierRole();
        return role != null ? role.getBase() : null;
    }

    public List getBaseStereotypes() {
        return StereotypeUtils.getStereotypeLabels(getBaseClass());
    }

    public void move(Vec2d t) {
        super.move(t);
    }

    public void notifyRelatedModel() {
        UClassifierRole model = (UClassifierRole) getModel();

        // For each association end, the first presentation of its association is taken as the
        // link, has its points recomputed and is marked changed; every association needs at least
        // one presentation for get(0).
        for (UAssociationEndRole aer : (List<UAssociationEndRole>) model.getAssociationEnds()) {
            UAssociationRole ar = (UAssociationRole) aer.getAssociation();
            ILinkPresentation lp = (ILinkPresentation) ar.getPresentations().get(0);
            lp.updateAllPoints();
            lp.setChanged();
        }

        // Messages received and messages sent by this role both have their first presentation
        // marked changed.
        for (UMessage comln : (List<UMessage>) model.getReceiverInvs()) {
            IMessageCLPresentation cp = (IMessageCLPresentation) comln.getPresentations().get(0);
            cp.setChanged();
        }

        for (UMessage comln : (List<UMessage>) model.getSenderInvs()) {
            IMessageCLPresentation cp = (IMessageCLPresentation) comln.getPresentations().get(0);
            cp.setChanged();
        }
    }

    public void storeState(Hashtable context) {
        // The booleans are boxed under fixed keys that restoreState reads back; the same table
        // then goes to the superclass.
        context.put("baseVisibility", baseVisibility);
        context.put("nameVisibility", nameVisibility);
        context.put("isActive", isActive);
        context.put("iconNotation", iconNotation);
        super.storeState(context);
    }

    public void restoreState(Hashtable context) {
        setChanged();

        Object value = null;
        // A missing key leaves the current value of that field unchanged.
        if ((value = context.get("baseVisibility")) != null) {
            baseVisibility = ((Boolean) value).booleanValue();
        }

        if ((value = context.get("nameVisibility")) != null) {
            nameVisibility = ((Boolean) value).booleanValue();
        }

        if ((value = context.get("isActive")) != null) {
            isActive = ((Boolean) value).booleanValue();
        }

        if ((value = context.get("iconNotation")) != null) {
            iconNotation = ((Boolean) value).booleanValue();
        }
        super.restoreState(context);
    }

    public Object clone() {
        return super.clone();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Serialization

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        // default for streams that do not contain this field
        nameVisibility = true;
        ois.defaultReadObject();
        // the old icon flag is carried over into the notation type
        if(iconNotation){
            // Because iconNotation is cleared here, a later storeState records false for it.
            notationType = NOTATION_ICON; 
            iconNotation = false;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // internal operations

    public UStereotype getStereotypeModel() {
        UClassifier base = getBaseClass();
        // Returns null when there is no role or no base classifier.
        return (base != null) ? base.getStereotype() : null;
    }

    public Rectangle2d getBoundsRect() {
        Rectangle2d rect = getRect();
        // In either icon notation, a label wider than the icon stretches the bounds to the full
        // width; for example, a label of 80 over an icon of 20. In all other cases getRect is
        // returned as it is.
        double width = TextMetrics.getStringWidth(getFont(), getLabel());
        if (getNotationType() == NOTATION_ICON && isIconNotation()) {
            if (width > getObjectIconWidth()) {
                rect.setRect(rect.x, rect.y, getWidth(), rect.height);
            }
        } else if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            if (width > getCustomIconWidth()) {
                rect.setRect(rect.x, rect.y, getWidth(), rect.height);
            }
        }
        return rect;
    }

    public boolean isSupportedStyleKey(String key) {
        // Only fill color and font are supported style keys; key must be non-null.
        if (key.equals("fill.color") || key.equals("font")) {
            return true;
        }
        return false;
    }

    public boolean isNormalNotation() {
        // Uses the same role test as isValidIcon, not the base-class test of isIconNotation.
        if(getNotationType() == NOTATION_ICON &&
                StereotypeUtils.isIconicClassifierRole(getClassifierRole())) {
            return false;
        }
        if(getNotationType() == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()){
            return false;
        }
        return true;
    }

    public void resize() {
        // While resizing is suppressed, the size stays as it is.
        if(suppressResize) {
            return;
        }
        if(doAutoResize){
            super.resize();
        }else{
            // Without auto-resize, the height only grows to the default height and is never
            // shrunk, and the width is kept at least as wide as "mm" in the current font.
            double minHeight = getDefaultHeight();
            if(minHeight > getHeight()){
                setHeight(minHeight);
            }
            double minWidth = TextMetrics.getStringWidth(getFont(),"mm");
            if(getWidth() < minWidth ){
                setWidth(minWidth);
            }
        }
    }
    
    public double getMinResizeLeftWidth() {
        // The left and right limits are the same: the larger of 60 and the widest stereotype
        // label.
        return Math.max(getMinWidth(), getStereotypesWidth());
    }

    public double getMinResizeUpHeight() {
        return getMinHeight();
    }

    public double getMinResizeRightWidth() {
        return Math.max(getMinWidth(), getStereotypesWidth());
    }

    public double getMinResizeDownHeight() {
        return getMinHeight();
    }

    public int getLineCount(String src) {

        // A null or empty string counts as zero lines.
        if(src == null || src.equals("")){
            return 0;
        }

        double nWidth = getWidth() - 20.0;
        // Estimates the count from the total string width over the usable width, plus one; text
        // 100 wide at a width of 60 gives (int)(100 / 40) + 1 = 3, and an exact multiple such as
        // 80 also gives 3.
        return (int)(TextMetrics.getStringWidth(getFont(), src) / nWidth) + 1;
    }

}
