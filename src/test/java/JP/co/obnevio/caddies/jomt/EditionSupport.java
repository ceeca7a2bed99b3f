package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.junit.After;
import org.junit.AfterClass;

import unnamed.ResourceLoader;
import unnamed.ResourceManager;

/**
 * Starts the program as a new user of the shipped edition "J", as the README does, and then
 * behind the licence check switches to a licensed edition with the test's own bundle (as
 * unnamed.LicenseManagerTest does), which is the edition's resources where the program has them:
 * no licence file, no call of the check. Modal dialogs are
 * answered by {@link #dialogs} where a test gives an answer; every other one is closed and its
 * text kept in {@link #alerts}.
 */
public abstract class EditionSupport extends JudeTestSupport {

    private static ResourceBundle edition;

    /** Starts edition "J" and switches to the given edition through the test's own bundle. */
    static void start(String code) throws Exception {
        // The user home is made before the program starts, so the program starts as a new user of
        // edition "J".
        newUserHome();
        startProgram();
        assertEquals("J", ResourceManager.getEdition());
        watchDialogs();
        // The edition's own resources where the program has them (JudePropB), else just its code.
        edition = ResourceLoader.loadBundle("JP.co.obnevio.caddies.jomt.resource.JudeProp" + code);
        if (edition == null) {
            edition = new ListResourceBundle() {
                protected Object[][] getContents() {
                    return new Object[][] {{"jude.edition", code}};
                }
            };
        }
        // Both message sets get the bundle, and the assertion after it shows that the added
        // bundle's edition wins over "J".
        ResourceManager.getJudeMessages().addBundle(edition);
        ResourceManager.getInstance().addBundle(edition);
        assertEquals(code, ResourceManager.getEdition());
        newProject();
    }

    @AfterClass
    public static void backToJ() {
        // The bundle is taken from both sets, so the classes that follow run as "J" again.
        ResourceManager.getJudeMessages().bundles.remove(edition);
        ResourceManager.getInstance().bundles.remove(edition);
    }

    @After
    public void noAlert() {
        // Answers and open dialogs set by a test are dropped, so none of them carries into the
        // next test.
        dialogs.clear();
        leaveOpen.clear();
        assertNoAlert();
    }
}
