/*
 * Creates a subsystem package together with its presentation on the given diagram inside a
 * transaction. The subsystem is placed either in the package shape it was dropped on or in the
 * nearest package enclosing the diagram. A semantic error rolls back and the whole attempt is
 * repeated. Transaction, model-type and runtime errors are reported and end the loop, and a
 * successful attempt commits and returns.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleSubsystem;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.DefaultSizeResolver;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ResourceManager;

public class CreateSubsystemCommand extends CreatePackageCommand {

	public void execute() {

		// Retries after semantic errors, at most 100 times
		int annoyingCounter = 100;

        while (annoyingCounter-->0) {
            try {
                Project prj = AppContext.recentHistory.getCurrentProject();
                EntityStore doc = prj.doc;

                // Returns without reporting anything when the presentation, document or diagram is
                // missing.
                if (presentation == null || doc == null || diagram == null) {
                    return;
                }

                try {

                doc.startTransaction();

                SimpleDiagram sdgm = new SimpleDiagram(doc, diagram);

                UNamespace ns = null;

                if (place == null) {
                    // Without a drop target, it walks up from the diagram's namespace until it
                    // reaches a package or runs out, in which case ns stays null.
                    ns = sdgm.getNamespace();

                    while (ns != null && !(ns instanceof UPackage)) {
                        ns = ns.getNamespace();
                    }
                } else {
                    ns = ( UPackage ) place.getModel();
                }

                SimpleSubsystem sup = new SimpleSubsystem(doc);
                UPackage packageModel = sup.createSubsystem(( UPackage ) ns);

                // Each attempt that gets this far consumes a number from the project counter, so
                // repeated attempts can leave gaps in the generated names.
                sup.setName(ResourceManager.getInstance().getString(
                        "uml.subsystem.label")
                        + prj.subsystemNum++);

                doc.addEntity(presentation);

                sdgm.addPresentation(presentation, packageModel);

                presentation.setBodyColorWithDefault();

                // With no enclosing package the transaction is rolled back and the method returns.
                if (ns != null) {
                    ns.ensureWellFormed();
                    packageModel.ensureWellFormed();

                    applyPresentationSize( ( ILabelPresentation )presentation );

                    // When dropped on a package shape, the new shape is set as that shape's child.
                    // A subsystem target additionally gets addElementsDueToLocation called with
                    // the new presentation.
                    if (place != null) {
                        presentation.setContainer(place);
                        (( IPackagePresentation )place)
                                .addSubElement(presentation);

                        if (place instanceof ISubsystemPresentation) {
                            (( ISubsystemPresentation )place)
                                    .addElementsDueToLocation(presentation);
                        }
                    }

                    IconLoader.applyJudeTagProfiles(packageModel);

                    doc.commitTransaction();
                    // The mode manager is updated only after the commit, using autoArrange.
                    AppContext.modeManager.update( autoArrange );
                    return;
                } else {
                    doc.rollbackTransaction();
                    return;
                }
            } catch (UMLSemanticsException use) {
                doc.rollbackTransaction();
            } catch (BadTransactionException bte) {
                MessageView.reportException(bte);
                doc.rollbackTransaction();
                break;
            } catch (IllegalModelTypeException ime) {
                MessageView.reportException(ime);
                doc.rollbackTransaction();
                break;
            } catch (RuntimeException re) {
                MessageView.reportException(re);
                doc.rollbackTransaction();
                break;
            } finally {
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
        }

        return;
    }

    /**
     * With a default size configured, that size is used. Otherwise the shape is resized once to
     * fit its content, and auto-resize is then switched off.
     */
    private void applyPresentationSize( ILabelPresentation pres ) {
        DefaultSizeResolver sizeResolver = new DefaultSizeResolver( pres );
        if( sizeResolver.isDefaultUse() ) {
            pres.setAutoResize( false );
            pres.setWidth( sizeResolver.getDefaultWidth() );
            pres.setHeight( sizeResolver.getDefaultHeight() );
        } else {
            pres.setAutoResize( true );
            pres.resize();
            pres.setAutoResize( false );
        }
    }
}
