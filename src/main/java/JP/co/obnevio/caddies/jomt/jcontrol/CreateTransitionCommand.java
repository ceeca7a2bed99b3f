/*
 * Creates a state-machine transition between two state vertices as the model half of a relation
 * command. It uses the diagram, source and target presentations and createdElement inherited from
 * CreateRelationCommand. A name and a guard are applied only when they are non-null.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTransition;

import unnamed.EntityStore;

/**
 *
 * トランジション作成コマンドクラス
 *
 */
public class CreateTransitionCommand extends
        CreateRelationCommand{

    private String name = null;
    private String guard = null;

    /**
     * CreateTransitionCommand コンストラクタ.
     */
    public CreateTransitionCommand() {
    }

    /**
     * 遷移を生成するオペレーションです。<br>
     * <br>
     * 
     * @param emodel ER Model
     * @return 生成結果
     */
    public UModelElement createRelationModel(EntityStore emodel) {
        // The inherited diagram must be a state chart diagram; any other type throws
        // ClassCastException.
        UStateChartDiagram diagram = (UStateChartDiagram) this.diagram;
        UStateMachine sm = diagram.getStateMachine();

        // Index 0 holds the source vertex and index 1 the target, both taken from the models of
        // the inherited presentations.
        UStateVertex[] ends = new UStateVertex[2];
        ends[0] = (UStateVertex) sourcePresentation.getModel();
        ends[1] = (UStateVertex) targetPresentation.getModel();

        SimpleTransition transition = new SimpleTransition(emodel);
        // The transition is stored in the inherited createdElement and also returned.
        createdElement = transition.createTransition(sm, ends);

        // 　遷移名を設定します。
        if (name != null) {
            transition.setName(name);
        }

        // ガードを設定します。
        if (guard != null) {
            transition.setGuard(guard);
        }
        return createdElement;
    }
}
