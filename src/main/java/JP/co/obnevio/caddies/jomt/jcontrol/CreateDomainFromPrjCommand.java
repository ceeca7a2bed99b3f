/*
 * Creates a domain classifier under a target namespace from the project view. When the target is a
 * model, the new domain copies its type name, combined length and precision, and definition from
 * the default data type. When the target is itself a domain, it inherits the parent's properties
 * instead; other targets get neither.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.util.ERUtilities;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.ClassifierFactory;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.ElementUtil;

/**
 * A command to create a domain from the project-view.
 */
public class CreateDomainFromPrjCommand extends CreateClassFromPrjCommand {

    /**
     * Create a new Classifier.
     * @param es EntityStore
     * @param target the target element to add the new classifier
     * @return created Classifier
     */
    public UClassifier createClassifier(EntityStore es, UNamespace target) {
        setReuseExisting(true);
        UClassifier classifier = ClassifierFactory.createDomain(es, target, null);
        SimpleClassifier sClass = new SimpleClassifier(es, classifier);

        // The classifier's own name is copied into alias3 only while tracking is enabled in the
        // current view.
        if (IconLoader.getCurrentView().isTrackingEnabled()) {
            sClass.setAlias3(classifier.getNameString());
        }

        if (target instanceof UModel) {

            SimpleClassifier sDomain =
                    (SimpleClassifier) SimpleUmlUtil.getSimpleUml(
                            ElementUtil.findDefaultDataType()
                            );

            sClass.setERDomainType(sDomain.getName());
            String domainLengthAndPrecision = "";
            // Length and precision are joined with a comma: length "10" and precision "2" give
            // "10,2", an empty length with precision "2" gives "2", and length "10" with precision
            // "None" gives "10". An empty length with precision "None" still gives "None", because
            // that branch checks only for an empty precision.
            if (sDomain.getERDefaultLength().equals("")) {
                if (!sDomain.getERDataTypePrcision().equals("")) {
                    domainLengthAndPrecision = sDomain.getERDataTypePrcision();
                }
            } else {
                domainLengthAndPrecision = sDomain.getERDefaultLength();
                if (!sDomain.getERDataTypePrcision().equals("")
                        && !sDomain.getERDataTypePrcision().equals("None")) {

                    domainLengthAndPrecision += "," + sDomain.getERDataTypePrcision();
                }
            }
            sClass.setERDomainLengthAndPrecision(domainLengthAndPrecision);
            // 定義設定
            sClass.setDefinition(sDomain.getDefinition());
        }
        // 親ドメインからプロパティを引き継ぐ
        else if (target instanceof UClassifier && SimpleClassifier.isDomain((UClassifier) target)) {
            // Under a parent domain, the new classifier takes on the parent's properties, and none
            // of the default data type values are applied.
            ERUtilities.changeToParentProperties(classifier, (UClassifier) target);
        }

        return classifier;
    }
}
