/*
 * Adds a new use case next to the single selected use case and links the two with an include, with
 * the selected one as source and the new one as target. execute checks the selection and picks a
 * free spot through computeNewLocation. That position comes from collectBaseUseCases, then
 * collectPresentations, then findFreeLocation. Both sub-commands then run inside one transaction
 * on the document, so they are committed or rolled back together.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.DiagramEditorView;
import unnamed.MessageView;

public class CreateSubUseCaseCommand extends BaseCommand {

    /**
     * Does nothing unless the active editor has exactly one selected presentation, that
     * presentation is a use case presentation, and it belongs to a diagram.
     */
    public void execute() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        UPresentation[] presens = AppContext.sessionManager.getActiveDiagramEditor().getPresentations();
        if( presens == null || presens.length != 1 ) {
            return;
        }

        if( !( presens[0] instanceof IUseCasePresentation) ) {
            return;
        }

        IUseCasePresentation basePresentation = (IUseCasePresentation)presens[0];
        UDiagram basePresentationDiagram = basePresentation.getDiagram();
        if( basePresentationDiagram == null ) {
          return;
        }
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        // The position is computed before the transaction opens and is measured against the
        // selected presentation's diagram. The new shapes themselves go onto the editor's
        // getDiagram2().
        Pnt2d newLocation = this.computeNewLocation(basePresentation,basePresentationDiagram);
        try {

            // This single transaction covers both sub-commands. It is committed only after the
            // include has been created as well.
            doc.startTransaction();

            CreateClassifierCommand usecaseCmd = new CreateUseCaseCommand();
            ILabelPresentation usecasePresen = new UseCasePresentation();
            usecasePresen.setLocation( newLocation );
            usecaseCmd.setLockFlag( false );
            usecaseCmd.setPresentation( (IUPresentation)usecasePresen );
            usecaseCmd.setDiagram( editor.getDiagram2() );
            // With its own transaction switched off, the use case creation joins the transaction
            // opened above instead of committing separately.
            usecaseCmd.setUseTransaction( false );
            this.executeCommand( usecaseCmd );


            CreateIncludeCommand includeCmd = new CreateIncludeCommand();
            IncludePresentation inclPresen = new IncludePresentation();
            includeCmd.setShiftDown( false );
            includeCmd.setPresentation( inclPresen );
            includeCmd.setTargetPresentation( usecasePresen );
            // The new use case is the target and the selected one is the source, so the include
            // points from the selected use case to the new one.
            includeCmd.setSourcePresentation( basePresentation );
            includeCmd.setDiagram( editor.getDiagram2() );
            // Same reason as for the use case command: the include is part of the enclosing
            // transaction.
            includeCmd.setUseTransaction( false );
            this.executeCommand( includeCmd );

            doc.commitTransaction();

        } catch( UMLSemanticsException se ) {
            doc.rollbackTransaction();
        } catch( BadTransactionException bte ) {
            MessageView.reportException( bte );
            doc.rollbackTransaction();
        } catch( ERException ere ) {
            doc.rollbackTransaction();
        } catch( Exception e ) {
            MessageView.reportException( e );
        } finally { }
    }

    /**
     * Starts right of and below the base shape's location by 200 plus half its width and 100 plus
     * half its height; for example, a base at (100, 50) sized 80×40 gives a start of (340, 170).
     * It then moves that point away from presentations on the diagram that findFreeLocation is
     * given.
     */
    private Pnt2d computeNewLocation(IUseCasePresentation presentation, UDiagram diagram ) {

      Pnt2d base = presentation.getLocation();
      double basew = presentation.getWidth()/2.0;
      double baseh = presentation.getHeight()/2.0;
      Pnt2d newP = new Pnt2d( base.x + 200 + basew, base.y + 100 + baseh );

      List allsubs = this.collectBaseUseCases( (UUseCase)presentation.getModel() );
      List allsubpres = this.collectPresentations(allsubs, diagram);

      return this.findFreeLocation( allsubpres, newP, presentation.getRect(), basew );
    }

    /**
     * Keeps only those presentations of each use case that are also on the given diagram. A use
     * case listed twice contributes its presentations twice.
     */
    private List collectPresentations( List allsubs, UDiagram diagram ) {
      List rtn = new ArrayList();

      for( int i = 0; i < allsubs.size(); i ++ ) {
        UUseCase sub = (UUseCase)allsubs.get( i );
        List pres = sub.getPresentations();
        List dpres = diagram.getPresentations();
        for( int j = 0; j < pres.size(); j ++ ) {
          if( dpres.contains( pres.get( j ) ) ) {
            rtn.add( pres.get( j ) );
          }
        }
      }
      return rtn;
    }


    /**
     * Returns the base end of each include link found in getAdditionInvs() of the given use case.
     * This relies on every element of that list being a UInclude.
     */
    private List collectBaseUseCases(UUseCase super_) {
      List rtn = new ArrayList();
      List invs = super_.getAdditionInvs();
      for( int i = 0; i < invs.size(); i ++ ) {
        UInclude include = (UInclude)invs.get( i );
        rtn.add( include.getBase() );
      }
      return rtn;
    }

    // Shifts the location until it neither overlaps an existing use case nor the base use case.
    private Pnt2d findFreeLocation( List pres, Pnt2d startloc, Rectangle2d supRect, double basew ) {

      // Each presentation is checked against the current point, and that point can change inside
      // the loop. A shift caused by one presentation is therefore tested against the presentations
      // that come after it.
      for( int j = 0; j < pres.size(); j ++ ) {
        IUseCasePresentation up = (IUseCasePresentation)pres.get( j );
        Pnt2d p = up.getLocation();
        double diffx = Math.abs( p.x - startloc.x );
        double diffy = Math.abs( p.y - startloc.y );

        // Counts as a clash when both axes differ by less than 40. For example, a start at (340,
        // 170) and an existing shape at (320, 180) differ by 20 and 10, so x becomes 290 and the
        // search recurses.
        if( diffx < 40 && diffy < 40 ) {
          startloc.x -= 50;
          startloc = this.findFreeLocation( pres, startloc, supRect, basew );
        }
      }

      // A point inside the base shape's rectangle is pushed down 100 and searched again. If it
      // then ends up less than 25 above the rectangle's bottom edge, it is pushed down another 25.
      if( supRect.contains( startloc ) ) {
        startloc.y += 100;
        startloc = this.findFreeLocation( pres, startloc, supRect, basew );

        if( supRect.getMaxY() - startloc.y < 25 ) {
          startloc.y += 25;
        }
      }

      double basemin = supRect.getMinX();
      // Once clash shifts have carried the point more than 200 left of the base's left edge, it
      // jumps right by 400 plus half the base width and down 100, then the search starts again
      // there.
      if( startloc.x + 200 < basemin ){
        startloc.x = startloc.x + 400 + basew;
        startloc.y += 100;
        startloc = this.findFreeLocation( pres, startloc, supRect, basew );
      }

      return startloc;
    }
}
