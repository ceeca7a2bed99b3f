/*
 * A conflict-tree node with two independent flags, enabled and dirty, both false on creation.
 * toggleEnabled flips enabled through the getter and setter, so a subclass that overrides either
 * one also sees toggles.
 */
package unnamed;

public class ToggleState extends ConflictTreeNode {
   private boolean enabled;
   private boolean dirty;


   public ToggleState(Object data) {
      super(data);
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void toggleEnabled() {
      this.setEnabled(!this.isEnabled());
   }

   public boolean isDirty() {
      return this.dirty;
   }

   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }
}
