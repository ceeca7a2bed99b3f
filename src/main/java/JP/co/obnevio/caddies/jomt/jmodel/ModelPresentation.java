/*
 * Presentation of a model that may only sit inside a model or subsystem presentation, with a
 * minimum size of 35 by 40.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

public class ModelPresentation extends PackagePresentation implements IModelPresentation {
    public static final long serialVersionUID = 7638890533942641587L;
    
    /**
     * モデルを置ける場所か判定する。
     */
    public boolean isLegalParent(final IJomtPresentation parent) {
        // A null parent fails both instanceof tests and is rejected.
        if (!(parent instanceof IModelPresentation) && !(parent instanceof ISubsystemPresentation)) {
            return false;
        }
        return true;
    }
    
    /**
     * モデルを囲うオブジェクトの幅の最小値
     */
    public double getMinWidth() {
        return 35;
    }
    
    /**
     * モデルを囲うオブジェクトの高さの最小値
     */
    public double getMinHeight() {
        return 40 ;
    }

}
