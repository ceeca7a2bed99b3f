package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;

import com.fenralia.jude.api.inf.model.IERDomain;

/**
 * プロジェクト API のERドメイン(IERDomain)の実装です。<br>
 */
public class ERDomainAdapter extends NamedElementAdapter implements IERDomain {

    /**
     * The classifier is kept as a UClassifier so each read can build a SimpleClassifier around it.
     */
    private UClassifier classifier;

    public ERDomainAdapter(UClassifier classifier) {
        super(classifier);
        this.classifier = classifier;
    }

    /**
     * The name of the domain's data type, read from its tagged value; null when it is not set.
     */
    public String getDatatypeName() {
        // A new SimpleClassifier is built on every call, so changes to the classifier are seen at
        // once and nothing is cached.
        return new SimpleClassifier(null, classifier).getERDomainType();
    }

    /**
     * The domain's length and precision, read from its tagged value; null when it is not set.
     */
    public String getLengthPrecision() {
        return new SimpleClassifier(null, classifier).getERDomainLengthAndPrecision();
    }
}
