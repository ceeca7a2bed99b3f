/*
 * Creates a dependency line between two labelled model elements. createRelation builds the
 * presentation, validates the picked endpoints with canConnectToPresentation, copies points and
 * end anchors, and runs the command through executeCommand. The presentation, command, command
 * name and error key come from overridable methods, so a subclass can reuse the whole flow for
 * another kind of line. isValidTarget and canConnectToPresentation share the rule that text, note
 * and image presentations are never ends. onDirectionSwap reverses the picked direction in place.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateDependencyCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateRelationCommand;
import JP.co.obnevio.caddies.jomt.jmodel.DependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import unnamed.CommandEvent;
import unnamed.MessageView;
import unnamed.PresentationUtils;

/**
 * 依存関係の作成を処理するクラスです。<p>
 */
public class CreateDependencyMode extends CreateRelationMode {

    /**
     * コンストラクタ。<p>
     *
     */
    public CreateDependencyMode() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    public void createRelation(MouseEvent evt) {
        // The presentation is created before validation and is dropped when the pair is rejected.
        IBinaryRelationPresentation createPresentation = createPresentation();

        if (!canConnectToPresentation()) {
            MessageView.showError("uml", getInvalidMessageKey());
            reset();
            return;
        }

        // These casts hold because canConnectToPresentation has just required both ends to be
        // label presentations.
        ILabelPresentation fromPe = (ILabelPresentation) endpoints[0];
        ILabelPresentation toPe = (ILabelPresentation) endpoints[1];
        applyPoints(createPresentation);
        applySourceEnd(createPresentation, fromPe);
        applyTargetEnd(createPresentation, toPe);

        diagramCanvas.activate();

        // Depth is the presentation count minus one, e.g. 8 presentations give depth 7.
        createPresentation.setDepth(PresentationUtils.countPresentations(editor.getDiagram2()) - 1);
        CreateRelationCommand com = createCommand();
        com.setPresentation(createPresentation);
        com.setTargetPresentation(toPe);
        com.setSourcePresentation(fromPe);
        com.setDiagram(editor.getDiagram2());
        com.setShiftDown(evt.isShiftDown());
        executeCommand(new CommandEvent(evt.getSource(),
                                              evt.getID(),
                                              getCommandName(),
                                              com,
                                              evt.getModifiers()));
    }

    /**
     * 有効な接続先の組み合わせか否かを返します。<p>
     *
     * @return 可能な場合、true
     */
    public boolean canConnectToPresentation() {
        // Both endpoints must be non-null, and an end without a model is rejected before any type
        // test.
        if (endpoints[0].getModel() == null ||
            endpoints[1].getModel() == null) {
            return false;
        }
        if (endpoints[0] instanceof ILabelPresentation &&
            endpoints[1] instanceof ILabelPresentation &&
            !(endpoints[0] instanceof ITextPresentation) &&
            !(endpoints[1] instanceof ITextPresentation) &&
            !(endpoints[0] instanceof INotePresentation) &&
            !(endpoints[1] instanceof INotePresentation) &&
            !(endpoints[0] instanceof IImagePresentation) &&
            !(endpoints[1] instanceof IImagePresentation)) {
            return true;
        }
        return false;
    }

    /**
     * メッセージ用のキーを返します。<p>
     * この文字列はバンドルファイル内で使用されます。<p>
     * サブクラスでの関連線毎に変わります。<p>
     *
     * @return メッセージを生成するキータイトル文字列
     */
    public String getInvalidMessageKey() {
        return "invalid_dependency.message";
    }

    /**
     * 関連線のプレゼンテーションを返します。<p>
     * これは、サブクラスでの関連線により実装されます。<p>
     *
     * @return 直接関連線のプレゼンテーション
     */
    public IBinaryRelationPresentation createPresentation() {
        return new DependencyPresentation();
    }

    /**
     * 関連線に作用するコマンドを返します。<p>
     * これは、サブクラスによって変わります。<p>
     *
     * @return 作成のためのコマンド
     */
    public CreateRelationCommand createCommand() {
        return new CreateDependencyCommand();
    }

    /**
     * コマンド名を返します。<p>
     *
     * @return コマンド名
     */
    public String getCommandName() {
        return "CreateDependency";
    }

    /**
     * 自分に用意された2種類のマウスコマンドのうち、
     * この名称をもったコマンドを実行させるボタンの種類を取得します。<p>
     *
     * @see java.awt.event.MouseEvent
     * @return ボタンの種類
     */
    public int getSearchLevel() {
        return 4;
    }

    /**
     * 関連線の外観を加工します。<p>
     * {@link #relationLine}
     */
    public void styleRelationLine() {
        relationLine.setLineStyle(1);
        relationLine.setStartPointIndex(5);
    }

    /**
     * プレビュー用の外観を加工します。<p>
     * {@link #previewShape}
     */
    public void stylePreview(boolean isStartValid, boolean isEndValid) {
        previewShape.setStartPointIndex(4);
        previewShape.setLineStyle(0);

        previewShape.setLineStyle(1);
        previewShape.setBarbLength(5);
        // With both ends valid the decoration becomes (0, 1), and with an invalid start it becomes
        // (1, 1). A valid start with an invalid end leaves the decoration as it was.
        if (isStartValid) {
            if (isEndValid) {
                previewShape.setDecoration(0, 1);
            }
        } else {
            previewShape.setDecoration(1, 1);
        }
    }

    /**
     * 始点と終点を入れ替え、コントロールポイントの順序を逆にします。
     */
    public void onDirectionSwap() {
        // Builds a reversed copy of the control points and replaces the field with it, e.g. [A, B,
        // C] becomes [C, B, A]. It then swaps the two endpoints so source and target trade places.
        List points = new ArrayList();
        for (int i = this.points.size() - 1; i >= 0; i--) {
            points.add(this.points.get(i));
        }
        this.points = points;
        IJomtPresentation tmp = endpoints[1];
        endpoints[1] = endpoints[0];
        endpoints[0] = tmp;
    }

    /**
     * このプレゼンテーションが、終点として有効か否かを返します。<p>
     * これは、純粋にプレゼンテーションレベルでの話です。
     * モデルの整合により不可能な場合があるため、その場合は
     * このメソッドとは関係なく関連線を引けません。
     *
     * @param pe プレゼンテーション
     * @return 有効か否か
     */
    public boolean isValidTarget(IJomtPresentation pe) {
        // Applies the same type rule as canConnectToPresentation to a single presentation; a null
        // presentation or one without a model is invalid.
        if (pe == null || pe.getModel() == null) {
            return false;
        }
        if (pe instanceof ILabelPresentation &&
            !(pe instanceof ITextPresentation) &&
            !(pe instanceof INotePresentation) &&
            !(pe instanceof IImagePresentation)) {
            return true;
        }
        return false;
    }
}
