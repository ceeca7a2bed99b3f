package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence check as Jude.startupGui makes it: edition "J" starts without a licence file, an
 * edition that needs one refuses to start when there is none, and refuses a well-formed licence
 * file that it cannot verify, with the message for an invalid licence.
 */
public class LicenseManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void editionThatNeedsALicenceFileRefusesWithoutOneAndWithAnUnverifiedOne()
            throws Exception {
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", folder.newFolder("home").getPath());
        ResourceBundle pro = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"jude.edition", "P"}};
            }
        };
        final List<String> messages = new ArrayList<String>();
        AppContext.FigureFactory = new GuiFactoryImpl() {
            public MessageLogger createSelectionModel() {
                return (MessageLogger) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] {MessageLogger.class}, (proxy, method, args) -> {
                        messages.add((String) args[1]);
                        return null;
                    });
            }
        };
        ConfigProperties jude = ResourceManager.getJudeMessages();
        assertTrue(LicenseManager.getInstance().checkLicense());
        jude.addBundle(pro);
        try {
            File licence = LicenseManager.getLicenseFile("P");
            assertFalse(licence.exists());
            assertFalse(LicenseManager.getInstance().checkLicense());
            assertTrue(messages.isEmpty());

            licence.getParentFile().mkdirs();
            FileWriter out = new FileWriter(licence);
            out.write("<LICENSE><PRODUCT_KIND>JUDE_Professional</PRODUCT_KIND>"
                + "<USER_LICENSE_NO>12345</USER_LICENSE_NO><USER_TYPE>Product</USER_TYPE>"
                + "<USER_RUN_FROM>2000/01/01</USER_RUN_FROM><USER_RUN_TO>2099/12/31</USER_RUN_TO>"
                + "</LICENSE>");
            out.close();
            assertFalse(LicenseManager.getInstance().checkLicense());
            assertFalse(AppContext.userLicenseValid);
            assertEquals("incorrect_user_license.message", messages.get(0));
        } finally {
            jude.bundles.remove(pro);
            System.setProperty("user.home", oldHome);
        }
    }
}
