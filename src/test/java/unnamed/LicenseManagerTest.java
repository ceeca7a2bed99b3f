package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence check as Jude.startupGui makes it: edition "J" starts without a licence file, an
 * edition that needs one refuses to start when there is none.
 */
public class LicenseManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void editionThatNeedsALicenceFileRefusesWithoutOne() throws Exception {
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", folder.newFolder("home").getPath());
        ResourceBundle pro = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"jude.edition", "P"}};
            }
        };
        ConfigProperties jude = ResourceManager.getJudeMessages();
        assertTrue(LicenseManager.getInstance().checkLicense());
        jude.addBundle(pro);
        try {
            assertFalse(new File(ResourceManager.getConfigDirectory(),
                "JUDE_License_User_P.xml").exists());
            assertFalse(LicenseManager.getInstance().checkLicense());
        } finally {
            jude.bundles.remove(pro);
            System.setProperty("user.home", oldHome);
        }
    }
}
