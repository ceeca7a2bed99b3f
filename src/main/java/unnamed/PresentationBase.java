package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.ArrayList;
import java.util.List;

/**
 * ダイアグラム構成要素(DiagramElementBase)の子の表示を表すクラス
 */
public abstract class PresentationBase {

    /** 表示を追加するダイアグラム */
    public SimpleDiagram diagram;

    /** 頂点リスト(始点、中間点、終点の順のPnt2d) */
    public List points = new ArrayList();

    /** 関連元の表示 */
    public IUPresentation sourcePresentation;

    /** 関連先の表示 */
    public IUPresentation targetPresentation;

    /**
     * コンストラクタ
     * @param diagram 表示を追加するダイアグラム
     */
    public PresentationBase(SimpleDiagram diagram) {
        // points starts empty and both end presentations start null. Callers fill them after
        // construction.
        this.diagram = diagram;
    }
}
