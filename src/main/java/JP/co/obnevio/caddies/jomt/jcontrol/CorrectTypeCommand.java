/*
 * Repairs the types and multiplicities of attributes and parameters in the document. A
 * non-primitive type that is not a document entity is replaced by int, or by void for a return
 * parameter. For parameters, the orphan type's simple wrapper is removed first. Multiplicity
 * ranges are then adjusted, unless the document's model version is 23 or more.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStructuralFeature;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.java.JUParameter;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import javax.swing.undo.StateEditable;

import unnamed.ModelDocument;

public class CorrectTypeCommand extends CorrectModelCommand {
	private ModelDocument doc = null;
	
	@Override
	public void doCorrect() throws IllegalModelTypeException{
		if(project == null){
			return;
		}
		doc = project.doc;
		SimpleUmlUtil.setEntityStore(doc);
		for(Object o : doc.getAllElements()){
			if(o instanceof UAttribute){
				correctAttributeType((UAttribute)o);
			}else if(o instanceof UParameter){
				correctParameterType((UParameter)o);
			}
		}
	}
	
	private void correctAttributeType(UAttribute model){
		UClassifier type = model.getType();
		if(type instanceof UPrimitive){
			//Primitiveなのでチェック不要。
		}else{
			// The replacement goes through the attribute's simple wrapper rather than the model
			// setter.
			if(!doc.containsEntity((StateEditable)type)){
				((SimpleStructuralFeature)SimpleUmlUtil.getSimpleUml(model)).setType(JUPrimitive.INT);
			}
		}
		UMultiplicity multi = model.getMultiplicity();
		correctMultiplicity(multi);
	}
	
	private void correctMultiplicity(UMultiplicity multi){
		if (multi == null) {
			return;
		}
		// A document without manage info is treated like an older one, so its ranges are always
		// adjusted.
		if (doc.getModelManageInfo() != null && doc.getModelManageInfo().getCurrentModelVersion() >= 23) {
			return;
		}
		for (int i = 0; i < multi.getMultiplicityRanges().size(); i++) {
			UMultiplicityRange range = multi.getMultiplicityRange(i);
			// Any range whose lower bound is -1 is rewritten to -100 for both bounds; other ranges
			// are left as they are.
			if (range != null && range.getLower() == -1 && range.getLower() == -1) {
				range.setRange(-100, -100);
			}
		}
	}
	
	private void correctParameterType(UParameter model){
		UClassifier type = model.getType();
		if(type instanceof UPrimitive){
			//Primitiveなのでチェック不要。
		}else{
			// The orphan type is removed before the parameter is given its replacement type.
			if(!doc.containsEntity((StateEditable)type)){
				SimpleUmlUtil.getSimpleUml(type).remove();
				if(model.getKind().equals(UParameterDirectionKind.RETURN)){
					model.setType(JUPrimitive.VOID);
				}else{
					model.setType(JUPrimitive.INT);
				}
			}
		}
		// Only parameters of this subclass expose a multiplicity, so others skip the range
		// adjustment.
		if(model instanceof JUParameter){
			UMultiplicity multi = ((JUParameter)model).getMultiplicity();
			correctMultiplicity(multi);
		}
	}
}
