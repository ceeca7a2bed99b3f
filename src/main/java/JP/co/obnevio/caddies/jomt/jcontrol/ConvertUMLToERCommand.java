/*
 * Decides which UML objects may be converted to ER form and supplies the converter that does the
 * work. isConvertible accepts class diagrams, and classifiers that are neither ER entities nor one
 * of the excluded kinds. createConverter binds a UML-to-ER converter to the target document and
 * namespace.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;

import unnamed.EntityStore;
import unnamed.UmlConverterBase;
import unnamed.UmlToErConverter;

public class ConvertUMLToERCommand extends ConvertCommand {

    public boolean isConvertible( Object object ) {
        if ( object instanceof UDiagram ) {
            String type = ( ( UDiagram ) object ).getDiagramType();
            // Only a diagram whose type is exactly "Class Diagram" is accepted here; other
            // diagrams fall through to the classifier test.
            if ( type.equals( "Class Diagram" ) ) {
                return true;
            }
        }
        // Existing ER entities, artifacts, classifiers-in-state, components, data types, nodes,
        // signals and use cases are refused; every other classifier is accepted.
        if ( object instanceof UClassifier ) {
            if ( object instanceof EREntity ) {
                return false;
            }
            if ( object instanceof UArtifact ) {
                return false;
            }
            if ( object instanceof UClassifierInState ) {
                return false;
            }
            if ( object instanceof UComponent ) {
                return false;
            }
            if ( object instanceof UDataType ) {
                return false;
            }
            if ( object instanceof UNode ) {
                return false;
            }
            if ( object instanceof USignal ) {
                return false;
            }
            if ( object instanceof UUseCase ) {
                return false;
            }
            return true;
        }
        return false;
    }

    public UmlConverterBase createConverter( EntityStore document, UNamespace namespace ) {
        return new UmlToErConverter( document, namespace );
    }

}
