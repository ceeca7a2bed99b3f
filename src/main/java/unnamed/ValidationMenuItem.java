/*
 * Sets up a focus handler whose model builder feeds a new validation result panel, and registers
 * that same builder as the model listener. The validation label and tooltip are read from the
 * shared resource bundle.
 */
package unnamed;

public class ValidationMenuItem extends FrameFocusHandler {
    public ValidationMenuItem() {
        ValidationResultPanel factory = new ValidationResultPanel();
        ModelBuilder builder = new ModelBuilder(factory);

        setModelBuilder(builder);
        addModelListener(builder);
    }

    public String getValidationLabel() {
        return getText("projectview.view.validation.label");
    }

    public String getValidationTooltip() {
        return getText("projectview.view.validation.tooltip");
    }

    private String getText(String key) {
        return ResourceManager.getInstance().getString(key);
    }
}
