package unnamed;

/**
 * Presenter of a diagram view (AbstractDiagramView): the viewer contract of DiagramViewer, plus
 * the modified flag, reloading the diagram and applying a new look and feel.
 */
public interface DiagramViewController extends DiagramViewer {

    /**
     * @param modified 変更されている場合 true
     */
    public void setModified(boolean modified);

    /**
     * 図を読み直す。
     */
    public void reload();

    /**
     * Applies the current look and feel to the view's components.
     */
    public void refreshLookAndFeel();
}
