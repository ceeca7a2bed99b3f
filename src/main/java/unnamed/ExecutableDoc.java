package unnamed;

import com.sun.javadoc.ExecutableMemberDoc;

/**
 * A constructor or method doc built from an operation of the model.
 */
public interface ExecutableDoc extends ExecutableMemberDoc, ModelOwner {
}
