/*
 * Wraps one UProperty, whose connector ends and part-with-port ends link it to connectors. The
 * "type undefined" state is kept as the tagged value "jude.is_type_unknown". Changing that state
 * through setParameters or setTypeUndefined removes either the port presentations or the whole
 * port model shown on the property's labels. remove deletes every connector attached through
 * either kind of end. validate checks that each end points back to this property, and
 * resetMergeRelation repoints part-with-port ends.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.EntityStore;

public class SimpleProperty extends SimpleStructuralFeature{

	private UProperty uProperty;
    /**
     * The body written into the tagged value when the type becomes undefined.
     */
    public static final String BOOLEAN_TRUE = "true";

	public SimpleProperty() {
		super();
	}
	public SimpleProperty(EntityStore es){
		super(es);
	}

	public SimpleProperty(EntityStore es, UModelElement association){
		super(es);
		setElement(association);
	}

	public void setElement(UElement element){
		if(element instanceof UProperty|| element == null)
			uProperty = (UProperty)element;
		super.setElement(element);
	}

	public boolean isComposite(){
		return uProperty.isComposite();
	}

	public List getAllPartAndPortconnectorEnds(){
		// A new list holding the connector ends followed by the part-with-port ends, with
		// duplicates kept.
		List connectorEnds = new ArrayList();
		connectorEnds.addAll(uProperty.getConnectorEnds());
		connectorEnds.addAll(uProperty.getPartWithPortInvs());

		return connectorEnds;
	}
	
    public UAggregationKind getAggregation(){
        return uProperty.getAggregation();
    }
    
	/**
	 * A missing tagged value counts as false. Any body other than "true" also counts as false.
	 */
	public boolean isTypeUndefined() {
		UTaggedValue taggedValue = getTaggedValue("jude.is_type_unknown");
		if (taggedValue == null) {
			return false;
		} else if (taggedValue.getValue().getBody().equals("true")) {
			return true;
		}
		return false;
	}

	//property/port の型を undefined にすることによって引き起こされる
	//影響をまとめる。
	public void setTypeUndefined(boolean isUndefined) {
		// Example: clearing the flag while it is set makes hasUndefinedType true, so removePort
		// deletes the port models. Setting the flag, or clearing one that was not set, leads to
		// removePort(false), which removes only presentations.
		boolean hasUndefinedType = false;
		// body is "true" or "false".
		String body = Boolean.toString(isUndefined);
        EntityStore.markActiveModified(uProperty);
		if ("true".equals(body)) {
			setTaggedValue("jude.is_type_unknown", BOOLEAN_TRUE);
		} else {
			if (isTypeUndefined()) {
				hasUndefinedType = true;
			}
			removeTaggedValue("jude.is_type_unknown");
		}
		removePort(hasUndefinedType);
	}


    public void remove(){
        removeConnectorEnds();
        super.remove();
    }

    private void removeConnectorEnds(){
        SimpleUmlUtil.setEntityStore(entityStore);
        EntityStore.markActiveModified(uProperty);
        List list = uProperty.getConnectorEnds();
		// Part-with-port ends are added to the connector ends so that both kinds of connector are
		// removed.
		list.addAll(uProperty.getPartWithPortInvs());
		Object connectorEnds[] = list.toArray();
		// The ends are snapshotted before the property's connector-end links are cleared.
		uProperty.removeAllConnectorEnds();
		UConnector associationRole = null;
		UConnectorEnd oldEnd;
		for (int i = 0; i< connectorEnds.length ; i++){
			
			oldEnd = (UConnectorEnd)connectorEnds[i];
			if(oldEnd != null){
                // Each end's association is removed through its wrapper, when one exists.
                SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(
                    (UConnector)oldEnd.getAssociation());
                if(simpleUml!=null){
                    simpleUml.remove();
                }
			}
		}
    }

    public void validate() {
        // Connector ends are checked first and the superclass checks run last.
        validateConnectorEnd();
        // 自分へのreferenceがあるか
        validateAssociation();
        validatePartWithPortInv();
        validateOwner();
        super.validate();
    }
	private void validateOwner() {
		// The owner is checked only for association ends that are not connector ends.
		if (!(uProperty instanceof UAssociationEnd)) {
			return;
		}
		if (uProperty instanceof UConnectorEnd) {
			return;
		}
		UClassifier owner = uProperty.getOwner();
		if (owner == null) {
			// A missing owner is reported and the store check is skipped.
			nullErrorMsg(owner,"UClassifier");
			return;
		}
		if (!entityStore.containsEntity(owner)) {

			entityStoreErrorMsg(owner,owner.getNameString());
		}

	}
	private void validateConnectorEnd() {
        // Each connector end must be non-null and stored, and its role must be a stored property
        // that is this very object.
        for (Object t:uProperty.getConnectorEnds()){
            UConnectorEnd connectorEnd = (UConnectorEnd)t;
			if (connectorEnd == null) {
				nullErrorMsg(connectorEnd,"UConnectorEnd");
				continue;
			}
			if (!entityStore.containsEntity(connectorEnd)) {
				entityStoreErrorMsg(connectorEnd,connectorEnd.getNameString());
			}
			UProperty connectorParticipant = (UProperty) connectorEnd
					.getRole();
			if (connectorParticipant == null) {
				nullErrorMsg(connectorParticipant,"UProperty");
				continue;
			}
			if (!entityStore.containsEntity(connectorParticipant)) {

				entityStoreErrorMsg(connectorParticipant,connectorParticipant.getNameString());
			}
			// Compared by identity, not equals.
			if (uProperty != connectorParticipant) {
				inverseErrorMsg(connectorParticipant, "UProperty");
			}
		}
	}
	/**
	 * Performs no checks here, although validate still calls it.
	 */
	public void validateAssociation(){

    }

	private void validatePartWithPortInv() {
        // Applies the same checks as validateConnectorEnd, but through getPartWithPort.
        for (Object t:uProperty.getPartWithPortInvs()){
            UConnectorEnd connectorEnd = (UConnectorEnd)t;
			if (connectorEnd == null) {

				nullErrorMsg(connectorEnd,"partWithPortInv");
				continue;
			}
			if (!entityStore.containsEntity(connectorEnd)) {
				entityStoreErrorMsg(connectorEnd,connectorEnd.getNameString());
			}
			UProperty connectorParticipant = connectorEnd.getPartWithPort();
			if (connectorParticipant == null) {

				nullErrorMsg(connectorParticipant,"UProperty");
				continue;
			}
			if (!entityStore.containsEntity(connectorParticipant)) {
				entityStoreErrorMsg(connectorParticipant,connectorParticipant.getNameString());
			}
			if (uProperty != connectorParticipant) {

				inverseErrorMsg(connectorParticipant, "UProperty");
			}
		}
	}

	public void setParameters(Map parameters) {
        Boolean typeValue = (Boolean)parameters.get("i52");

        // setTypeUndefined runs only when "i52" is present and the type or flag differs from the
        // current parameters.
        if(hasTypeChanged(parameters) && typeValue!=null){
            setTypeUndefined(typeValue.booleanValue());
        }
		super.setParameters( parameters);
	}

	public Map getParameters(){
        Map map = super.getParameters();
        // Boolean.valueOf never returns null, so "i52" is always written.
        Boolean typeValue = Boolean.valueOf(isTypeUndefined());
        if(typeValue !=null)map.put("i52", typeValue);
        return map;
	}

	public void resetMergeRelation(UElement src, boolean equals, boolean real) {
		// The superclass merge runs first. Non-property sources get only that step.
		super.resetMergeRelation(src, equals, real);
		if (!(src instanceof UProperty))
			return;
		UProperty targetProperty = (UProperty)src;
		Object[] newValue = targetProperty.getPartWithPortInvs().toArray();
		// A snapshot of the current ends is compared, so ends repointed in the loop do not change
		// the check.
		ArrayList oldValue = new ArrayList(uProperty.getPartWithPortInvs());
		for(int i = 0; i < newValue.length; i++){
			UConnectorEnd cEnd = (UConnectorEnd)newValue[i];
			if(!IconLoader.containsElement(oldValue, cEnd, equals)){
				SimpleConnectorEnd simpleConnectorEnd = 
					(SimpleConnectorEnd)SimpleUmlUtil.getSimpleUml(cEnd);
				// Ends from src that are not already held get this property as their
				// part-with-port.
				simpleConnectorEnd.setPartWithPort(uProperty);
			}
		}
	}

	private void removePort(boolean isTypeUndefined) {

        // Each presentation of the property is cast to ILabelPresentation. Only its clients that
        // are IPortPresentation are handled.
        Object elemArray[] = uProperty.getPresentations().toArray();
        for(int i=0;i<elemArray.length; i++){
            ILabelPresentation iLabelPresentation = (ILabelPresentation)elemArray[i];
            Object pElemArray[] = iLabelPresentation.getClients().toArray();
            for(int j=0;j<pElemArray.length; j++){
                if(pElemArray[j] instanceof IPortPresentation){
                    IPortPresentation iPortPresentation = (IPortPresentation)pElemArray[j];

					if (isTypeUndefined) {
						// ポートのモデルごと削除する
						SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(
										iPortPresentation.getModel());
						// Deletes the whole port model through its wrapper.
						simpleUml.remove();
					} else {
						//1.IPortPresentationに含まれるIRequiredInterfacePへの参照を削除する
						Object requiredInterfaces[] = iPortPresentation.getClients().toArray();
						// The client presentations of the port presentation are removed before the
						// port presentation itself.
						for(int requiredCounter = 0; requiredCounter < requiredInterfaces.length;requiredCounter++){
                            ((IUPresentation)requiredInterfaces[requiredCounter]).remove();
                        }
						//2.IPortPresentationを削除する
						iPortPresentation.remove();
					}
					// Runs in both branches. It reads the port model through the port
					// presentation.
					removeAnnotatedElements(iPortPresentation);
				}
            }
        }
	}

	private void removeAnnotatedElements(IPortPresentation iPortPresentation) {
		//1. 参照するCommentを保持
		UModelElement modelElement = iPortPresentation.getModel();
		// Comments are snapshotted before each one drops the port model.
		Object[] comments = modelElement.getAnnotatedElementInv()
				.toArray();
		int counter = 0;
		while (counter < comments.length) {
            SimpleComment simpleComment = (SimpleComment)
				SimpleUmlUtil.getSimpleUml((UComment)comments[counter]);
            
			simpleComment.removeAnnotatedElement(modelElement);

			counter ++;
		}
		//2. ModelElementからのCommentへの参照を削除
		((SimplePort)SimpleUmlUtil.getSimpleUml(modelElement)).removeAllAnnotatedElementInv();
	}
	private boolean hasTypeChanged(Map newMap){
		// Compares against the parameters that the wrapper for this property currently reports.
		// oldType must be non-null, which SimplePort ensures with a placeholder.
		Map oldMap = SimpleUmlUtil.getSimpleUml(uProperty).getParameters();
		Object oldType = oldMap.get("t2");
		Object newType = newMap.get("t2");

		Boolean newTypeUndefined = (Boolean)newMap.get("i52");
		Boolean oldTypeUndefined = (Boolean)oldMap.get("i52");
		if(newTypeUndefined != null && oldTypeUndefined != null){
			// When both maps carry "i52", a change of type or of the flag counts. Example: same
			// type, old false, new true gives true. When either map lacks "i52", only the type is
			// compared.
			return !oldType.equals(newType) || !newTypeUndefined.equals(oldTypeUndefined);
		}else{
			return !oldType.equals(newType);
		}
		
	}

}
