/*
 * Holds the shared drawing state of a diagram element: a base location plus a separate
 * local-movement offset, a depth used for ordering, an optional container and composite parent, a
 * notation type, and an icon id taken from stereotype definitions. Every mutator goes through
 * setChanged, which first passes the change up to the composite parent, then marks this object
 * modified in EntityStore, and only then sets the observable flag. storeState and restoreState
 * move the fields through a Hashtable. notifyObservers forwards null or a new Long change id, and
 * drops everything else. getIconID checks the stored icon id again on each read and may replace it
 * through setIconID, which registers this object as an observer of the chosen definition.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.util.JEntry;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfile;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import unnamed.AppContext;
import unnamed.ContainerPresentation;
import unnamed.EntityStore;
import unnamed.ModelDocument;

public class JomtPresentation extends UPresentation implements IJomtPresentation {
    public static final long serialVersionUID = -7508818022374904276L;

    /**
     * Base position; the drawn position is this plus localMovement, as computed by
     * getMovedLocation and getBoundsRect.
     */
    public Pnt2d location;

    /**
     * The last Long id that notifyObservers forwarded; -1 until one arrives, and reset to -1 by
     * restoreState, clone and readObject so the next id always gets through.
     */
    public Long changeId = INIT_CHANGE_ID;

    private static final Long INIT_CHANGE_ID = new Long(-1);

    public static final double W_OFFSET = 10;

    public static final double H_OFFSET = 0;

    /**
     * Ordering key read by compareTo; the lower depth sorts first.
     */
    private int depth = 0;

    /**
     * Offset kept apart from location; setLocalMovement stores the reference it is given, and
     * shiftLocalMovement adds to the stored vector in place.
     */
    public Vec2d localMovement;

    /**
     * Receives setChanged from this object; clone clears it.
     */
    private IUPresentation compositeParent = null;

    /**
     * Enclosing rectangle presentation; clone clears it, and storeState records it together with
     * an is_container_exists flag.
     */
    public IRectPresentation container = null;

    /**
     * update falls back to NOTATION_NORMAL when this is NOTATION_CUSTOMIZED_ICON but no icon id
     * resolves.
     */
    public int notationType = NOTATION_NORMAL;

    public String iconID;

    /**
     * Static, so every presentation shares one value.
     */
    public static boolean suppressResize = false;

    public boolean constraintVisibility = true;

    public static final void setSuppressResize(boolean flag) {
        suppressResize = flag;
    }

    public IUPresentation getCompositeParent() {
        return compositeParent;
    }

    public IRectPresentation getContainer() {
        return container;
    }

    /**
     * Changes only this side of the link; clearRelationWithContainer and remove also take this out
     * of the container's sub-element list.
     */
    public void setContainer(final IRectPresentation ref) {
        setChanged();
        container = ref;
    }

    public JomtPresentation() {
        super();
        location = new Pnt2d();
        localMovement = new Vec2d( 0, 0 );
    }

    @Override
    public void startObserveModel() {
        // Marks the model before observation starts, so the model counts as changed along with
        // this presentation.
        if( model != null ) {
            EntityStore.markActiveModified( model );
        }
        super.startObserveModel();
    }

    @Override
    public void stopObserveModel() {
        if( model != null ) {
            EntityStore.markActiveModified( model );
        }
        super.stopObserveModel();
    }

    /**
     * Copies the coordinates into the existing point instead of replacing the reference, so the
     * caller's point stays independent.
     */
    public void setLocation(final Pnt2d pt) {
        setChanged();
        location.setLocation( pt );
    }

    public Pnt2d getLocation() {
        return location;
    }

    public void setLocalMovement(final Vec2d vec) {
        setChanged();
        localMovement = vec;
    }

    public Vec2d getLocalMovement() {
        return localMovement;
    }

    /**
     * Adds vec to this offset and to the offset of each client that is an IJomtPresentation, and
     * marks each of them changed; other clients are skipped. Example: own offset (0,0) and a
     * client at (3,3), shifted by (5,-2), become (5,-2) and (8,1).
     */
    public void shiftLocalMovement(final Vec2d vec) {
        setChanged();
        localMovement.add( vec );

        for( final Object elem : getClients() ) {
            if( elem instanceof IJomtPresentation ) {
                final IJomtPresentation me = (IJomtPresentation)elem;
                me.setChanged();
                me.getLocalMovement().add( vec );
            }
        }
    }

    /**
     * Returns a new point so callers cannot alter location. Example: location (10,20) with
     * movement (5,-2) gives (15,18).
     */
    public Pnt2d getMovedLocation() {
        final Pnt2d mc = new Pnt2d( location );
        mc.add( localMovement );
        return mc;
    }

    public void setDepth(final int newDepth) {
        setChanged();
        depth = newDepth;
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a number.
     */
    public void setDepth(final String newDepth) {
        setDepth( Integer.parseInt( newDepth ) );
    }

    public int getDepth() {
        return depth;
    }

    public void setCompositeParent(final IUPresentation anObject) {
        setChanged();
        compositeParent = anObject;
    }

    public int getNotationType() {
        return notationType;
    }

    public void setNotationType(final int newNotationType) {
        setChanged();
        notationType = newNotationType;
    }

    public void move(final Vec2d vec) {
        setChanged();
        location.add( vec );
    }

    /**
     * Returns null when no model is attached.
     */
    public String getName() {
        if( model == null ) {
            return null;
        }
        return model.getName().getName();
    }

    /**
     * Wraps the first stereotype name in double angle brackets, so "entity" becomes "<<entity>>";
     * an empty name comes back as "" without brackets, and no stereotype also gives "".
     */
    public String getStereotypeString() {
        final UStereotype element = getStereotypeModel();
        if( element != null ) {
            final String name = element.getName().getName();
            if( name.equals( "" ) ) {
                return name;
            }
            final StringBuffer buf = new StringBuffer();
            buf.append( "<<" );
            buf.append( name );
            buf.append( ">>" );
            return buf.toString();
        } else {
            return "";
        }
    }

    /**
     * Same formatting as the no-argument form, but for the stereotype at index; an index out of
     * range gives "".
     */
    public String getStereotypeString(final int index) {
        final UStereotype element = getStereotypeModel( index );
        if( element != null ) {
            final String name = element.getName().getName();
            if( name.equals( "" ) ) {
                return name;
            }

            final StringBuffer buf = new StringBuffer();
            buf.append( "<<" );
            buf.append( name );
            buf.append( ">>" );
            return buf.toString();
        } else {
            return "";
        }
    }

    public String getStereotype() {
        final UStereotype element = getStereotypeModel();
        if( element != null ) {
            return element.getName().getName();
        } else {
            return "";
        }

    }

    public UStereotype getStereotypeModel(final int index) {
        // Checks both bounds, so index equal to the list size, or any negative index, returns null
        // instead of throwing.
        if( model != null && model.getStereotypes() != null && model.getStereotypes().size() > index && index >= 0 ) {
            return (UStereotype)model.getStereotypes().get( index );
        } else {
            return null;
        }

    }

    public UStereotype getStereotypeModel() {
        if( model != null ) {
            return model.getStereotype();
        } else {
            return null;
        }

    }

    public List getStereotypeModels() {
        if( model != null ) {
            return model.getStereotypes();
        } else {
            return null;
        }

    }

    /**
     * Zero-size rectangle at the moved location, so only its origin carries information.
     */
    public Rectangle2d getBoundsRect() {
        return new Rectangle2d( ( location.x + localMovement.x ), ( location.y + localMovement.y ), 0, 0 );
    }

    public boolean isBelongToGroup() {
        if( getGroup() == null ) {
            return false;
        }
        return true;
    }

    /**
     * The group is the server at index 2, which is the index getGroup reads back.
     */
    public void setGroup(final ICompositeJomtPresentation gp) {
        setChanged();
        // the group is kept at server position 2
        addServer( gp, 2 );
    }

    public void unsetGroup() {
        if( isBelongToGroup() ) {
            setChanged();
            removeServer( getGroup() );
        }
    }

    public ICompositeJomtPresentation getGroup() {
        // Index 2 exists only when there are at least three servers; with fewer, no group is
        // present.
        if( servers.size() > 2 ) {
            return (ICompositeJomtPresentation)servers.get( 2 );
        }
        return null;
    }

    /**
     * The change goes up the composite chain first, so every enclosing composite is flagged before
     * this one.
     */
    @Override
    public synchronized void setChanged() {
        if( compositeParent != null ) {
            compositeParent.setChanged();
        }
        EntityStore.markActiveModified( this );
        super.setChanged();
    }

    /**
     * Runs when an observed object such as the icon's StereotypeDefinition changes. getIconID may
     * pick a new icon or clear it; with no icon left, a custom-icon notation reverts to normal.
     * The top container's depth is set to its own value only to fire its setChanged.
     */
    @Override
    public void update(final Observable o, final Object arg) {
        if( getIconID() == null ) {
            if( notationType == NOTATION_CUSTOMIZED_ICON ) {
                setNotationType( NOTATION_NORMAL );
            }
        }
        final IJomtPresentation topparent = getTopContainer();
        if( topparent != null ) {
            topparent.setDepth( topparent.getDepth() );
        }
        setChanged();
    }

    public boolean isValidIcon() {
        return true;
    }

    /**
     * Returns null when there is no container, not this; otherwise follows the container links up
     * to the outermost one.
     */
    public IJomtPresentation getTopContainer() {
        if( getContainer() == null ) {
            return null;
        }
        IJomtPresentation jomt = this;
        while( jomt.getContainer() != null ) {
            jomt = jomt.getContainer();
        }
        return jomt;
    }

    /**
     * Example: with changeId -1, an argument of 7L is forwarded and stored; a second 7L is
     * dropped, and a String argument is always dropped.
     */
    @Override
    public void notifyObservers(final Object arg) {
        if( arg == null ) {
            super.notifyObservers( arg );
        } else {
            // only Long change ids are forwarded, and each one only once
            if( !( arg instanceof Long ) ) {
                return;
            }
            final Long nid = (Long)arg;
            if( nid.compareTo( changeId ) == 0 ) {
                return;
            }
            super.notifyObservers( arg );
            changeId = nid;
        }
    }

    @Override
    public void isolate() {

        // Detaches and deletes every note anchor attached to this presentation before the base
        // isolate runs.
        if( hasClient() ) {
            // Works on a copy because obj.removeServer(this) changes this object's client list
            // during the loop.
            final List<IUPresentation> clients = new ArrayList<IUPresentation>( this.clients );
            for( int i = 0; i < clients.size(); i++ ) {
                final IUPresentation obj = clients.get( i );
                if( obj instanceof INoteAnchorPresentation ) {
                    EntityStore.markActiveModified( obj );

                    obj.removeServer( this );

                    final List servers = obj.getServers();
                    UComment comment = null;
                    // When several note servers exist, the comment of the last one wins.
                    for( int j = 0; j < servers.size(); j++ ) {
                        if( servers.get( j ) instanceof INotePresentation ) {
                            final INotePresentation np = (INotePresentation)servers.get( j );
                            comment = (UComment)np.getModel();
                        }
                    }
                    if( comment != null ) {
                        ( (SimpleModelElement)SimpleUmlUtil.getSimpleUml( getModel() ) ).removeAnnotatedElementInv( comment );
                    }

                    obj.isolate();

                    // The anchor is removed from the current project's entity store and, when it
                    // belongs to a diagram, from that diagram as well.
                    final EntityStore ec = AppContext.recentHistory.getCurrentProject().doc;
                    ec.removeEntity( obj );
                    final UDiagram dia = obj.getDiagram();
                    if( dia != null ) {
                        new SimpleDiagram( ec, dia ).removePresentation( obj );
                    }
                }
            }
        }
        super.isolate();
    }

    /**
     * Only label containers get resized; any other kind of container is left alone.
     */
    public void resizeContainer() {
        if( container == null ) {
            return;
        }
        if( container instanceof ILabelPresentation ) {
            ((ILabelPresentation)container).resize();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void storeState(final Hashtable h) {
        // depth is stored only when location is non-null.
        if( location != null ) {
            h.put( "location", new Pnt2d( location ) );
            h.put( "depth", new Integer( depth ) );
        }
        if( localMovement != null ) {
            h.put( "localMovement", new Vec2d( localMovement ) );
        }
        // The flag is always written, so restoreState can tell an empty container apart from a
        // missing key.
        if( container != null ) {
            h.put( "container", container );
            h.put( "is_container_exists", Boolean.TRUE );
        } else {
            h.put( "is_container_exists", Boolean.FALSE );
        }

        if( iconID != null ) {
            h.put( "iconID", iconID );
        }
        h.put( "constraintVisibility", constraintVisibility );
        h.put( "notationType", new Integer( notationType ) );

        super.storeState( h );
    }


    /**
     * Keys missing from h leave their fields unchanged. Stored points and vectors are cloned, so
     * the saved state stays untouched by later moves.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void restoreState(final Hashtable h) {

        Object o = null;
        if( ( o = h.get( "location" ) ) != null ) {
            location = (Pnt2d)( (Pnt2d)o ).clone();
        }
        if( ( o = h.get( "depth" ) ) != null ) {
            depth = ( (Integer)o ).intValue();
        }
        if( ( o = h.get( "localMovement" ) ) != null ) {
            localMovement = (Vec2d)( (Vec2d)o ).clone();
        }
        if( ( o = h.get( "container" ) ) != null ) {
            container = (IRectPresentation)o;
        }

        final Object container_ext = h.get( "is_container_exists" );
        // An explicit FALSE clears the container; when the flag is absent, whatever the container
        // key set stays.
        if( container_ext != null && !( (Boolean)container_ext ).booleanValue() ) {
            container = null;
        }

        if( ( o = h.get( "iconID" ) ) != null ) {
            iconID = (String)o;
        }
        if( ( o = h.get( "notationType" ) ) != null ) {
            notationType = ( (Integer)o ).intValue();
        }
        if( ( o = h.get( "constraintVisibility" ) ) != null ) {
            constraintVisibility = (Boolean)o;
        }

        changeId = INIT_CHANGE_ID;

        super.restoreState( h );
    }

    /**
     * The clone gets its own location and offset, so moving it leaves the source in place; its
     * container and composite links start empty.
     */
    @Override
    public Object clone() {
        final JomtPresentation p = (JomtPresentation)super.clone();
        p.location = new Pnt2d( location );
        p.localMovement = new Vec2d( localMovement );
        p.compositeParent = null;
        p.changeId = INIT_CHANGE_ID;
        p.container = null;
        return p;
    }

    @Override
    public String toString() {
        final StringBuffer s = new StringBuffer();
        s.append( "NAME: " );
        s.append( getName() );
        return s.toString();
    }

    public boolean isLegalParent(final IJomtPresentation par) {
        return false;
    }

    /**
     * Returns "" when the model has no "alias" tagged value.
     */
    public String getAliasName() {
        String result = "";
        final UTaggedValue tvalue = SimpleModelElement.getTaggedValue( getModel(), "alias" );
        if( tvalue != null ) {
            result = tvalue.getValue().getBody();
        }
        return result;
    }

    /**
     * Takes pre out of its container's sub-elements and clears pre's container, for the six
     * container kinds listed below; any other container is left linked. pre must be an
     * IJomtPresentation, or the cast throws ClassCastException.
     */
    public static void clearRelationWithContainer(final IUPresentation pre) {
        final IJomtPresentation p = (IJomtPresentation)pre;

        final IRectPresentation mcs = p.getContainer();
        if( mcs instanceof IPackagePresentation ) {
            final IPackagePresentation sub = (IPackagePresentation)mcs;
            if( sub != null ) {
                sub.removeSubElement( p );
                p.setContainer( (IPackagePresentation)null );
                // A subsystem also drops pre from its specification list or, failing that, from
                // its realization list; the specification list is checked first.
                if( sub instanceof ISubsystemPresentation ) {
                    final ISubsystemPresentation ss = (ISubsystemPresentation)sub;
                    if( ss.getAllSpecificationElements().contains( p ) ) {
                        ss.removeSpecificationElement( p );
                    } else if( ss.getAllRealizationElements().contains( p ) ) {
                        ss.removeRealizationElement( p );
                    }
                }
            }
        } else if( mcs instanceof IComponentPresentation ) {
            final IComponentPresentation sub = (IComponentPresentation)mcs;
            if( sub != null ) {
                sub.removeSubElement( p );
                p.setContainer( (IComponentPresentation)null );
            }

        } else if( mcs instanceof INodePresentation ) {
            final INodePresentation sub = (INodePresentation)mcs;
            if( sub != null ) {
                sub.removeSubElement( p );
                p.setContainer( (INodePresentation)null );
            }

        } else if( mcs instanceof INodeInstancePresentation ) {
            final INodeInstancePresentation sub = (INodeInstancePresentation)mcs;
            if( sub != null ) {
                sub.removeSubElement( p );
                p.setContainer( (INodeInstancePresentation)null );
            }
        } else if( mcs instanceof IComponentInstancePresentation ) {
            final IComponentInstancePresentation sub = (IComponentInstancePresentation)mcs;
            if( sub != null ) {
                sub.removeSubElement( p );
                p.setContainer( (IComponentInstancePresentation)null );
            }
        }
        else if( mcs instanceof ICombinedFragmentPresentation ) {
            final ICombinedFragmentPresentation sub = (ICombinedFragmentPresentation)mcs;
            if( sub != null ) {
                sub.removeSubElement( p );
                p.setContainer( (ICombinedFragmentPresentation)null );
            }
        }
    }


    /**
     * Orders by depth alone. Example: depth 2 against depth 5 gives -1, and equal depths give 0;
     * an argument that is not an IJomtPresentation throws IllegalArgumentException.
     */
    public int compareTo(final Object obj) {

        if( !( obj instanceof IJomtPresentation ) ) {
            throw new IllegalArgumentException();
        }
        final IJomtPresentation jp = (IJomtPresentation)obj;
        final int ownDepth = this.getDepth();
        final int otherDepth = jp.getDepth();
        if( ownDepth < otherDepth ) {
            return -1;
        } else if( ownDepth > otherDepth ) {
            return 1;
        }
        return 0;

    }

    @Override
    public void remove() {
        // Unlinks both sides from a ContainerPresentation before the base removal runs.
        if( getContainer() != null && getContainer() instanceof ContainerPresentation ) {
            final ContainerPresentation container = (ContainerPresentation)getContainer();
            container.removeSubElement( this );
            setContainer( null );
        }
        super.remove();
    }

    @Override
    public void validate(final ModelDocument doc) {
        super.validate( doc );
        validateLocalMovement();
        validateContainer( doc );
    }

    private void validateLocalMovement() {

    }

    /**
     * Reports an entity error when the container is not in doc. It reports an inverse error when a
     * ContainerPresentation container does not list this among all its sub-elements.
     */
    private void validateContainer(final ModelDocument doc) {
        final IRectPresentation con = this.getContainer();
        if( con != null ) {
            if( !doc.containsEntity( con ) ) {
                entityErrorMsg( this, "container" );
            } else {
                if( con instanceof ContainerPresentation ) {
                    if( !( (ContainerPresentation)con ).getAllSubElements().contains( this ) ) {
                        inverseErrorMsg( this, "container" );
                    }
                }
            }
        }
    }

    /**
     * Compares notation type, icon id, location and offset, then the base attributes. The two icon
     * checks together mean that when obj has no icon, this must have none, and otherwise the ids
     * must be equal. getIconID can reset the icon on either side while comparing.
     */
    @Override
    public boolean attributesEqual(final UPresentation obj) {
        if( !( obj instanceof JomtPresentation ) ) {
            return false;
        }
        final JomtPresentation jp = (JomtPresentation)obj;
        boolean ok = true;
        ok = ok && ( jp.getNotationType() == getNotationType() );
        ok = ok && ( ( jp.getIconID() != null ) || ( getIconID() == null ) );
        ok = ok && ( ( jp.getIconID() == null ) || jp.getIconID().equals( getIconID() ) );
        ok = ok && ( jp.getLocation().equals( getLocation() ) );
        ok = ok && ( jp.getLocalMovement().equals( getLocalMovement() ) );
        ok = ok && super.attributesEqual( jp );
        return ok;
    }

    /**
     * location and localMovement are assigned by reference, so this and obj share those objects
     * afterwards; no setChanged is called.
     */
    @Override
    public void attributesCopy(final UPresentation obj) {
        super.attributesCopy( obj );
        if( !( obj instanceof JomtPresentation ) ) {
            return;
        }
        final JomtPresentation jp = (JomtPresentation)obj;
        iconID = jp.getIconID();
        notationType = jp.getNotationType();
        location = jp.getLocation();
        localMovement = jp.getLocalMovement();

    }

    /**
     * Keeps the stored id while its definition accepts the current model, diagram and stereotype.
     * Otherwise it takes the first valid definition from the "jude.profiles" profile, or clears
     * the id when none is valid. When that profile is absent, the id stays as it was. A read can
     * therefore change state and fire setChanged.
     */
    public String getIconID() {
        StereotypeDefinition def = UMLProfileManager.instance().getStereotypeDefinition( iconID );
        if( def == null || !def.isValidIcon( getModel(), getDiagram(), getStereotype() ) ) {
            final UMLProfile prof = UMLProfileManager.instance().getProfile( "jude.profiles" );
            if( prof != null ) {
                final List list = prof.getValidStereotypeDefinitionsByName( getModel(), getDiagram(), getStereotype(),
                        true );
                if( !list.isEmpty() ) {
                    def = (StereotypeDefinition)list.get( 0 );
                    setIconID( def.getUuid() );
                } else {
                    setIconID( null );
                }
            }
        }
        return iconID;
    }

    /**
     * Looks up the definition for the new id, removes this as its observer and adds it again, so
     * the registration is not doubled.
     */
    public void setIconID(final String id) {
        setChanged();
        StereotypeDefinition def = UMLProfileManager.instance().getStereotypeDefinition( id );
        if( def != null ) {
            def.deleteObserver( this );
        }
        iconID = id;
        def = UMLProfileManager.instance().getStereotypeDefinition( iconID );
        if( def != null ) {
            def.addObserver( this );
        }
    }

    public boolean getConstraintVisibility() {
        return constraintVisibility;
    }

    public void setConstraintVisibility(final boolean flag) {
        setChanged();
        constraintVisibility = flag;
    }

    public String getConstraintString() {
        return getConstraintString( 0 );
    }

    public String getConstraintString(final int index) {
        final UConstraint element = getConstraintModel( index );
        if( element != null ) {
            return element.getName().getName();
        } else {
            return "";
        }
    }

    /**
     * Wraps the constraint name in braces, so "ordered" becomes "{ordered}"; an empty name or a
     * missing constraint gives "".
     */
    public String getConstraintStringWithBracket(final int index) {
        final UConstraint element = getConstraintModel( index );
        if( element != null ) {
            final String name = element.getName().getName();
            if( name.equals( "" ) ) {
                return name;
            }
            final StringBuffer buf = new StringBuffer();
            buf.append( "{" );
            buf.append( name );
            buf.append( "}" );
            return buf.toString();
        } else {
            return "";
        }
    }

    public String getConstraint() {
        final UConstraint element = getConstraintModel();
        if( element != null ) {
            return element.getName().getName();
        } else {
            return "";
        }

    }

    public UConstraint getConstraintModel(final int index) {
        // The index is bounds-checked; index equal to the size, or a negative index, returns null.
        if( model != null && model.getConstraints().size() > index && index >= 0 ) {
            return (UConstraint)model.getConstraints().get( index );
        } else {
            return null;
        }

    }

    public UConstraint getConstraintModel() {
        return getConstraintModel( 0 );
    }

    public List getConstraintModels() {
        if( model != null ) {
            return model.getConstraints();
        } else {
            return null;
        }

    }


    /**
     * Resolves the icon first through getIconID, which may replace it.
     */
    public boolean isValidCustomIcon() {
        final StereotypeDefinition def = UMLProfileManager.instance().getStereotypeDefinition( getIconID() );
        return ( def != null && def.isValidIcon( getModel(), getDiagram(), getStereotype() ) );
    }

    /**
     * At least 20: a 16-pixel-high icon gives 20 and a 32-pixel one gives 32; an unknown image
     * height, reported by java.awt.Image as -1, also gives 20.
     */
    public double getCustomIconHeight() {
        double height = 20;
        final StereotypeDefinition def = UMLProfileManager.instance().getStereotypeDefinition( getIconID() );
        if( def != null ) {
            height = Math.max( height, def.getIconImage().getHeight( null ) );
        }
        return height;
    }

    /**
     * Same rule as the height: the width never drops below 20.
     */
    public double getCustomIconWidth() {
        double width = 20;
        final StereotypeDefinition def = UMLProfileManager.instance().getStereotypeDefinition( getIconID() );
        if( def != null ) {
            width = Math.max( width, def.getIconImage().getWidth( null ) );
        }
        return width;
    }

    private void readObject(final ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Set before defaultReadObject so it stays true when the stream carries no such field.
        constraintVisibility = true;
        s.defaultReadObject();

        changeId = INIT_CHANGE_ID;
    }

    /**
     * Creates the style map on first use; an existing key is overwritten with the new value.
     */
    public void addStyleEntry(final JEntry prop) {
        final String key = prop.getKey();
        final String value = prop.getValue();
        if( getStyleMap() == null ) {
            setStyleMap( new HashMap() );
        }
        getStyleMap().put( key, value );
        setChanged();
    }
}
