/*
 * Creates a usage dependency whose source is an element with the interface stereotype and posts it
 * as an undoable command. canConnectToPresentation checks the model elements behind the inherited
 * endpoints before createRelation casts them. isValidTarget decides which figures may be used as
 * an end, with a view preference switching between two sets of rules. onDirectionSwap reverses the
 * inherited points list and swaps the two endpoints, so whatever runs afterwards sees the other
 * end as the source. styleRelationLine and stylePreview set how the finished line and its preview
 * are drawn.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateUsageCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.RectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.CommandEvent;
import unnamed.MessageView;
import unnamed.PresentationUtils;

/**
 * 使用関係作成モードクラス。<br>
 *
 */
public class CreateUsageMode extends CreateRelationMode {

    /**
     * 使用関係を作成する。
     *
     * @param e Swingのマウスイベント
     */
    @Override
    public void createRelation(MouseEvent e) {
        // The presentation is created before validation; on rejection it is dropped without being
        // added anywhere.
        UsagePresentation trp = new UsagePresentation();

        // 使用関係を生成できるか確認する
        if (! canConnectToPresentation()) {
            // An invalid pair shows an error and calls reset(), so no command is posted.
            MessageView.showError("uml", "invalid_usage.message");
            reset();
            return;
        }

        // 両端を取得する
        ClassifierPresentation start =
            (ClassifierPresentation) endpoints[0];
        RectPresentation end = (RectPresentation) endpoints[1];

        // 開始位置と終了位置を設定する
        applyPoints(trp);

        // 始点情報を設定する
        applySourceEnd(trp, start);

        // 終点情報を設定する
        applyTargetEnd(trp, end);

        // Unlike the transition mode, the canvas is activated here before the depth is set and the
        // command is built.
        diagramCanvas.activate();

        // アンドゥ可能コマンドを生成してアプリ処理に通知する
        int nFrontDepth =
            PresentationUtils.countPresentations(editor.getDiagram2()) - 1;
        // Depth is one less than the presentation count, e.g. 7 presentations give depth 6.
        trp.setDepth(nFrontDepth);
        // The command receives the presentation, the target and source ends, the diagram and the
        // shift state of the finishing event.
        CreateUsageCommand cmd = new CreateUsageCommand();
        cmd.setPresentation(trp);
        cmd.setTargetPresentation(end);
        cmd.setSourcePresentation(start);
        cmd.setDiagram(editor.getDiagram2());
        cmd.setShiftDown(e.isShiftDown());
        executeCommand(
            new CommandEvent(
                e.getSource(),
                e.getID(),
                "CreateUsage",
                cmd,
                e.getModifiers()));
    }

    /**
     * プレゼンテーションを接続可能か確認する。
     * @return プレゼンテーションを接続可能な場合は{@code true}を返す
     */
    @Override
    public boolean canConnectToPresentation() {
        // 型を確認する
        UModelElement sourceModel = endpoints[0].getModel();
        // Both endpoints are dereferenced to read their model elements, so both must be set when
        // this is called.
        UModelElement targetModel = endpoints[1].getModel();
        // The source must be a classifier, component or component instance; the trailing test then
        // refuses a use case whichever of those groups it falls in.
        if (! (sourceModel instanceof UClassifier ||
                sourceModel instanceof UComponent ||
                sourceModel instanceof UComponentInstance) ||
            sourceModel instanceof UUseCase) {
            return false;
        }
        // The target may be a classifier, component instance, port or property; anything else,
        // including a null model, is refused.
        if (! (targetModel instanceof UClassifier ||
                targetModel instanceof UComponentInstance ||
                targetModel instanceof UPort ||
                targetModel instanceof UProperty)) {
            return false;
        }

        // 使用関係はインターフェース ステレオタイプが付いている要素からのみ
        if (! SimpleModelElement.containsSpecifiedStereotype(sourceModel,
                "interface")) {
            // A source that passes the type checks but lacks the interface stereotype is still
            // refused.
            return false;
        }

        return true;
    }

    /**
     * 関係線を作成するのに必要なマウスボタンを指定する。
     * @return 関係線を作成するのに必要なマウスボタン
     */
    @Override
    public int getSearchLevel() {
        return 4;
    }

    /**
     * 描画属性用フラグを設定する。
     */
    @Override
    public void styleRelationLine() {
        // The finished line gets flag 1, the same flag value the preview sets below, and start
        // point index 5.
        relationLine.setFlags(1);
        relationLine.setStartPointIndex(5);
    }

    /**
     * 関係プレビューの線種を設定する。
     *
     * @param isForward 固定端を始点としている場合は{@code true}
     * @param isSelfRelation 自己関係の場合は{@code true}
     */
    @Override
    public void stylePreview(boolean isForward,
                             boolean isSelfRelation) {
        previewShape.setLineStyle(4);
        previewShape.setFillStyle(0);
        previewShape.setFlags(1);
        previewShape.setBarbLength(5);
        // A forward drag that is not a self relation leaves the decoration unchanged; a forward
        // self relation gets decoration (0, 1); a reverse drag gets (1, 1).
        if (isForward) {
            if (isSelfRelation) {
                previewShape.setDecoration(0, 1);
            }
        } else {
            previewShape.setDecoration(1, 1);
        }
    }

    /**
     * 方向を入れ替える。
     */
    @Override
    public void onDirectionSwap() {
        // Builds a reversed copy, so points [p0, p1, p2] become [p2, p1, p0]; the field is
        // replaced by the new list rather than reversed in place.
        List list = new ArrayList();
        for (int i = points.size() - 1; i >= 0; i--) {
            list.add(points.get(i));
        }
        points = list;
        // The two endpoints are exchanged through a temporary so the old target becomes endpoint
        // 0.
        IJomtPresentation prs = endpoints[1];
        endpoints[1] = endpoints[0];
        endpoints[0] = prs;
    }

    /**
     * 関係終点として有効なプレゼンテーションを判断する。
     *
     * @param inPresentation 判定対象のプレゼンテーション
     * @return 関係終点として有効な場合は{@code true}を返す
     */
    @Override
    public boolean isValidTarget(IJomtPresentation inPresentation) {
        // The preference selects between two rule sets; getBooleanWithDefault supplies its default
        // when the key is not set.
        if (AppContext.viewPreferences.getBooleanWithDefault(
            "basic.change_direction_of_relation")) {
            // With the preference on, only a classifier presentation whose model carries the
            // interface stereotype is a valid end.
            if (inPresentation instanceof IClassifierPresentation &&
                SimpleModelElement.containsSpecifiedStereotype(
                    inPresentation.getModel(),
                    "interface")) {
                return true;
            }
        } else {
            // With the preference off, classifier, subsystem, component instance, port and part
            // presentations are all valid ends.
            if (inPresentation instanceof IClassifierPresentation ||
                inPresentation instanceof ISubsystemPresentation ||
                inPresentation instanceof IComponentInstancePresentation ||
                inPresentation instanceof IPortPresentation ||
                inPresentation instanceof IPartPresentation) {
                return true;
            }
        }

        return false;
    }
}
