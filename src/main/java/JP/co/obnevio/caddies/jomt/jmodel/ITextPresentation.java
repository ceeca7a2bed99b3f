/*
 * Label presentation that holds free text through a plain getter and setter.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public interface ITextPresentation extends ILabelPresentation {
    public void setText(String s);
    public String getText();

}
