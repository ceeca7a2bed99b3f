/*
 * Creates ITSystem entities in the entity store and makes each new one this wrapper's element.
 * Everything else, including remove, is handled by SimpleCommonDataObject.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import com.fenralia.judebiz.model.ITSystem;
import com.fenralia.judebiz.model.ITSystemImp;

import unnamed.EntityStore;

public class SimpleITSystem extends SimpleCommonDataObject {
	
	public SimpleITSystem() {
        super();
    }

    public SimpleITSystem(EntityStore es) {
        super(es);
    }

    public SimpleITSystem(EntityStore es, ITSystem system) {
        super(es);
        setElement(system);
    }
    public ITSystem createITSystem() {
    	ITSystem its = new ITSystemImp();
        entityStore.addEntity(its);
        setElement(its);
        return its;
	}
	@Override
    public void remove() {
        super.remove();
    }

}
