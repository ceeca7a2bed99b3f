/*
 * Adds one ER attribute to an entity for each given mind-map topic, named after the topic's label
 * and made unique within that entity. The entity, diagram, topic list and base name must be set
 * first; a null entity, diagram or base name, or an empty list, makes execute do nothing. Each
 * attribute is created by a CreateERAttributeCommand that joins this command's single transaction,
 * so one failure rolls back every attribute in the batch.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.MessageView;

public class ConvertTopicesToERAttributesCommand extends BaseCommand {
    private EREntity entity;
    private List presentations;
    private String baseName;
    private UERDiagram diagram;

    /**
     * Passed on unchanged as the parameter of every CreateERAttributeCommand.
     */
    public void setParameter( String baseName ) {
        this.baseName = baseName;
    }

    public void execute() {
        if ( entity == null ) {
            return;
        }
        if ( diagram == null ) {
            return;
        }
        if ( baseName == null ) {
            return;
        }
        if ( presentations.isEmpty() ) {
            return;
        }
        
        EntityStore document = AppContext.recentHistory.getCurrentProject().doc;
        try {
        document.startTransaction();
        // On a diagram whose model type is exactly "Physical Model", each attribute also gets an
        // alias.
        boolean isPhysical = diagram.getModelType().equals( "Physical Model" );
        for ( Iterator iter = presentations.iterator(); iter.hasNext(); ) {
            IMMTopicPresentation presentation = ( IMMTopicPresentation ) iter.next();
            CreateERAttributeCommand command = new CreateERAttributeCommand();
            command.setParameter( baseName );
            command.setTargetClassifier( entity );
            String label = presentation.getLabel();
            // Uniqueness is checked against the attributes the entity holds when this line runs.
            command.setAttributeName( makeUniqueName( label, entity ) );
            if ( isPhysical ) {
                // Computed again from the same label by the same rule as the attribute name.
                command.setAlias( makeUniqueName( label, entity ) );
            }
            // runs inside the transaction opened above
            command.setUseTransaction( false );
            executeCommand( command );
        }
        
        document.commitTransaction();
        } catch ( BadTransactionException e ) {
            MessageView.reportException( e );
            document.rollbackTransaction();
        } catch ( Exception e ) {
            MessageView.reportException( e );
            document.rollbackTransaction();
        }
    }

    /**
     * Appends "_0", "_1" and so on to the original base until the name is free; a free name is
     * returned unchanged. Example: with "size" and "size_0" present, "size" and then "size_0" are
     * taken, so "size_1" is returned.
     */
    private String makeUniqueName( String base, EREntity owner ) {
        String root = base;
        int i = 0;
        while ( hasAttributeNamed( base, owner ) ) {
            StringBuffer buffer = new StringBuffer();
            buffer.append( root );
            buffer.append( "_" );
            buffer.append( String.valueOf( i ).toString() );
            base = buffer.toString();
            i++;
        }
        return base;
    }

    /**
     * Compares names exactly and case-sensitively; every structural feature of the owner is cast
     * to ERAttribute.
     */
    private boolean hasAttributeNamed( String name, EREntity owner ) {
        List feas = owner.getStructuralFeatures();
        for ( Iterator iter = feas.iterator(); iter.hasNext(); ) {
            ERAttribute attr = ( ERAttribute ) iter.next();
            if ( name.equals( attr.getNameString() ) ) {
                return true;
            }
        }
        return false;
    }

    public void setEntity( EREntity e ) {
        entity = e;
    }

    public void setPresentations( List presentations ) {
        this.presentations = presentations;
    }

    public void setDiagram( UERDiagram diagram ) {
        this.diagram = diagram;
    }
}
