/*
 * Adds a classifier presentation to a simple diagram, tied to the model element stored in a table
 * under the current key. The diagram and presentation are fixed at construction, and setKey must
 * be called before addToDiagram. When the key is absent nothing is added, and a model type the
 * diagram rejects is only written as a debug message.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.Hashtable;

/**
 * キーに対応するモデル要素でクラスの表示要素を図に追加する
 */
public class ClassPresentationAdder {

    public SimpleDiagram diagram;
    public IClassifierPresentation presentation;
    public String key;

    // コンストラクタ
    public ClassPresentationAdder(SimpleDiagram sd, IClassifierPresentation pp) {
        diagram = sd;
        presentation = pp;
    }

    public void setKey(String k) {
        this.key = k;
    }

    public void addToDiagram(Hashtable p) {
        if (!p.containsKey(key)) {
            return;
        }
        try {
            diagram.addPresentation(presentation,
                    (UModelElement) p.get(key));
        } catch (IllegalModelTypeException pe) {
            ErrorReporter.debugPrint("PClassView#addClassPresentationToSimpleDiagram: IllegalModelTypeException");
        }
    }
}
