/*
 * Base for commands that find diagrams automatically and open them. execute marks the model editor
 * active and runs the prepare and canRun hooks, which by default do nothing and return true. It
 * then asks the subclass for target diagrams inside a transaction on the current project's store.
 * When exactly one diagram comes back, it opens that diagram in an editor and fits the window,
 * after the transaction has been committed.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 自動的に図を作成するコマンドの抽象クラス。
 * @see BaseCommand
 */
public abstract class AutoCreateDiagramCommand extends BaseCommand {
    
    /**
     * コンストラクタです。
     */
    public AutoCreateDiagramCommand() {
        
    }

    /**
     * Every path reaches setActive(false) exactly once after setActive(true): the early return
     * when canRun fails, a normal finish, and any caught exception.
     */
    public void execute() {
        AppContext.modelEditorUtils.setActive(true);
        
        try {
            // If the store lookup, prepare or canRun throws, the outer handler reports it. No
            // transaction has been started at that point.
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            prepare();
            if (!canRun()) {
                // 条件を満たさない場合は終了
                AppContext.modelEditorUtils.setActive(false);
                return;
            }
            
            try {
                // ロック処理
                doc.startTransaction();
                
                // 図要求(自動図作成)
                List diagrams = findTargetDiagrams();
                
                // ロック解除
                doc.commitTransaction();
                
                // 自動図作成
                if (diagrams.size() == 1) {
                    // 図が１枚だけのときには、その図を開く
                    for (Iterator i = diagrams.iterator() ; i.hasNext() ; ) {
                        // Items returned by findTargetDiagrams are expected to be UDiagram
                        // instances. Since the list has size one here, the loop body runs at most
                        // once.
                        UDiagram diagram = ( UDiagram ) i.next();
                        
                        // A diagram with no diagram type is skipped, so in that case nothing is
                        // opened.
                        if (diagram.getDiagramType() == null) {
                            continue;
                        }
                    	
                        // 図を開く
                        openDiagram  ( diagram );
                    	
                    }
                }
            } catch (Exception exp) {
                // Failures from findTargetDiagrams and from opening the diagram both arrive here:
                // the transaction is rolled back and the exception reported.
                doc.rollbackTransaction();
                MessageView.reportException(exp) ;

            }
        } catch (Exception exp) {
            MessageView.reportException ( exp ) ;
        }
        
        AppContext.modelEditorUtils.setActive(false);
    }
    
    /**
     * 図を開き、ウィンドウに合わせる。ロックはかけないこととする。
     */
    private void openDiagram ( UDiagram diagram ) {
        // 図を開く
        OpenDiagramEditorCommand openDiagramEditorCommand =
            new OpenDiagramEditorCommand();
        // Each opened view gets its own new CoordinateMapper.
        DiagramViewInfo viewInfo = new DiagramViewInfo(diagram, new CoordinateMapper());
        // 表示情報を設定し、続けてウィンドウに合わせる。
        openDiagramEditorCommand.setViewInfo(viewInfo);
        executeCommand(openDiagramEditorCommand);
        // Runs second, after the open command has been executed.
        executeCommand(new FitWindowCommand());
    }
    
    
    /**
     * 自動図作成を行う前の準備を行う。
     */
    public void prepare() {
    }
    
    /**
     * 自動図作成を行う条件判断を行う。
     * trueの場合、条件チェック成功。 falseの場合、条件チェック失敗。
     */
    public boolean canRun() {
        // Default accepts every run; subclasses override this to stop execute before any
        // transaction begins.
        return true;
    }
    
    /**
     * 自動図作成の対象となる図を取得する。
     */
    public abstract List findTargetDiagrams() throws IllegalModelTypeException;
        
}
