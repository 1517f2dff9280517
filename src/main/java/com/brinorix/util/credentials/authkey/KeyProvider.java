/*
 * Checks or creates a folder, then either loads an existing JCEKS keystore file from it or starts
 * an empty keystore in memory, and hands out AES secret keys by alias. getKey returns the stored
 * key when the alias holds one. Otherwise it generates a new 128-bit key, adds it, and writes the
 * whole keystore to the file, which is first created at that point. The keystore and key passwords
 * are constants used at load, store and lookup alike, so a file written by one instance can be
 * read by a later one.
 */
package com.brinorix.util.credentials.authkey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/** Provides the secret key.
 *
 */
public class KeyProvider {
    /**
     * The file may not exist until the first getKey call that has to generate a key stores the
     * keystore here.
     */
    private final File keyStoreFile;
    /**
     * Changes land in this in-memory keystore and reach disk only when getKey stores it.
     */
    private final KeyStore keyStore;

    /**
     * Checked when loading and supplied when storing the file, so both must use this same value.
     */
    private static final char[] KEY_STORE_PASSWORD = new char[] {'K', 'E', 'Y', 'S', 'T', 'O', 'R', 'E', '_', 'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D'};
    /**
     * Protects each key entry; setEntry and getKey must pass the same value or the key cannot be
     * recovered.
     */
    private static final char[] KEY_PASSWORD = new char[] {'K', 'E', 'Y', '_', 'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D'};

    /**
     *
     * @param  argKeyStoreFolder File
     * @param  argKeyStoreFilename String
     * @throws  AuthKeyException
     */
    public KeyProvider(final File argKeyStoreFolder, final String argKeyStoreFilename) throws AuthKeyException {
        // Enforce the requirements
        if (argKeyStoreFolder.exists()) {
            // An existing path that is not a directory is rejected rather than replaced.
            if (!argKeyStoreFolder.isDirectory()) {
                throw new AuthKeyException("Folder is not a directory");
            }
        } else {
            // mkdirs also creates missing parent folders; false means the folder could not be
            // created.
            if (!argKeyStoreFolder.mkdirs()) {
                throw new AuthKeyException("Folder could not be created");
            }
        }
        // Both read and write access are required up front because getKey may later rewrite the
        // keystore file in this folder.
        if (!argKeyStoreFolder.canRead()) {
            throw new AuthKeyException("Folder read access denied");
        }
        if (!argKeyStoreFolder.canWrite()) {
            throw new AuthKeyException("Folder write access denied");
        }

        // Instantiate the new keystore
        try {
            // JCEKS is used because, unlike plain JKS, it can hold secret key entries.
            this.keyStore = KeyStore.getInstance("jceks");
        } catch (final KeyStoreException e) {
            throw new AuthKeyException("Could not get an instance of JCEKS keystore", e);
        }
        // Only the path is built here; nothing is created on disk.
        this.keyStoreFile = new File(argKeyStoreFolder, argKeyStoreFilename);
        if (this.keyStoreFile.exists()) {
            // An existing directory or other non-file resource with this name is rejected.
            if (!this.keyStoreFile.isFile()) {
                throw new AuthKeyException("File name corresponds to existing non-file resource");
            }
            if (!this.keyStoreFile.canRead()) {
                throw new AuthKeyException("File read access denied");
            }
            if (!this.keyStoreFile.canWrite()) {
                throw new AuthKeyException("File write access denied");
            }

            try (FileInputStream locInput = new FileInputStream(this.keyStoreFile)) {
                // A wrong keystore password or a damaged file makes load fail with an IOException,
                // reported as an I/O issue below.
                this.keyStore.load(locInput, KEY_STORE_PASSWORD);
            } catch (final NoSuchAlgorithmException e) {
                throw new AuthKeyException("Could not load keystore", e);
            } catch (final CertificateException e) {
                throw new AuthKeyException("Could not load keystore", e);
            } catch (final FileNotFoundException e) {
                // Won't occur
            } catch (final IOException e) {
                throw new AuthKeyException("An I/O issue occurred", e);
            }
        } else {
            // Creating JCEKS Keystore
            try {
                // Loading with null initializes an empty keystore, which must be done before any
                // other KeyStore call is made.
                this.keyStore.load(null, null);
            } catch (final NoSuchAlgorithmException e) {
                throw new AuthKeyException("Could not load keystore", e);
            } catch (final CertificateException e) {
                throw new AuthKeyException("Could not load keystore", e);
            } catch (final FileNotFoundException e) {
                // Won't occur
            } catch (final IOException e) {
                throw new AuthKeyException("An I/O issue occurred", e);
            }
        }
    }

    /**
     *
     * @param  argAlias String
     * @throws  AuthKeyException
     * @return  SecretKey
     */
    public SecretKey getKey(final String argAlias) throws AuthKeyException {
        final SecretKey locResult;
        try {
            if (this.keyStore.isKeyEntry(argAlias)) {
                // The cast expects the entry under this alias to be a secret key, as written by
                // the branch below.
                locResult = (SecretKey)this.keyStore.getKey(argAlias, KEY_PASSWORD);
            } else {
                // create a secret key
                final KeyGenerator locKeyGenerator = KeyGenerator.getInstance("AES");
                // Generates a random 128-bit AES key, the size that the cipher in AuthKeyManager
                // consumes.
                locKeyGenerator.init(128, new SecureRandom());
                locResult = locKeyGenerator.generateKey();

                // The entry is added in memory first; if storing fails below, the exception
                // propagates but the key stays in this keystore.
                this.keyStore.setEntry(argAlias, new KeyStore.SecretKeyEntry(locResult), new KeyStore.PasswordProtection(KEY_PASSWORD));

                // FileOutputStream creates or truncates the file, and the entire keystore is
                // rewritten with every entry it holds.
                try (FileOutputStream locOutput = new FileOutputStream(this.keyStoreFile)) {
                    this.keyStore.store(locOutput, KEY_STORE_PASSWORD);
                } catch (final CertificateException e) {
                    throw new AuthKeyException("Key store certificate is failed", e);
                } catch (final FileNotFoundException e) {
                    throw new AuthKeyException("Key store certificate file not found", e);
                } catch (final IOException e) {
                    throw new AuthKeyException("Unable to load key store", e);
                }
            }
        } catch (final UnrecoverableKeyException e) {
            throw new AuthKeyException("UnrecoverableKeyException", e);
        } catch (final KeyStoreException e) {
            throw new AuthKeyException("Key store is failed", e);
        } catch (final NoSuchAlgorithmException e) {
            throw new AuthKeyException("Unable to complete key store Algorithm", e);
        }

        // Either the loaded key or the freshly generated and stored one.
        return locResult;
    }
}
