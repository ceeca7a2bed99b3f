/*
 * Wraps a UDiagram as an IDiagram. It keeps the diagram in a public field beside the named-element
 * wrapping its superclass gives, and gathers the text of the diagram's text presentations.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import com.fenralia.jude.api.inf.model.IDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AbstractDiagramAdapter extends NamedElementAdapter implements IDiagram{
    public UDiagram diagram;
    public AbstractDiagramAdapter(UDiagram diagram){
        super(diagram);
        this.diagram = diagram;
    }
    /**
     * Walks the presentations in list order and keeps only those that are ITextPresentation,
     * adding each text as it comes, null included; a diagram with none yields an empty array, not
     * null.
     */
    public String[] getText(){
    	List<String> list = new ArrayList();
    	for(Iterator<IUPresentation> it = diagram.getPresentations().iterator();it.hasNext();){
    		IUPresentation presentation = it.next();
    		if(presentation instanceof ITextPresentation){
    			String text = ((ITextPresentation)presentation).getText();
    			list.add(text);
    		}
    	}
    	
    	return list.toArray(new String[0]);
    	
    }
}
