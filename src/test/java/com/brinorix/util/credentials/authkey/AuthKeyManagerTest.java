/*
 * Tests AuthKeyManager against a keystore file in the working directory. It checks that a password
 * survives a round trip, that an authkey made under a deleted keystore's key does not decrypt to
 * the password under a fresh key, and that a missing folder is created. setUp builds a new manager
 * for each test and tearDown deletes the keystore file, so no test reuses another test's key.
 */
package com.brinorix.util.credentials.authkey;

import java.io.File;

import javax.crypto.BadPaddingException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/** Tests AuthKeyManager.
 *
 */
public class AuthKeyManagerTest {
    /**
     * Relative to the working directory the tests run from.
     */
    private static final File KEYSTORE_FOLDER = new File(".");
    private static final String KEYSTORE_FILENAME = "security.dat";
    private static final File KEYSTORE_FILE = new File(AuthKeyManagerTest.KEYSTORE_FOLDER, AuthKeyManagerTest.KEYSTORE_FILENAME);

    private AuthKeyManager manager;

    /**
     *
     * @throws  AuthKeyException
     */
    @Before
    public void setUp() throws AuthKeyException {
        // Constructing the manager does not yet write the file; the first toAuthKey or fromAuthKey
        // call does.
        this.manager = new AuthKeyManager(AuthKeyManagerTest.KEYSTORE_FOLDER, AuthKeyManagerTest.KEYSTORE_FILENAME);
    }

    /**
     *
     */
    @After
    public void tearDown() {
        // Tear down: get rid of keystore
        if (AuthKeyManagerTest.KEYSTORE_FILE.exists()) {
            // Removing the file forces the next test to generate a new random key.
            AuthKeyManagerTest.KEYSTORE_FILE.delete();
        }
    }

    /**
     *
     * @throws  AuthKeyException
     */
    @Test
    public void testRoundtrip() throws AuthKeyException {
        final String locPassword = "password";
        // This first call generates the key and writes the keystore file.
        final String locAuthKey = this.manager.toAuthKey(locPassword);
        // Reuses the same key from the manager's in-memory keystore, so decryption returns the
        // original text.
        final String locRetrievedPassword = this.manager.fromAuthKey(locAuthKey);

        Assert.assertEquals("After generating the authkey and retrieving back the cleartext password, the result should be equal to the original password", locPassword, locRetrievedPassword);
    }

    /**
     *
     * @throws  AuthKeyException
     */
    @Test
    public void testKeyChange() throws AuthKeyException {
        final String locPassword = "password";
        final String locAuthKey = this.manager.toAuthKey(locPassword);

        // Erase existing keystore, create a new one
        AuthKeyManagerTest.KEYSTORE_FILE.delete();
        // With the file deleted this manager starts from an empty keystore, so its next call
        // generates a different random key.
        this.manager = new AuthKeyManager(AuthKeyManagerTest.KEYSTORE_FOLDER, AuthKeyManagerTest.KEYSTORE_FILENAME);

        try {
            // Decrypting with the new key yields either unrelated bytes or a padding failure,
            // depending on whether the last block happens to look like valid PKCS5 padding.
            final String locRetrievedPassword = this.manager.fromAuthKey(locAuthKey);
            Assert.assertFalse("After generating the authkey and retrieving back the cleartext password, the result should not be equal to the original password", locPassword.equals(locRetrievedPassword));
        } catch (AuthKeyException e) {
            // Pad block checker may throw an exception (but not always)
            Assert.assertEquals("If retrieval of the cleartext password throws an exception, the cause should be bad padding", BadPaddingException.class, e.getCause().getClass());
        }
    }

    /**
     *
     * @throws  AuthKeyException
     */
    @Test
    public void testWhenFolderDoesNotPreexist() throws AuthKeyException {
        // The test depends on this folder being absent beforehand, so that the constructor must
        // create it.
        final File locNewFolder = new File("./notexist");
        if (locNewFolder.exists()) {
            Assert.fail("Folder should not exist");
        }

        // The KeyProvider constructor creates the folder through mkdirs.
        final AuthKeyManager locManager = new AuthKeyManager(locNewFolder, AuthKeyManagerTest.KEYSTORE_FILENAME);

        try {
            // Generating the authkey writes the keystore file into the new folder.
            locManager.toAuthKey("password");
        } catch (final AuthKeyException e) {
            Assert.fail("No exception expected");
        } finally {
            // Cleanup: delete the keystore; then delete the folder
            if (locNewFolder.exists()) {
                // The files are deleted first because File.delete does not remove a non-empty
                // directory.
                for (final File locFile : locNewFolder.listFiles()) {
                    locFile.delete();
                }
                locNewFolder.delete();
            }
        }
    }
}
