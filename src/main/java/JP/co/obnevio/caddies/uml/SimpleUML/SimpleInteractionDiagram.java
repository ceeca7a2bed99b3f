/*
 * Manages an interaction diagram entity together with the collaboration that holds its content.
 * Creation makes the diagram, can add a frame, builds a collaboration for the owner and links
 * diagram and collaboration both ways. A package owner is recorded as the diagram's namespace, and
 * a classifier or operation owner as the collaboration's represented element. setParent switches
 * between these two kinds of parent and getParent reads them. Parameters map display flags and the
 * interaction argument to and from keyed values, and changes notify each message of the
 * collaboration's first interaction.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleInteractionDiagram extends SimpleDiagram {

    /**
     * Typed view of the wrapped element, shared by all methods. It stays null until setElement
     * receives an interaction diagram.
     */
    private UInteractionDiagram  interactionDgm = null;

    public SimpleInteractionDiagram() {
        super();
    }

    public SimpleInteractionDiagram(final EntityStore newEntityStore) {
        super(newEntityStore);
    }

    public SimpleInteractionDiagram(final EntityStore newEntityStore
                                  , final UDiagram newDiagram) {
        super(newEntityStore, newDiagram);
        // Calls the override so that interactionDgm is also filled from the given diagram.
        setElement(newDiagram);
    }

    public void setElement(final UElement newEltment){
        if((newEltment instanceof UInteractionDiagram)
        || (newEltment == null)){
            this.interactionDgm = (UInteractionDiagram)newEltment;
        }
        super.setElement(newEltment);
    }

    public UDiagram createDiagram(UModelElement owner) {
        return createDiagram(owner, true);
    }

    /**
     * The steps run in this order: create and register the diagram, bind it as the current
     * element, optionally add a frame, then create the collaboration and link both sides. Only a
     * package owner becomes the namespace; for a classifier or operation owner, the collaboration
     * carries the owner instead.
     */
    public UDiagram createDiagram(UModelElement owner, boolean addFrame) {
        UInteractionDiagram newDiagram = createInteractionDiagram();
        entityStore.addEntity(newDiagram);
        setElement(newDiagram);
        if (addFrame) {
            addNewFrame();
        }

        UCollaboration umlCollaboration = createCollaboration(owner);
        umlCollaboration.setDiagram(newDiagram);
        newDiagram.setCollaboration(umlCollaboration);

        if (owner instanceof UPackage) {
            setNamespace((UPackage)owner, newDiagram);
        }

        return newDiagram;
    }

    public UInteractionDiagram createInteractionDiagram() {
        return new UInteractionDiagramImp();
    }

    /**
     * Chooses the SimpleCollaboration overload by the owner's runtime type, checking package
     * first, then classifier, then operation. Any other owner, including null, yields null.
     */
    public UCollaboration createCollaboration(UModelElement owner) {
        SimpleCollaboration umlCollaboration = new SimpleCollaboration(entityStore);

        UCollaboration returnValue = null;
        if (owner instanceof UPackage) {
            returnValue = umlCollaboration.createCollaboration((UPackage)owner);
        }else if (owner instanceof UClassifier) {
            returnValue = umlCollaboration.createCollaboration((UClassifier)owner);
        }else if (owner instanceof UOperation) {
            returnValue = umlCollaboration.createCollaboration((UOperation)owner);
        }
        return returnValue;
    }

    /**
     * Comments move first. A package owner becomes the namespace and the represented owner is
     * cleared. A classifier or operation owner is set as represented and the namespace is cleared,
     * so only one kind of parent is held at a time.
     */
    public void setParent(UModelElement owner) {
        changeCommentParent(owner);
        
        EntityStore.markActiveModified(interactionDgm);

        SimpleCollaboration umlCollaboration
         = new SimpleCollaboration(entityStore,interactionDgm.getCollaboration());
        SimpleDiagram simpleDiagram
            = new SimpleDiagram(entityStore, interactionDgm);
        if (owner instanceof UPackage) {
            simpleDiagram.setNamespace((UPackage)owner, interactionDgm);
            umlCollaboration.clearRepresented();
        }else if (owner instanceof UClassifier) {
            umlCollaboration.setRepresentedClassifier((UClassifier)owner);
            simpleDiagram.setNamespace(null, interactionDgm);
        }else if (owner instanceof UOperation) {
            umlCollaboration.setRepresentedOperation((UOperation)owner);
            simpleDiagram.setNamespace(null, interactionDgm);
        }

    }

    /**
     * Resolution order: no diagram or no collaboration gives null, then the represented
     * classifier, then the represented operation, and only last the diagram's namespace. Example:
     * a collaboration that represents an operation returns that operation even if a namespace is
     * also set.
     */
    public UModelElement getParent() {
        if (interactionDgm == null
                || interactionDgm.getCollaboration() == null){
            return null;
        }else if (interactionDgm != null
                && interactionDgm.getCollaboration() != null
                && interactionDgm.getCollaboration().getRepresentedClassifier() != null){
            return interactionDgm.getCollaboration().getRepresentedClassifier();
        }else if (interactionDgm != null
                && interactionDgm.getCollaboration() != null
                && interactionDgm.getCollaboration().getRepresentedOperation() != null){
            return interactionDgm.getCollaboration().getRepresentedOperation();
        }else {
            if (interactionDgm.getNamespace() != null) {
                return interactionDgm.getNamespace();
            }
            return null;
        }
    }

    /**
     * Returns the collaboration, not the diagram's own namespace.
     */
    public UNamespace getNamespace() {
        return interactionDgm.getCollaboration();
    }

    /**
     * The diagram is unlinked from the collaboration before the collaboration is removed, and then
     * the diagram itself is removed through the superclass. When the diagram has no collaboration,
     * nothing at all is removed.
     */
    public void remove() {
        if (interactionDgm != null) {
            UCollaboration umlCollaboration0 = interactionDgm.getCollaboration();
            if (umlCollaboration0 == null) {
                return;
            }
            EntityStore.markActiveModified(interactionDgm);
            interactionDgm.setCollaboration(null);
            EntityStore.markActiveModified(umlCollaboration0);
            SimpleCollaboration umlCollaboration
                = new SimpleCollaboration(entityStore, umlCollaboration0);
            umlCollaboration.remove();

            super.remove();
        }
    }

    /**
     * Notifies each message of the first interaction. Does nothing when the collaboration has no
     * interactions.
     */
    public void notifyObserverModels() {
        UInteraction interaction = getInteraction();
        if (interaction == null) {
            return;
        }
        List messages = interaction.getMessages();
        for (Iterator i = messages.iterator(); i.hasNext();) {
            UMessage target = (UMessage)i.next();
            notify(target);
        }
    }

    /**
     * Only the first entry of the collaboration's interactions is used; a null or empty list gives
     * null.
     */
    private UInteraction getInteraction() {
        if ((interactionDgm.getCollaboration() == null)
            || (interactionDgm.getCollaboration().getInteractions() == null)
            || (interactionDgm.getCollaboration().getInteractions().isEmpty())) {
            return null;
        }
        return (UInteraction)interactionDgm.getCollaboration().
            getInteractions().get(0);
    }

    /**
     * Each key is applied only when present: "s16" renames the collaboration, "d13", "d15" and
     * "d14" set message index visibility, flat message index and message parameter visibility, and
     * "a27" sets the interaction's argument. Observers are notified before the superclass handles
     * the remaining keys.
     */
    public void setParameters(Map agm) {
        String newName = null;
        if ((newName = (String)agm.get("s16")) != null
                && "".equals(interactionDgm.getCollaboration())) {
            return;
        }
        // A null name is ignored inside, so a map without "s16" renames nothing.
        setParamStatemachineName(newName);
        EntityStore.markActiveModified(interactionDgm);
        Boolean messageIndexVisible = null;
        if ((messageIndexVisible = (Boolean)agm.get("d13")) != null) {
            interactionDgm.setMessageIndexVisible(messageIndexVisible);
        }
        EntityStore.markActiveModified(interactionDgm);
        Boolean flatMessageIndex = null;
        if ((flatMessageIndex = (Boolean)agm.get("d15")) != null) {
            interactionDgm.setFlatMessageIndex(flatMessageIndex);
        }
        EntityStore.markActiveModified(interactionDgm);
        Boolean messageParamVisible = null;
        if ((messageParamVisible = (Boolean)agm.get("d14")) != null) {
            interactionDgm.setMessageParamVisible(messageParamVisible);
        }

        String argument = null;
        if ((argument = (String)agm.get("a27")) != null) {
            setArgument(argument);
        }

        notifyObserverModels();

        super.setParameters(agm);
    }

    /**
     * Renames the collaboration rather than the diagram, then notifies the messages. Skipped when
     * the name is null or there is no collaboration.
     */
    private void setParamStatemachineName(String name) {
        UCollaboration umlCollaboration = interactionDgm.getCollaboration();
        if ((name == null) || (umlCollaboration == null)
            || ("".equals(umlCollaboration))) {
            return;
        }
        umlCollaboration.setNameString(name);
        notifyObserverModels();
    }
    /**
     * Writes the keys that setParameters reads, except "s16". The argument is read from the
     * diagram, while setArgument writes it to the first interaction.
     */
    public Map getParameters() {
        Map agm = super.getParameters();
        agm.put("d13", interactionDgm.isMessageIndexVisible());
        agm.put("d15", interactionDgm.isFlatMessageIndex());
        agm.put("d14", interactionDgm.isMessageParamVisible());

        agm.put("a27", getArgument());

        return agm;
    }

    /**
     * For a package owner, the diagram's own merge handling is used. Any other owner is passed to
     * the collaboration's Simple wrapper, so the collaboration moves instead of the diagram.
     */
    public void changeMergeParent(UElement newOwner) {
        if (newOwner instanceof UPackage) {
            super.changeMergeParent(newOwner);
        } else {
            SimpleCollaboration umlCollaboration = (SimpleCollaboration)
                SimpleUmlUtil.getSimpleUml(interactionDgm.getCollaboration());
            umlCollaboration.changeMergeParent(newOwner);
        }
    }
    
    public void validate() {
        validateCollaboration();
        super.validate();
    }

    /**
     * Checks that the collaboration exists, is in the entity store and points back to this
     * diagram. A missing collaboration is only printed to standard output.
     */
    private void validateCollaboration() {
        UCollaboration collaboration = interactionDgm.getCollaboration();
        if (collaboration == null) {
            System.out.println("ERROR : collaboration is null.");
        } else {
            if (!entityStore.containsEntity(collaboration)) {
                entityStoreErrorMsg(collaboration, "collaboration");
            }
            UDiagram dgm = collaboration.getDiagram();
            if (interactionDgm != dgm) {
                inverseErrorMsg(collaboration, "collaboration");
            }
        }
    }
    
    /**
     * Writes to the first interaction and marks it modified; with no interaction, the argument is
     * dropped.
     */
    public void setArgument(String argument){
        UInteraction interaction = getInteraction();
        if (interaction == null) {
            return;
        }
        EntityStore.markActiveModified(interaction);
        interaction.setArgument(argument);
    }

    public String getArgument(){
        return interactionDgm.getArgument();
    }
}
