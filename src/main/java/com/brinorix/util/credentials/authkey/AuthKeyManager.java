/*
 * Encrypts a cleartext password into a Base64 text authkey and decrypts it back, using an AES key
 * obtained from a KeyProvider built on the given folder and file name. Both public methods go
 * through transform, which asks the provider for the key under one fixed alias. On an empty
 * keystore the first call creates that key and saves it, and later calls reuse it. An authkey only
 * decrypts back to its password with the keystore that held the key when it was made.
 */
package com.brinorix.util.credentials.authkey;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;

/** Key manager.
 *
 */
public class AuthKeyManager {
    /**
     * Sixteen bytes matches the AES block size that CBC requires, and the same array is used for
     * every call, so no IV has to be stored alongside the authkey.
     */
    private static final byte[] IV = new byte[16];
    /**
     * Every encryption and decryption looks up or creates the key under this one alias, which ties
     * all authkeys to a single key per keystore.
     */
    private static final String KEY_ALIAS = "castKeyForAuthkey";

    private final KeyProvider keyProvider;

    /**
     *
     * @param  argKeyStoreFolder File
     * @param  argKeyStoreFilename String
     * @throws  AuthKeyException
     */
    public AuthKeyManager(final File argKeyStoreFolder, final String argKeyStoreFilename) throws AuthKeyException {
        this.keyProvider = new KeyProvider(argKeyStoreFolder, argKeyStoreFilename);
    }

    /**
     *
     * @param  argCleartextPassword String
     * @throws  AuthKeyException
     * @return  String
     */
    public String toAuthKey(final String argCleartextPassword) throws AuthKeyException {
        // Encrypts first, then Base64-encodes the bytes; e.g. the 8 bytes of "password" pad to one
        // 16-byte block, which encodes to 24 characters.
        return new String(Base64.encodeBase64(this.transform(true, argCleartextPassword.getBytes())));
    }

    /**
     *
     * @param  argAuthKey String
     * @throws  AuthKeyException
     * @return  String
     */
    public String fromAuthKey(final String argAuthKey) throws AuthKeyException {
        // Reverses toAuthKey in the opposite order, decoding Base64 before decrypting, and again
        // uses the platform default charset for the bytes-to-String step.
        return new String(this.transform(false, Base64.decodeBase64(argAuthKey.getBytes())));
    }

    private byte[] transform(final boolean toAuthKey, final byte[] argInput) throws AuthKeyException {
        final byte[] locResult;

        try {
            // Fetched on each call; when the alias is absent this generates a key and writes the
            // keystore file.
            final SecretKey locKey = this.keyProvider.getKey(AuthKeyManager.KEY_ALIAS);
            final IvParameterSpec locParamSpec = new IvParameterSpec(AuthKeyManager.IV);

            final Cipher locCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            locCipher.init(toAuthKey ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, locKey, locParamSpec);

            // doFinal adds PKCS5 padding when encrypting and checks and strips it when decrypting,
            // so a wrong key usually surfaces as BadPaddingException.
            locResult = locCipher.doFinal(argInput);
        } catch (final InvalidKeyException e) {
            throw new AuthKeyException("Invalid key", e);
        } catch (final NoSuchAlgorithmException e) {
            throw new AuthKeyException("No such algorithm", e);
        } catch (final NoSuchPaddingException e) {
            throw new AuthKeyException("No such padding", e);
        } catch (final InvalidAlgorithmParameterException e) {
            throw new AuthKeyException("Invalid algotrithm parameter", e);
        } catch (final IllegalBlockSizeException e) {
            throw new AuthKeyException("Illegal block size", e);
        } catch (final BadPaddingException e) {
            throw new AuthKeyException("Bad padding", e);
        }

        return locResult;
    }

}
