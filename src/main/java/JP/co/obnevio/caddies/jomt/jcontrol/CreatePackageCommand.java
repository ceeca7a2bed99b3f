/*
 * Creates a package in the model and places its presentation on a diagram. The package goes either
 * directly into the diagram's nearest package or nested in a package presentation given as the
 * container. execute opens a transaction per attempt and makes up to 100 attempts. A semantic
 * error rolls back and tries again with the next package number. Other model and runtime errors
 * are reported and end the command, and exceptions reaching the outer catch are reported before
 * the next attempt.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DefaultSizeResolver;
import unnamed.MessageView;
import unnamed.EntityStore;
import unnamed.IconLoader;
import unnamed.ResourceManager;

/**
 * パッケージ作成のコマンド。<br>
 *
 */
public class CreatePackageCommand extends BaseCommand {

    /** パッケージのプレゼンテーション */
    public IPackagePresentation presentation = null;

    /** プレゼンテーションを作成する図 */
    public UDiagram diagram;

    /** プレゼンテーションを配置する領域 */
    public IRectPresentation place = null;

    /** 作成後に設定へ渡すフラグ */
    public boolean autoArrange = false;

    /**
     * パッケージのプレゼンテーションを設定する。<br>
     *
     * @param p パッケージのプレゼンテーション
     */
    public void setPackagePresentation(IPackagePresentation p) {
        this.presentation = p;
    }

    /**
     * プレゼンテーションを作成する図を設定する。<br>
     *
     * @param d 図
     */
    public void setDiagram(UDiagram d) {
        this.diagram = d;
    }

    /**
     * プレゼンテーションを配置する領域を設定する。<br>
     *
     * @param lp 配置範囲のプレゼンテーション
     */
    public void setContainer(IRectPresentation lp) {
        this.place = lp;
    }

    /**
     * 作成後に設定へ渡すフラグを設定する。<br>
     *
     * @param b フラグ
     */
    public void setAutoArrange(boolean b) {
        this.autoArrange = b;
    }

    /**
     * コマンドを実行する。<br>
     *
     */
    public void execute() {
    	EntityStore doc;
    	// Each attempt reads the document again and returns at once when the presentation,
    	// document or diagram is missing.
    	for (int i = 0; i < 100; i++) {
    		try {
    			doc = AppContext.sessionManager.getCurrentProject().doc;
    			if (presentation == null || doc == null || diagram == null) {
    				return;
    			}

    			try {
    				doc.startTransaction();

    				UNamespace space = null;

    				//モデル作成
    				SimpleDiagram s_diagram = new SimpleDiagram(doc, diagram);

    				//プレゼンテーション作成
    				UPackage pkg;

    				if (place == null) {
    					// Without a container, the owner is the first package found by walking up
    					// from the diagram's namespace. If there is none, space ends as null and
    					// the transaction is rolled back below.
    					space = s_diagram.getNamespace();
    					while (space != null) {
    						if (space instanceof UPackage) {
    							break;
    						}
    						space = space.getNamespace();
    					}
    				} else {
    					// With a container, the container's model is taken as the owning package
    					// and the new presentation is nested in it. A subsystem container is also
    					// asked to add elements according to their location.
    					space = (UPackage) place.getModel();
    					presentation.setContainer(place);
    					((IPackagePresentation) place).addSubElement(presentation);
    					if (place instanceof ISubsystemPresentation) {
    						((ISubsystemPresentation) place)
    								.addElementsDueToLocation(presentation);
    					}
    				}

    				//SimplePackage作成
    				SimplePackage s_pkg = new SimplePackage(doc);
    				// The counter is raised on every attempt. With packageNum at 2, the first name
    				// ends in 2, and a retry after a semantic error ends in 3.
    				pkg = s_pkg.createPackage((UPackage) space);
    				//名前
    				s_pkg.setName(ResourceManager.getProjectViewMessages().getString("uml.package.label")
    						+ AppContext.sessionManager.getCurrentProject().packageNum++);

    				doc.addEntity(presentation);
    				s_diagram.addPresentation(presentation, pkg);
    				presentation.setBodyColorWithDefault();
    					// The new package is sized, profiled and committed only when an owning
    					// package was found.
    					if (space != null) {
    						space.ensureWellFormed();
    						pkg.ensureWellFormed();
    						sizeToFit((ILabelPresentation) presentation);
    						IconLoader.applyJudeTagProfiles(pkg);
    						doc.commitTransaction();
    						// The creation mode is left only after a successful commit.
    						AppContext.modeManager.update(autoArrange);
    					} else {
    						doc.rollbackTransaction();
    					}
    				return;
    			} catch (BadTransactionException e) {
    				MessageView.reportException(e);
    				doc.rollbackTransaction();
    				return;
    			} catch (IllegalModelTypeException e) {
    				MessageView.reportException(e);
    				doc.rollbackTransaction();
    				return;
    			} catch (UMLSemanticsException e) {
	                // No message is shown here. The loop moves on to the next attempt, up to 100
	                // in all.
	                doc.rollbackTransaction();
	            } catch (RuntimeException e) {
    				MessageView.reportException(e);
    				doc.rollbackTransaction();
    				return;
	            }
    		} catch (Exception e) {
    			MessageView.reportException(e);
    		}
    	}
    }

    /**
     * プレゼンテーションを内容にあわせる。<br>
     *
     * @param p リサイズするプレゼンテーション
     */
    private void sizeToFit(ILabelPresentation p) {
        DefaultSizeResolver resolver = new DefaultSizeResolver(p);
        // A default size from the resolver is applied as fixed. Otherwise auto-resize is turned on
        // just long enough to fit the content, then turned off so the fitted size stays.
        if (resolver.isDefaultUse()) {
            p.setAutoResize(false);
            p.setWidth(resolver.getDefaultWidth());
            p.setHeight(resolver.getDefaultHeight());
        } else {
            p.setAutoResize(true);
            p.resize();
            p.setAutoResize(false);
        }
    }
}
