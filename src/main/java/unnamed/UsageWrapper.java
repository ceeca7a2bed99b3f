/*
 * Exposes a usage dependency through the realization interface. Its first supplier and first
 * client are wrapped as IClass through the shared wrapper factory.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;

import com.fenralia.jude.api.inf.model.IClass;
import com.fenralia.jude.api.inf.model.IRealization;

/**
 * 依存関係を表すラッパークラス。
 */
public class UsageWrapper extends NamedElementAdapter implements IRealization {

    /**
     * ラップしている UUsage インスタンス。
     */
    public UUsage usage = null;

    /**
     * インスタンスを構築します。
     */
    public UsageWrapper(UUsage usage) {
        super(usage);
        this.usage = usage;
    }

    /*
     * (非 Javadoc)
     * 
     * @see com.fenralia.jude.api.inf.model.IRealization#getSupplier()
     */
    public IClass getSupplier() {
        // Only the first supplier is read; it is cast to a classifier and the factory's wrapper to
        // IClass, and an empty supplier list fails at get(0).
        UClassifier classifier = (UClassifier) usage.getSupplier().get(0);
        return (IClass) ElementWrapperFactory.getInstance().wrap(classifier);
    }

    /*
     * (非 Javadoc)
     * 
     * @see com.fenralia.jude.api.inf.model.IRealization#getClient()
     */
    public IClass getClient() {
        // Same rule as getSupplier, applied to the first client.
        UClassifier classifier = (UClassifier) usage.getClient().get(0);
        return (IClass) ElementWrapperFactory.getInstance().wrap(classifier);
    }
}
