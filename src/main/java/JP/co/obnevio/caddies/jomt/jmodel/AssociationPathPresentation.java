package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * このクラスは、関連線と関連クラス線を分けて描くための線のプレゼンテーションを
 * 表します。<br>
 */
public class AssociationPathPresentation
    extends AssociationPresentation
    implements IAssociationPathPresentation {

    /**
     * serialVersionUID
     */
    public static final long serialVersionUID = -7528252684211448479L;

    /**
     * デフォルトコンストラクタです。<br>
     */
    public AssociationPathPresentation() {
    }

    /**
     * Returns only clients that are AssociationClassAnchorPresentation, in client order; an empty
     * list when none match.
     */
    public List getAssociationClassAnchorPresentations() {
        List result = new ArrayList(0);
        Iterator presentations = getClients().iterator();
        while (presentations.hasNext()) {
            IUPresentation p = (IUPresentation) presentations.next();
            if (p instanceof AssociationClassAnchorPresentation) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * Deserialize this instance.
     * @param stream deserialization.
     * @throws IOException In case of IO exception.
     * @throws ClassNotFoundException Class not found.
     */
    private void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        // The inherited visibility flags were already read with AssociationPresentation's fields,
        // so they are left as saved.
        stream.defaultReadObject();
    }
}
