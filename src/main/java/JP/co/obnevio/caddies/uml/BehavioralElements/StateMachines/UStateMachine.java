package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

/**
 * Model部状態マシン要素のインターフェースを定義します。
 */
public interface UStateMachine extends UModelElement {

        /**
         * 状態マシンが属す状態マシン図を取得します。
         * @return 状態マシンが属す状態マシン図
         */
        public UDiagram getDiagram();

        /**
         * 状態マシンが属す状態マシン図を設定します。
         * @param diagram 状態マシンが属す状態マシン図
         */
        public void setDiagram( UDiagram diagram );

        /**
         * 状態マシンが属している名前空間を取得します。
         * @return 　状態マシンが属している名前空間
         */
    public UModelElement getContext();

        /**
         * 状態マシンが属している名前空間を設定します。
         * @param context　　状態マシンが属している名前空間
         */
    public void setContext( UModelElement context );

        /**
         * 状態マシンの活性状態の合成構造を取得します。
         * @return　　状態マシンの活性状態の合成構造
         */
    public UState getTop();

        /**
         * 状態マシンの活性状態の合成構造を設定します。
         * @param top　　状態マシンの活性状態の合成構造
         */
    public void setTop( UState top );

        /**
         * この状態マシンの遷移を取得します。
         * @return この状態マシンの遷移
         */
        public List getTransitions();

        /**
         * この状態マシンの遷移を追加します。
         * @param transition　この状態マシンの遷移
         */
        public void addTransition( UTransition transition );

        /**
         * この状態マシンの遷移を削除します。
         * @param transition　この状態マシンの遷移
         */
        public void removeTransition( UTransition transition );

        /**
         * この状態マシンの遷移を全て削除します。
         */
        public void removeAllTransitions();

        /**
         * この状態マシンの内含するサブマシン状態インスタンスを取得します。
         * @return この状態マシンの内含するサブマシン状態インスタンス
         */
    public List getSubmahinceInvs();

        /**
         * この状態マシンの内含するサブマシン状態インスタンスを追加します。
         * @param subMachineInv　この状態マシンの内含するサブマシン状態インスタンス
         */
    public void addSubmahinceInv( USubmachineState subMachineInv);

        /**
         * この状態マシンの内含するサブマシン状態インスタンスを削除します。
         * @param submachineInv　この状態マシンの内含するサブマシン状態インスタンス
         */
    public void removeSubmahinceInv(USubmachineState submachineInv);

        /**
         * この状態マシンの内含するサブマシン状態インスタンスを全て削除します。
         */
        public void removeAllSubmahinceInvs();

}
