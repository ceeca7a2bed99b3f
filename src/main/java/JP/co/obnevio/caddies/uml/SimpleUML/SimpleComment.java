/*
 * Wraps a UML comment, using its body as the name and managing the elements it annotates.
 * Annotation links are two-way: each add or remove updates both the comment's list and the
 * element's inverse list, marking both sides modified first. remove unlinks every annotated
 * element before the superclass removal. validate checks that a presentation exists, that every
 * annotated element is stored and links back, and that the body is set. Parameters carry the body
 * under the "c14" key.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UCommentImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleComment extends SimpleModelElement
{
    /**
     * Set by setElement only for comments or null.
     */
    private UComment uComment;

    public SimpleComment()
    {
        super();
    }

    public SimpleComment(EntityStore store)
    {
        super(store);
    }

    public SimpleComment(EntityStore store, UComment elem)
    {
        super(store);
        setElement(elem);
    }

    public void setElement(UElement elem)
    {
        if (elem instanceof UComment || elem == null)
        {
            this.uComment = (UComment) elem;
        }
        super.setElement(elem);
    }

    public UComment createComment(UNamespace ns)
    {
        UCommentImp commimp = new UCommentImp();
        // The new comment is registered and bound before setNamespace, so this wrapper refers to
        // it from then on.
        entityStore.addEntity(commimp);
        setElement(commimp);
        setNamespace(ns, commimp);
        return commimp;
    }

    /**
     * The body serves as the name, and observers are notified before it changes.
     */
    public void setName(String str)
    {
        EntityStore.markActiveModified(uComment);
        notifyObserverModels();
        uComment.setBody(str);
    }

    public String getName()
    {
        return uComment.getBody();
    }

    public void addAnnotatedElement(UModelElement object)
    {
        EntityStore.markActiveModified(uComment);

        // A null object skips the inverse link but is still added to the comment's list.
        if (object != null)
        {
            EntityStore.markActiveModified(object);
            object.addAnnotatedElementInv(uComment);
        }

        uComment.addAnnotatedElement(object);
    }

    public List getAnnotatedElement()
    {
        return uComment.getAnnotatedElement();
    }

    public void removeAllAnnotatedElements()
    {
        EntityStore.markActiveModified(uComment);

        // Works from a copy of the list, skipping null entries, while each target's inverse link
        // is dropped.
        Object[] objs = uComment.getAnnotatedElement().toArray();
        for (int i = 0; i < objs.length; i++)
        {
            UModelElement target = (UModelElement) objs[i];
            if (target != null)
            {
                EntityStore.markActiveModified(target);
                target.removeAnnotatedElementInv(uComment);
            }
        }
        uComment.removeAllAnnotatedElements();
    }

    public void removeAnnotatedElement(UModelElement object)
    {
        EntityStore.markActiveModified(uComment);

        if (object != null)
        {
            EntityStore.markActiveModified(object);
            object.removeAnnotatedElementInv(uComment);
        }

        uComment.removeAnnotatedElement(object);
    }

    public void remove()
    {
        // Unlinks inverses first so no element keeps pointing at the removed comment.
        removeAllAnnotatedElements();
        super.remove();
    }

    /**
     * After the merge move only the comment's own list is cleared; the annotated elements' inverse
     * lists are not touched here.
     */
    public void changeMergeParent(UElement newParent)
    {
        super.changeMergeParent(newParent);
        uComment.removeAllAnnotatedElements();
    }

    public void removeElementFromEntityStore()
    {
        super.removeElementFromEntityStore();
    }

    public void resetMergeRelation(
        UElement owner,
        boolean resetpresen,
        boolean onlyNullTrace)
    {
        super.resetMergeRelation(owner, resetpresen, onlyNullTrace);
    }

    public void validate()
    {
        validatePresentation();
        validateAnnotatedElement();
        validateBody();
        super.validate();
    }

    private void validatePresentation()
    {
        // A comment with no presentation is reported as an error.
        List pres = uComment.getPresentations();
        if (pres == null || pres.isEmpty())
        {
            nullErrorMsg(uComment, "presentation");
        }
    }

    private void validateAnnotatedElement()
    {
        List anes = uComment.getAnnotatedElement();
        // Null entries get their own error, and the others must be stored and list this comment in
        // their inverse list.
        for (Iterator iter = anes.iterator(); iter.hasNext();)
        {
            UModelElement element = (UModelElement) iter.next();
            if (element == null)
            {
                errorWriter.addError("ERROR : "
                    + uComment
                    + " AnnotatedElements contains NULL.");                
            }
            else
            {
                if (!entityStore.containsEntity(element))
                {
                    entityStoreErrorMsg(element, "annotatedElement");
                }

                List invs = element.getAnnotatedElementInv();
                if (!invs.contains(uComment))
                {
                    inverseErrorMsg(element, "annotatedElement");
                }
            }
        }
    }

    private void validateBody()
    {
        if (uComment.getBody() == null)
        {
            nullErrorMsg(uComment, "body");
        }
    }

    /**
     * An absent or null "c14" entry keeps the current body.
     */
    public void setParameters(Map param)
    {
        String name = (String) param.get("c14");
        if (name != null)
        {
            setName(name);
        }
        super.setParameters(param);
    }
    /**
     * "c14" is always put, even when the body is null.
     */
    public Map getParameters()
    {
        Map result = super.getParameters();
        result.put("c14", getName());
        return result;  
    }
}
