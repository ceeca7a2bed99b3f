package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.List;

/**
 * 使用依存を表す図。依存の図に、キーワードラベルを加える。
 * <p>
 * The stereotype labels of a usage leave out a leading use or realize stereotype (see
 * PathLabelsManager.getStereotypes2), so this figure shows that stereotype as its keyword label,
 * at the place of the first stereotype label. UsageFigure is the registry node of a usage, as
 * AssociationFigure is for AssociationLineFigure.
 */
public class UsageDependencyFigure extends DependencyFigure {

    /** The keyword label, for example "<<use>>". */
    public ActiveFigure keywordNode;

    /**
     * keywordNode must have no field initializer: the super constructor calls initElements, which
     * creates the node, and an initializer would run after that and reset it.
     */
    public UsageDependencyFigure(IUsagePresentation presentation) {
        super(presentation);
    }

    /**
     * DependencyFigure's constructor already runs this, so the keyword label exists once
     * construction ends.
     */
    public void initElements() {
        super.initElements();
        createKeywordElement();
    }

    /**
     * キーワードラベルを作成する。
     */
    public void createKeywordElement() {
        // This guard keeps the existing node when initElements runs again.
        if (keywordNode != null) return;

        IDependencyPresentation presentation = getDependencyPresentation();

        keywordNode = AppContext.FigureFactory.createLabel();
        keywordNode.setPresentationRef(new PresentationRef(presentation.getModel(), presentation));
        keywordNode.setFlags(0 | 0x40 | 4 | 0x40000000);
        keywordNode.setLineWidth(0F);
        keywordNode.setStartPointIndex(2);
        keywordNode.setHandleStyle(2);

        outline.addFigureListener(keywordNode);
        addChild(keywordNode);
    }

    public void refresh() {
        super.refresh();
        updateKeyword();
    }

    /**
     * Shows the leading use or realize stereotype while stereotypes are shown and its label is
     * visible; otherwise the keyword label is hidden.
     */
    public void updateKeyword() {
        IDependencyPresentation presentation = getDependencyPresentation();
        // The depth is taken from the figure's on every update, so it follows later depth changes.
        keywordNode.setDepth(getDepth() - 3);

        List stereotypes = presentation.getModel().getStereotypes();
        if (stereotypes.isEmpty() || !presentation.isShowStereotype()) {
            keywordNode.setEnabled(false);
            keywordNode.setTextVisible(false);
            return;
        }
        // Only the first stereotype is looked at; for example, a usage whose stereotypes are use
        // and call shows "<<use>>".
        String keyword = ((UStereotype) stereotypes.get(0)).getNameString();
        ILabelPresentation label = presentation.getStereotypePresentation(0);
        if (!("use".equals(keyword) || "realize".equals(keyword))
                || label == null || !label.getVisibility()) {
            keywordNode.setEnabled(false);
            keywordNode.setTextVisible(false);
            return;
        }
        keywordNode.setEnabled(true);
        keywordNode.setTextVisible(true);
        keywordNode.setTextValue("<<" + keyword + ">>");
        keywordNode.setName(keyword);
        keywordNode.setFont(label.getFont());
        // Taking the first stereotype label's font and rect puts the keyword where that label
        // sits.
        keywordNode.setRect(label.getRect());
    }
}
