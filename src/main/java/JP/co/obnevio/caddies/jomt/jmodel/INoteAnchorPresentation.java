/*
 * Binary relation presentation that points at a note presentation, held as a plain IUPresentation.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.List;

public interface INoteAnchorPresentation extends IBinaryRelationPresentation {
    public void setNotePresentation(IUPresentation notePresentation);

    public IUPresentation getNotePresentation();

    
    /**
     * Takes a boolean flag and a raw List of every element, and returns a raw List.
     */
    public List getSurviveTogetherElements(boolean include, List everyElements);
}
