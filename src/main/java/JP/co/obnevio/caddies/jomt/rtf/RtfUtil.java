package JP.co.obnevio.caddies.jomt.rtf;

import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the RTF export: the packages written by the export (ExportRTFCommand) and the
 * packages the user picked in the export dialog (ExportRtfDialog), which limit the packages that
 * can be chosen in the package trees.
 */
public class RtfUtil {

    // RTF出力するパッケージ
    private static List selectedPackages = new ArrayList();

    // ダイアログで選択されたパッケージ。null while the user has picked none.
    private static List uiSelectedPackages = null;

    /**
     * Forgets the packages of the previous export and the elements its page header named.
     */
    public static void clear() {
        // A new list is assigned rather than the current one cleared, so a list handed in through
        // setSelectedPakcages is left as the caller had it.
        selectedPackages = new ArrayList();
        RTFElementFactory.clearReferenceElements();
    }

    public static void setSelectedPakcages(List packages) {
        // The caller's list itself is kept, so later changes the caller makes to it show up in
        // getSelectedPackages.
        selectedPackages = packages;
    }

    public static List getSelectedPackages() {
        return selectedPackages;
    }

    public static void setUISelectedPackages(List packages) {
        uiSelectedPackages = packages;
    }

    /**
     * @return null if the user has picked no packages
     */
    public static List getUISelectedPackages() {
        return uiSelectedPackages;
    }

    public static boolean isUISelectedPackage(UPackage aPackage) {
        // While nothing is picked the field is null, so every package answers false.
        return uiSelectedPackages != null && uiSelectedPackages.contains(aPackage);
    }
}
