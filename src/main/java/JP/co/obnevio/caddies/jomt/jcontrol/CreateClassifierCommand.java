/*
 * Base command that places a new classifier and its presentation on a diagram. execute resolves
 * the namespace, lets a subclass build the model element through createClassifier, registers and
 * sizes the presentation and, when a container is set, links the classifier to it in both model
 * and view. ownsTransaction decides whether this command opens its own transaction, and
 * commitOnFinish decides whether it commits. UML semantics and ER errors roll back and retry, up
 * to 100 attempts. releaseLock runs once the loop ends, but not after the early return for missing
 * inputs.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleArtifact;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponent;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleElementResidence;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DefaultSizeResolver;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.MessageView;

public abstract class CreateClassifierCommand extends BaseCommand {

    /**
     * execute casts this to both IRectPresentation and ILabelPresentation, so it must implement
     * both.
     */
    public IUPresentation presentation;
    public UDiagram diagram;

    /**
     * Passed to the mode manager by releaseLock when execute finishes.
     */
    public boolean lockFlag = false;

    /**
     * Optional enclosing presentation. When null, the namespace comes from the diagram alone and
     * no container linking takes place.
     */
    private IJomtPresentation containerPresentation;

    /**
     * When false, execute neither starts nor commits a transaction and works inside one the caller
     * has open.
     */
    private boolean ownsTransaction = true;

    /**
     * When false, even an owned transaction is left open, and the tag profiles are not applied.
     */
    private boolean commitOnFinish = true;

    /**
     * Name handed to subclasses that use it; null is allowed.
     */
    public String label = null;

    public CreateClassifierCommand() {
    }

    public void setPresentation(IUPresentation presentation) {
        this.presentation = presentation;
    }

    public void setDiagram(UDiagram diagram) {
        this.diagram = diagram;
    }

    public void setContainerPresentation(IJomtPresentation containerP) {
        containerPresentation = containerP;
    }

    public void setLockFlag(boolean lockFlag) {
        this.lockFlag = lockFlag;
    }

    /**
     * Passing true makes this command start its own transaction.
     */
    public void setUseTransaction(boolean somethingBefore) {
        ownsTransaction = somethingBefore;
    }

    public void setCommitOnFinish(boolean commitOnFinish) {
        this.commitOnFinish = commitOnFinish;
    }

    public void execute() {
        EntityStore es = AppContext.recentHistory.getCurrentProject().doc;
        if ((presentation == null) || (es == null) || (diagram == null)) {
            return;
        }

        // UMLSemanticsException / ERException の場合は再試行する。
        int limit = 100;
        // limit-- > 0 allows exactly 100 attempts: the test passes for limit values 100 down to 1,
        // and after the last decrement limit is 0, so the next test fails.
        while (limit-- > 0) {
            try {

                if (ownsTransaction) {
                    es.startTransaction();
                }
                // The entity store is set for the Simple UML helpers before any of them are used
                // in this attempt.
                SimpleUmlUtil.setEntityStore(es);
                UNamespace namespace = resolveNamespace();
                UClassifier classifier = createClassifier(es, namespace);

                SimpleDiagram simpleDiagram = (SimpleDiagram)SimpleUmlUtil.
                        getSimpleUml(diagram);

                // The presentation is stored before addPresentation binds it to the classifier.
                es.addEntity(presentation);
                simpleDiagram.addPresentation(presentation, classifier);
                ((IRectPresentation)presentation).setBodyColorWithDefault();

                // The subclass hook runs after binding and colouring and before the label size is
                // set.
                prepareCreation();

                resizeLabel((ILabelPresentation)presentation);

                if (presentation instanceof IObjectPresentation) {
                    ((IObjectPresentation)presentation).setAutoResize(false);
                }

                namespace.ensureWellFormed();
                classifier.ensureWellFormed();

                if (containerPresentation != null) {
                    linkToDeployment(es, classifier);

                    attachToContainer();
                }

                // Tag profiles and the commit happen only when this command both owns the
                // transaction and is asked to commit.
                if (ownsTransaction && commitOnFinish) {
                    IconLoader.applyJudeTagProfiles(classifier);
                    es.commitTransaction();
                }

            } catch (UMLSemanticsException e) {
                // After a rollback, a borrowed transaction is reopened so the retry and the caller
                // still have one open; an owned transaction is restarted at the top of the loop.
                es.rollbackTransaction();
                if (!ownsTransaction) {
                    es.startTransaction();
                }
                continue;
            } catch (ERException e) {
                es.rollbackTransaction();
                if (!ownsTransaction) {
                    es.startTransaction();
                }
                continue;
            } catch (BadTransactionException e) {
                // Reported and rolled back, with no retry; this rolls back even a transaction the
                // caller opened.
                MessageView.reportException(e);
                es.rollbackTransaction();
            } catch (IllegalModelTypeException e) {
                MessageView.reportException(e);
                es.rollbackTransaction();
            } catch (Exception e) {
                // Any other exception is reported, and the loop ends. The transaction is rolled
                // back only when this command would have committed it.
                MessageView.reportException(e);
                if (ownsTransaction && commitOnFinish) {
                    es.rollbackTransaction();
                }
            }
            // Reached after success or after a failure that is not retried, ending the loop.
            break;
        }
        releaseLock();
    }

    /**
     * For each supported container kind, sets the container on the presentation and adds the
     * presentation as a sub-element. Non-classifier presentations and other container kinds are
     * left as they are.
     */
    private void attachToContainer() {
        if (presentation instanceof IClassifierPresentation) {
            IClassifierPresentation cp = (IClassifierPresentation)presentation;

            if (containerPresentation instanceof IComponentPresentation) {
                IComponentPresentation lp = (IComponentPresentation)
                                            containerPresentation;
                cp.setContainer(lp);
                lp.addSubElement(cp);

            } else if (containerPresentation instanceof INodePresentation) {
                INodePresentation lp = (INodePresentation)containerPresentation;
                cp.setContainer(lp);
                lp.addSubElement(cp);
            } else if (containerPresentation instanceof IPackagePresentation) {
                IPackagePresentation lp = (IPackagePresentation)
                                          containerPresentation;
                cp.setContainer(lp);
                lp.addSubElement(cp);

                // The subsystem case is tested only inside the package branch, so it applies to
                // subsystem presentations that are also package presentations.
                if (containerPresentation instanceof ISubsystemPresentation) {
                    ((ISubsystemPresentation)containerPresentation).
                            addElementsDueToLocation(cp);
                }

            } else if (containerPresentation instanceof INodeInstancePresentation) {
                INodeInstancePresentation lp = (INodeInstancePresentation)
                                               containerPresentation;
                cp.setContainer(lp);
                lp.addSubElement(cp);

            } else if (containerPresentation instanceof IComponentInstancePresentation) {
                IComponentInstancePresentation lp = (
                        IComponentInstancePresentation)containerPresentation;
                cp.setContainer(lp);
                lp.addSubElement(cp);

            }
        }
    }

    /**
     * Without a container, or when the container models a node or component, the diagram's
     * namespace is used and climbed to the nearest package, except on interaction diagrams. Any
     * other namespace container is used directly. A container whose model is not a namespace gives
     * that model's namespace. The climb returns null when no package encloses the diagram.
     */
    private UNamespace resolveNamespace() {
        SimpleDiagram sd = (SimpleDiagram)SimpleUmlUtil.getSimpleUml(diagram);
        UNamespace namespace = null;

        if (containerPresentation == null) {
            namespace = sd.getNamespace();

            // Interaction Diagram以外の場合、Packageを探す。
            if (!(diagram instanceof UInteractionDiagram)) {
                while ((namespace != null) && !(namespace instanceof UPackage)) {
                    namespace = namespace.getNamespace();
                }
            }

        } else {
            UModelElement element = containerPresentation.getModel();

            if (element instanceof UNamespace) {

                if (element instanceof UNode || element instanceof UComponent) {
                    namespace = sd.getNamespace();

                    // Interaction Diagram以外の場合、Packageを探す。
                    if (!(diagram instanceof UInteractionDiagram)) {
                        while ((namespace != null) &&
                               !(namespace instanceof UPackage)) {
                            namespace = namespace.getNamespace();
                        }
                    }
                } else {
                    namespace = (UNamespace)element;
                }

            } else {
                namespace = element.getNamespace();
            }
        }
        return namespace;
    }

    /**
     * Subclasses create the model element in the given namespace, and execute binds the
     * presentation to whatever they return.
     */
    public abstract UClassifier createClassifier(EntityStore es,
            UNamespace namespace);

    /**
     * Does nothing by default.
     */
    public void prepareCreation() {
    }

    /**
     * In a component container, an artifact gets the component as implementation location, a
     * nested component gets no link, and any other non-null classifier gets an element residence
     * in it. In a node container, only a component is deployed to the node. Other containers add
     * no model link.
     */
    private void linkToDeployment(EntityStore entityStore,
                                  UClassifier classifier) {
        if (containerPresentation instanceof IComponentPresentation) {
            IComponentPresentation p = (IComponentPresentation)
                                       containerPresentation;
            UComponent component = (UComponent)p.getModel();

            if (classifier instanceof UArtifact) {
                UArtifact artifact = (UArtifact)classifier;
                SimpleArtifact simpleArtifact = new SimpleArtifact(entityStore,
                        artifact);
                simpleArtifact.addImplementationLocation(component);

            } else if (classifier instanceof UComponent) {

            } else {
                if (classifier != null) {
                    SimpleElementResidence simpleER = new SimpleElementResidence(
                            entityStore);
                    simpleER.createElementResidence(classifier, component);
                }
            }

        } else {

            if (containerPresentation instanceof INodePresentation) {
                INodePresentation p = (INodePresentation)containerPresentation;
                UNode node = (UNode)p.getModel();

                if (classifier instanceof UComponent) {
                    UComponent component = (UComponent)classifier;
                    SimpleComponent simpleComponent = new SimpleComponent(
                            entityStore, component);
                    simpleComponent.addDeploymentLocation(node);
                }
            }
        }
    }

    /**
     * Updates the mode manager with lockFlag.
     */
    public void releaseLock() {
        AppContext.modeManager.update(lockFlag);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * When the resolver says defaults apply, the presentation takes the default width and height
     * with auto-resize off; otherwise auto-resize is turned on and the presentation sizes itself.
     */
    public void resizeLabel(ILabelPresentation p) {
        DefaultSizeResolver resolver = new DefaultSizeResolver(p);

        if (resolver.isDefaultUse()) {
            p.setAutoResize(false);
            p.setWidth(resolver.getDefaultWidth());
            p.setHeight(resolver.getDefaultHeight());
        } else {
            p.setAutoResize(true);
            p.resize();
        }
    }

}
