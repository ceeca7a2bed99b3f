package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameterImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.EntityStore;

/**
 * For Parameter object by SimpleUML package.
 *
 */
public class SimpleParameter extends SimpleModelElement {
    /**
     * UParameter Object
     */
    public UParameter prm;

    /**
     * The Constructor
     */
    public SimpleParameter() {
    }

    /**
     * The Constructor
     *
     * @param entityStore EntityStore object
     */
    public SimpleParameter(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * The Constructor
     *
     * @param entityStore EntityStore object
     * @param aParam Specified UParameter object
     */
    public SimpleParameter(EntityStore entityStore, UParameter aParam) {
        super(entityStore);
        setElement(aParam);
    }

    /**
     * Set UElement object to Stategy Parameter object.
     *
     * @param element Model Element object
     */
    public void setElement(UElement element) {
        if (element instanceof UParameter) {
            prm = (UParameter)element;
        }
        super.setElement(element);
    }

    /**
     * Notify associated model.
     */
    public void notifyObserverModels() {
        notify(prm.getType());
        notify(prm.getBehavioralFeature());
        if (prm.getBehavioralFeature() != null) {
            notify(prm.getBehavioralFeature().getOwner());
            if (prm.getBehavioralFeature() instanceof UOperation) {
                // Operation case
                List<UAction> aList = ((UOperation)prm.getBehavioralFeature()).getOperationInv();
                for (UAction uAction : aList) {
                    notify(uAction.getMessage());
                }
            }
        }
    }

    /**
     * Create Parameter object.
     * UParameter object and arguments set itself by the defined UBehavioralFeature object.
     *
     * @param bf Specified UBehavioralFeature object.
     * @param uType UClassifier object
     * @return UParameter object
     */
    public UParameter createParameter(UBehavioralFeature bf, UClassifier uType) {
        UParameterImp p = new UParameterImp();
        entityStore.addEntity(p);
        setElement(p);
        // The parameter takes the namespace of the feature's owner. This requires bf to already
        // have a namespace ownership, or the call fails with a NullPointerException.
        setNamespace(bf.getNamespaceOwnership().getNamespace(), p);
        prm.setBehavioralFeature(bf);
        bf.addParameter(p);
        // The type is set last, after the feature link exists, because setType notifies observers
        // through the behavioral feature.
        setType(uType);
        return p;
    }

    /**
     * Create Parameter object with UType and Name.
     * UParameter object and arguments set itself by the defined UBehavioralFeature object.
     *
     * @param bf Specified UBehavioralFeature object.
     * @param uType UClassifier object
     * @param name Parameter's name
     * @return ret UParameter object
     */
    public UParameter createParameter(UBehavioralFeature bf, UClassifier uType, String name) {
        UParameter ret = createParameter(bf, uType);
        setName(name);
        return ret;
    }

    /**
     * Create Parameter object.
     *
     * @param bf Specified UBehavioralFeature object.
     * @param uType UClassifier object
     * @param name Parameter's name
     * @param kind Parameter's direction kind
     * @return ret UParameter object
     */
    public UParameter createParameter(
        UBehavioralFeature bf,
        UClassifier uType,
        String name,
        UParameterDirectionKind kind) {

        UParameter ret = createParameter(bf, uType, name);
        setDirection(kind);
        return ret;
    }

    /**
     * Create Parameter model.
     *
     * @param mediator Specified Hashtable object which contains the
     *            assistant information.
     * @return UModelElement object.
     */
    public UModelElement createModel(Hashtable mediator)
        throws IllegalParameterException {

        UClassifier uType = ((TypeExpression)mediator.get("t2")).getClassifier();
        UBehavioralFeature behavioralFeature = (UBehavioralFeature)mediator.get("b0");
        // Both the "t2" type and the "b0" feature are required. Note that a missing "t2" entry
        // fails with a NullPointerException before this check is reached.
        if (uType == null || behavioralFeature == null) {
            throw new IllegalParameterException();
        }
        createParameter(behavioralFeature, uType);
        setParameters(mediator);
        return prm;
    }

    /**
     * Set UType.
     * When set itself and Type.
     *
     * @param newType Specified UClassifier object
     */
    public void setType(UClassifier newType) {
        EntityStore.markActiveModified(prm);
        EntityStore.markActiveModified(newType);

        // Clean old type's TypeInv side
        if (prm.getType() != null) {
            EntityStore.markActiveModified(prm.getType());
            prm.getType().removeTypeInv(prm);
        }

        prm.setType(newType);
        // Primitive types never record the parameter in their TypeInv list. validateType relies on
        // this and skips the inverse check for primitives.
        if (newType != null && !(newType instanceof UPrimitive)) {
            newType.addTypeInv(prm);
        }
        notifyObserverModels();
    }

    /**
     * Get UType.
     *
     * @return Set UClassifier object
     */
    public UClassifier getType() {
        return prm.getType();
    }

    /**
     * Set direction of Parameter.
     *
     * @param newKind Specified UParameterDirectionKind constant
     */
    public void setDirection(UParameterDirectionKind newKind) {
        EntityStore.markActiveModified(prm);
        notifyObserverModels();
        prm.setKind(newKind);
    }

    /**
     * Get UParameterDirectionKind constant value.
     *
     * @return Set UParameterDirectionKind constant
     */
    public UParameterDirectionKind getDirection() {
        return prm.getKind();
    }

    /**
     * Detach the parameter from its type and behavioral feature, then remove it.
     */
    public void remove() {
        if (prm != null) {
            EntityStore.markActiveModified(prm);
            removeType();
            // The type is detached before the feature. Both must run before super.remove() while
            // prm still holds its links.
            removeBehaviorFeature();
        }
        super.remove();
    }

    /**
     * Detach the parameter from its type.
     */
    private void removeType() {
        UClassifier uType = prm.getType();
        if (uType != null) {
            EntityStore.markActiveModified(uType);
            EntityStore.markActiveModified(prm);
            uType.removeTypeInv(prm);
            prm.setType(null);
        }
    }

    /**
     * Detach the parameter from its behavioral feature.
     */
    private void removeBehaviorFeature(){
        UBehavioralFeature bf = prm.getBehavioralFeature();
        if (bf != null) {
            EntityStore.markActiveModified(bf);
            EntityStore.markActiveModified(prm);
            bf.removeParameter(prm);
            // After removeParameter the feature link is still set, so observers of the operation's
            // invocations are notified before the link is cleared.
            if (prm.getBehavioralFeature() instanceof UOperation) {
                // Operation case
                notifyAllObserverModels();
            }
            prm.setBehavioralFeature(null);
        }
    }

    private void notifyAllObserverModels() {
        List<UAction> aList = ((UOperation)prm.getBehavioralFeature()).getOperationInv();
        for (UAction uAction : aList) {
            notify(uAction.getMessage());
        }
    }

    /**
     * Set type, direction and other attributes from the map.
     *
     * @param mediator Specified Map object which contains the assistant
     *            information.
     */
    public void setParameters(Map mediator) {
        TypeExpression te = (TypeExpression) mediator.get("t2");
        if (te != null) {
            setType(te.getClassifier());
        }

        UParameterDirectionKind dir =
            (UParameterDirectionKind) mediator.get("d4");
        if (dir != null) {
            setDirection(dir);
        }
        super.setParameters(mediator);
    }

    /**
     * Return Map object which contained necessary parameter information.
     *
     * @return Map object which contains the assistant information.
     */
    public Map getParameters() {
        Map ret = super.getParameters();
        ret.put("t2", new TypeExpression(getType(), null));
        ret.put("d4", getDirection());
        return ret;
    }

    /**
     * Does nothing for a parameter.
     */
    public void removeElementFromEntityStore() {
    }

    /**
     * Change a parent Parameter to a representative one of the equivalence class.
     *
     */
    public void changeMergeParent(UElement newParent) {
        if (newParent instanceof UBehavioralFeature) {
            UBehavioralFeature bf = (UBehavioralFeature) newParent;
            UBehavioralFeature oldBF = prm.getBehavioralFeature();

            EntityStore.markActiveModified(bf);
            EntityStore.markActiveModified(oldBF);
            EntityStore.markActiveModified(prm);

            // The parameter moves from the old feature's list to the new one. This assumes it
            // currently has a feature, because oldBF is used without a null check.
            oldBF.removeParameter(prm);
            bf.addParameter(prm);
            prm.setBehavioralFeature(bf);
            super.setNamespace(bf.getNamespace(), prm);
        }
    }

    /**
     * Merge the attribute to set model.
     * The processing of these two objects in relation merge.<br>
     *
     * @param umlObject UParameter object of the merged objects
     * @param isClone Boolean value
     */
    public void resetMergeRelation(UElement umlObject, boolean isClone, boolean isRepresentative) {
        super.resetMergeRelation(umlObject, isClone, isRepresentative);
        if (umlObject instanceof UParameter) {
            UParameter mp = (UParameter) umlObject;

            UClassifier mpUs = mp.getType();
            if (!(isRepresentative) && !IconLoader.isSameElement(getType(), mpUs, isClone)) {
                UParameter p = prm;
                // Temporarily switches to the merged parameter to clear its type, which drops its
                // TypeInv entry, then switches back and takes over that type. This runs only for
                // non-representative merges where the types differ.
                setElement(mp);
                setType(null);
                setElement(p);
                setType(mpUs);
            }
        }
    }

    /**
     * Validate object.
     */
    public void validate() {
        validateKind();           //the Parameter kind.
        validateBehavioralFeature(); //for BehavioralFeature
        validateType(); //type

        super.validate();
    }

    private void validateKind(){
        //null检查
        if (prm.getKind() == null) {
            nullErrorMsg(prm, "kind");
        }
    }

    //behaviorFeature
    private void validateBehavioralFeature() {
        UBehavioralFeature bf = prm.getBehavioralFeature();
        // Entity Store
        if (!entityStore.containsEntity(bf)) {
            entityStoreErrorMsg(bf, "behavioralFeature");
        }

        //inverse链接
        List<UParameter> params = bf.getParameters();
        if (!params.contains(prm)) {
            inverseErrorMsg(bf, "behavioralFeature");
        }
    }

    //type
    private void validateType() {
        UClassifier type = prm.getType();
        // Primitive types are exempt from the store and inverse checks, because setType never
        // registers a parameter with a primitive type.
        if (!(type instanceof UPrimitive)) {
            //Entity Store
            if (!entityStore.containsEntity(type)) {
                entityStoreErrorMsg(type, "type");
            }

            //null检查
            if (type == null) {
                nullErrorMsg(prm, "type");
            //inverse链接
            }else {
                List<UParameter> typeInvs = type.getTypeInv();
                if (!typeInvs.contains(prm)) {
                    inverseErrorMsg(type, "type");
                }
            }
        }
    }
}
