/*
 * Presents an ER entity through the IEREntity interface by delegating to the wrapped EREntity.
 * Attribute and relationship lists go through the ElementWrapperFactory singleton so callers get
 * wrapper objects, which are then copied into typed arrays. The relationship getters filter the
 * wrapped lists by interface, so one underlying list feeds both the plain and the subtype
 * variants. The physical name and the entity kind are read from tagged values by tag name.
 */
package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import com.fenralia.jude.api.inf.model.IERAttribute;
import com.fenralia.jude.api.inf.model.IEREntity;
import com.fenralia.jude.api.inf.model.IERRelationship;
import com.fenralia.jude.api.inf.model.IERSubtypeRelationship;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link EREntity} のアダプタです。
 * 
 */
public class EREntityAdapter extends NamedElementAdapter implements IEREntity {
    
    /**
     * The same object given to the superclass, kept with its concrete type for the ER-specific
     * calls.
     */
    private EREntity entity;

    /**
     * 新しくインスタンスを作成します。
     * 
     * @param entity アダプタを作成するエンティティ
     */
    public EREntityAdapter(EREntity entity) {
        super(entity);
        this.entity = entity;
    }
    
    public String getLogicalName() {
        return entity.getNameString();
    }

    public String getPhysicalName() {
        return getTaggedValueBody("alias3");
    }

    public IERAttribute[] getPrimaryKeys() {
        List keys = entity.getPrimaryKeys();
        keys = ElementWrapperFactory.getInstance().wrapList(keys);
        // The typed toArray needs every wrapped key to be an IERAttribute; any other element type
        // throws ArrayStoreException.
        return (IERAttribute[])keys.toArray(new IERAttribute[0]);
    }

    public IERAttribute[] getForeignKeys() {
        List keys = entity.getForeignKeys();
        keys = ElementWrapperFactory.getInstance().wrapList(keys);
        return (IERAttribute[])keys.toArray(new IERAttribute[0]);
    }

    public IERAttribute[] getNonPrimaryKeys() {
        List keys = entity.getNonPrimaryKeys();
        keys = ElementWrapperFactory.getInstance().wrapList(keys);
        return (IERAttribute[])keys.toArray(new IERAttribute[0]);
    }

    public IERRelationship[] getChildrenRelationships() {
        List list = entity.getChildrenRelationships();
        list = ElementWrapperFactory.getInstance().wrapList(list);
        List result = new ArrayList();
        for(Object obj : list){
            // Keeps only wrappers that implement IERRelationship. The same source list also feeds
            // getChildrenSubtypeRelationships, which keeps IERSubtypeRelationship instead.
            if (obj instanceof IERRelationship) {
                result.add(obj);
            }
        }
        return (IERRelationship[])result.toArray(new IERRelationship[0]);
    }

    public IERRelationship[] getParentRelationships() {
        List list = entity.getParentRelationships();
        list = ElementWrapperFactory.getInstance().wrapList(list);
        List result = new ArrayList();
        for(Object obj : list){
            if (obj instanceof IERRelationship) {
                result.add(obj);
            }
        }
        return (IERRelationship[])result.toArray(new IERRelationship[0]);
    }
    
    public IERSubtypeRelationship[] getChildrenSubtypeRelationships(){
        List list = entity.getChildrenRelationships();
        list = ElementWrapperFactory.getInstance().wrapList(list);
        List result = new ArrayList();
        for(Object obj: list){
            if(obj instanceof IERSubtypeRelationship){
                result.add(obj);
            }
        }
        return (IERSubtypeRelationship[])result.toArray(new IERSubtypeRelationship[0]);
    }
    
    public IERSubtypeRelationship[] getParentSubtypeRelationships(){
        List list = entity.getParentRelationships();
        list = ElementWrapperFactory.getInstance().wrapList(list);
        List result = new ArrayList();
        for(Object obj: list){
            if(obj instanceof IERSubtypeRelationship){
                result.add(obj);
            }
        }
        return (IERSubtypeRelationship[])result.toArray(new IERSubtypeRelationship[0]);
    }

    public String getType() {
        return getTaggedValueBody("jude.erentity.kind");
    }
    
    /**
     * Returns the body of the first tagged value whose tag name equals tag, or an empty string
     * when none matches, so a missing tag and an empty body look the same to callers.
     */
    private String getTaggedValueBody(String tag){
        List taggedValues = entity.getTaggedValue();
        for (Object obj : taggedValues) {
            UTaggedValue value = (UTaggedValue)obj;
            if (!tag.equals(value.getTag().getName())) {
                continue;
            }
            return value.getValue().getBody();
        }
        return "";
    }

}
