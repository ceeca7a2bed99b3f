/*
 * Creates command objects by reflection from a command name, using one package prefix shared by
 * every instance.
 */
package unnamed;

public class CommandFactory {

    /**
     * This field is static, so addCommandPackage on any instance changes lookups for all callers.
     */
    private static String commandPackage = null;

    public CommandFactory() {
    }

    public void addCommandPackage(String packageName) {
        commandPackage = packageName;
    }

    public static BaseCommand createCommand(String commandName) {
        Object object = null;
        String className = null;

        // A name without a dot gets the package prefix and a "Command" suffix, e.g. "Save" with
        // package "a.b" becomes "a.b.SaveCommand". A dotted name only gets the suffix.
        if (commandName.indexOf(".") == -1) {
            className =
                commandPackage +
                    "." +
                    commandName +
                    "Command";
        } else {
            className = commandName + "Command";
        }

        try {
            Class objectClass = Class.forName(className);
            if (objectClass == null) {
                return null;
            }
            // The class needs an accessible no-argument constructor. Any failure is swallowed and
            // yields null, and so does a class that is not a BaseCommand.
            object = objectClass.newInstance();

        } catch (Exception exception) {
            // 生成できなければnullを返す
        }

        if (object != null) {
            if (object instanceof BaseCommand) {
                return (BaseCommand) object;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
