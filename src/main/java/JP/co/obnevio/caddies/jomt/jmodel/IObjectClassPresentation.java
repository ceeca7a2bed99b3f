/*
 * Instance presentation for an object box showing its base UClassifier, its name and its attribute
 * links. It has visibility flags for the classifier, the name, values, all attributes and
 * attributes without a value, plus an icon notation flag and an active flag.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;

import java.awt.Font;
import java.util.List;

public interface IObjectClassPresentation extends IInstancePresentation {
    public String getLabelForDBTest();
    /**
     * getNoValueVisibility has no setter here, unlike getNoValueAttributeVisibility.
     */
    public boolean getNoValueVisibility();
    public boolean isIconNotation();
    public void setIconNotation(boolean isIconNotation);
    public boolean getClassifierVisibility();
    public void setClassifierVisibility(boolean isVisible);

    public boolean getNameVisibility();
    public void setNameVisibility(boolean isVisible);
    public boolean getActive();

    public void setActive(boolean active);
    public boolean getValueVisibility();
    public void setValueVisibility(boolean isVisible);
    /**
     * Text measurement helpers: a double height for a possibly multi-line string, and further down
     * an int line count for a label.
     */
    public double getMultiLineStringHeight(String string);
    public String getDummyDrawingAttrLinkStr(String[] attrLinkStrs);
   
    public String getFullSignatureString(String[] attrStrs);

    public double getAttrLinkMaxWidth();

    /**
     * Attribute link text is given per link as a String or a String array, or for every link as a
     * raw List from getAttributeLinkInfos.
     */
    public String getAttrLinkValueString(UAttributeLink attrLink);
    
    public String[] getAttributeLinkInfo(UAttributeLink uAttr);

    public List getAttributeLinkInfos();
   

    public boolean getAllAttributeVisibility();
    public void setAllAttributeVisibility(boolean isVisible);

    public boolean getNoValueAttributeVisibility();
    public void setNoValueAttributeVisibility(boolean isVisible);
    public UClassifier getBaseClass();
    public double getNameHeight();
    public Font getNameFont();
    public int getLineCount(String lab);
}
