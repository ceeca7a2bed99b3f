package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registry of what a read-only element (an element of a referred project, see ModelReadOnlyUtil)
 * may still change. The element itself stays as it is, but when an editable element is made to
 * refer to it (used as a type, a base, a supplier, an association end's participant, drawn on a
 * diagram...) the read-only element's inverse references change with it. Those are the state keys
 * listed here; a commit that changes any other key of a read-only element is refused by
 * EntityStore.canCommit.
 */
public class StoreListener implements ReadOnlyRegistry {

    /**
     * State keys of the inverse references (see the storeState methods of the model classes).
     */
    private static final List EDITABLE_PROPERTIES = Collections.unmodifiableList(Arrays.asList(
            new String[] {
                "p4",  // presentation
                "p0",  // supplierDependency
                "s0",  // specialization
                "p5",  // participant
                "t10", // typeInv
                "b3",  // baseInv
                "c20", // classifierInv
                "r16", // representedClassifierInv
                "r17", // representedOperationInv
                "a17", // annotatedElementInv
                "e0",  // elemRefer
                "e14", // elementResidence
                "a25", // additionInv
                "e13", // extendBaseInv
                "e5",  // extensionPointInv
                "c27", // connectorInv
                "o8",  // operationInv
                "p13", // partWithPortInv
                "r29", // receiverInvs
                "s23", // senderInvs
                "e38"  // subTypeForeignKeyInv
            }));

    /**
     * The same list for every read-only entity.
     */
    public List getEditableProperties(ReadOnlyEntity entity) {
        // The list is unmodifiable, so adding to it throws UnsupportedOperationException. A key in
        // EDITABLE_PROPERTIES may change on every read-only element at commit. A change to any key
        // not listed makes the commit refused.
        return EDITABLE_PROPERTIES;
    }

}
