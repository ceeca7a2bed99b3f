/*
 * Creates a comment model element with its note presentation on a diagram. execute makes the
 * comment and annotates it with the diagram's parent, naming it only when commentName is set. It
 * then registers the presentation, adds it to the diagram, colours it and sizes it. When the
 * inherited useTransaction flag is on, all of this runs in one transaction that applies tag
 * profiles before the commit, and each failure rolls it back. setNotePresentation and setDiagram
 * provide the inputs, and the undoable flag is passed to the mode manager afterwards.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComment;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DefaultSizeResolver;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;

/**
 * ノート生成のコマンド。<br>
 *
 */
public class CreateNoteCommand extends BaseCommand {

    /** ノートの表現 */
    private INotePresentation notePresentation = null;
    /** コンテナとなる図 */
    private UDiagram diagram;

    /** 自動整列するかどうか */
    private boolean undoable = false;


    /**
     * 作成されたコメント
     */
    private UComment createdComment;

    /**
     * ノートの名前に使う文字列。<br>
     * nullは名前なし。
     */
    private String commentName = null;



    public CreateNoteCommand() {
    }


    /**
     * 配置するノートのプレゼンテーションを設定します。<br>
     *
     * @param notePres
     *            ノートのプレゼンテーション
     */
    public void setNotePresentation(INotePresentation notePres) {
        notePresentation = notePres;
    }

    /**
     * 自動整列するかを設定します。<br>
     *
     * @param undoable
     *            自動整列する場合trueを設定します。<br>
     */
    public void setUndoable(boolean undoable) {
        this.undoable = undoable;
    }


    /**
     * ノートを配置する図を設定します。
     *
     * @param diagram
     *            diagram
     */
    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    /**
     * ノートを作成します。<br>
     * <br>
     */
    public void execute() {
        try {
            EntityStore store = AppContext.recentHistory.getCurrentProject().doc;

            // nullチェック
            if (notePresentation == null || store == null) {
                // Missing input is reported as an impossible action, and nothing is created.
                ErrorReporter
                        .reportImpossibleActionDetail(" CreateNoteCommand#execute(): parameter error");
                return;
            }

            // The store is handed to SimpleUmlUtil before the diagram's wrapper is fetched through
            // it below.
            SimpleUmlUtil.setEntityStore(store);
            try {

                // When useTransaction is false, no transaction is started, committed or rolled
                // back here, and tag profiles are not applied.
                if (useTransaction) {
                    // トランザクション（はじまり）
                    store.startTransaction();
                }

                // ノートを作成
                SimpleDiagram simpleDiagram =
                        (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
                SimpleComment simpleNnote = new SimpleComment(store);
                createdComment = simpleNnote.createComment(null);

                // ダイアグラムの親をノートの注釈対象にします。
                UModelElement modelElement = simpleDiagram.getParent();
                simpleNnote.addAnnotatedElement(modelElement);

                // ノート名を設定します
                if (commentName != null) {
                    simpleNnote.setName(commentName);
                }

                // プレゼンテーションを追加します
                store.addEntity(notePresentation);
                // The presentation is added to the store first and then attached to the diagram,
                // with the new comment as its model.
                simpleDiagram.addPresentation(notePresentation,
                        createdComment);
                // Default の Color を設定する
                notePresentation.setBodyColorWithDefault();

                resizeToFit((ILabelPresentation) notePresentation);

                if (useTransaction) {
                    // ステレオタイププロファイルの適用
                    IconLoader.applyJudeTagProfiles(createdComment);

                    // トランザクション（おわり）
                    store.commitTransaction();
                }
                // 自動整列するかどうか
                AppContext.modeManager.update(undoable);

            } catch (BadTransactionException e) {
                ErrorReporter
                        .debugPrint("TestCreateClassCommand#execute() : bad transaction");
                MessageView.reportException(e);
                if (useTransaction) {
                    // トランザクションのロールバック
                    store.rollbackTransaction();
                }
            } catch (IllegalModelTypeException e) {
                ErrorReporter.debugPrint(" CreateClassCommand#execute() : IllegalModelTypeException");
                MessageView.reportException(e);
                if (useTransaction) {
                    // トランザクションのロールバック
                    store.rollbackTransaction();
                }
            } catch (RuntimeException e) {
                if (useTransaction) {
                    // トランザクションのロールバック
                    store.rollbackTransaction();
                }
                // Unchecked exceptions are rethrown after the rollback and end in the outer catch,
                // which reports them, so they do not reach the caller.
                throw e;
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * プレゼンテーションのサイズを設定します。
     *
     * @param presentation
     *            presentation
     */
    private void resizeToFit(ILabelPresentation presentation) {
        DefaultSizeResolver resolver = new DefaultSizeResolver(presentation);
        // デフォルトサイズを使う場合はそれを設定し、
        // そうでない場合は文字列サイズに応じたサイズを割り当てる。
        if (resolver.isDefaultUse()) {
            // With the default size, auto-resize is turned off and the resolver's width and height
            // are set. Otherwise auto-resize is on only for one resize, which fits the text, and
            // is then turned off again.
            presentation.setAutoResize(false);
            presentation.setWidth(resolver.getDefaultWidth());
            presentation.setHeight(resolver.getDefaultHeight());
        } else {
            presentation.setAutoResize(true);
            presentation.resize();
            presentation.setAutoResize(false);
        }
    }

}
