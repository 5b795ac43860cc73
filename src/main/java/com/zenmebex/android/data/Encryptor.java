/*
 * Encrypts and decrypts strings with AES-CBC under a key stretched from a passphrase with PBKDF2.
 * The salt, IV and ciphertext are packed into one text of Base64 parts joined by ";". encrypt
 * draws a fresh salt and a block-sized IV from one shared SecureRandom, derives a 256-bit key and
 * encrypts the UTF-8 bytes. decrypt splits the text into its three parts, derives the same key
 * from the stored salt and reverses the steps. Any failure in either direction is wrapped in
 * EncryptionException.
 */
package com.zenmebex.android.data;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class Encryptor {

    /**
     * Salt size in bytes, drawn anew for each encrypt call.
     */
    static int SALT_LENGTH = 8;

    static SecureRandom random;

    static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    static final String DELIMITER = ";";
    /**
     * Encrypt and decrypt must use the same iteration count and key length, or the derived key
     * differs and decryption fails.
     */
    static final int ITERATION_COUNT = 1000;
    static final int KEY_LENGTH = 256;

    static {
        // Registers the Bouncy Castle provider once at class load and creates the one random
        // source shared by all calls.
        Security.addProvider(new BouncyCastleProvider());
        random = new SecureRandom();
    }

    /**
     * Symmetrically encrypt data using AES-CBC and a PBKDF2 derived key.
     * <p>
     * A pseudo-random salt is generated then used to derive the AES key using the supplied passphrase.
     * A pseudo-random IV is generated.
     * The supplied plainText is encrypted and then combined into a single output string
     * <p>
     * The output string format is:
     * [salt][delimiter][IV][delimiter][(ciphertext)]
     * <p>
     * The salt, IV and ciphertext are each Base64 encoded
     * <p>
     *
     * @param plainText  Text to be encrypted
     * @param passphrase Passphrase used to derive AES key
     * @return String containing the salt, IV, and ciphertext
     */
    public static String encrypt(String plainText, String passphrase) throws EncryptionException {
        try {
            byte[] salt = getRandomBytes(SALT_LENGTH);
            SecretKey secret = deriveKey(passphrase, salt);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // The AES block size is 16, so the IV is 16 bytes. For example, "hello" pads to 16
            // ciphertext bytes, and the output holds a 12-character salt, a 24-character IV and a
            // 24-character ciphertext.
            byte[] iv = getRandomBytes(cipher.getBlockSize());
            cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv));
            byte[] ciphertext = cipher.doFinal(plainText.getBytes("UTF-8"));
            if (null != salt) {
                return String.format("%s%s%s%s%s", toBase64(salt), DELIMITER, toBase64(iv), DELIMITER,
                        toBase64(ciphertext));
            }
            return String.format("%s%s%s", toBase64(iv), DELIMITER, toBase64(ciphertext));
        } catch (Throwable e) {
            throw new EncryptionException(e);
        }
    }

    public static String toBase64(byte[] iv) {
        // NO_WRAP keeps each part free of line breaks. The Base64 alphabet has no ";", so
        // splitting on the delimiter is unambiguous.
        return Base64.encodeToString(iv, Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String b64) {
        return Base64.decode(b64, Base64.NO_WRAP);
    }

    public static String decrypt(String ciphertext, String passphrase) throws EncryptionException {
        try {
            String[] fields = ciphertext.split(DELIMITER);
            // Only salt;IV;ciphertext passes. split drops trailing empty parts, so "a;b;" yields
            // two fields and is rejected.
            if (fields.length != 3) {
                throw new IllegalArgumentException("Invalid encypted text format");
            }
            byte[] salt = fromBase64(fields[0]);
            byte[] iv = fromBase64(fields[1]);
            byte[] cipherBytes = fromBase64(fields[2]);
            SecretKey key = deriveKey(passphrase, salt);
            return decrypt(cipherBytes, key, iv);
        } catch (Throwable throwable) {
            throw new EncryptionException(throwable);
        }
    }

    static String decrypt(byte[] cipherBytes, SecretKey key, byte[] iv)
            throws EncryptionException,
            UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException,
            NoSuchAlgorithmException {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        // A wrong passphrase or altered bytes usually fail here as a padding error rather than
        // giving wrong text.
        byte[] plaintext = cipher.doFinal(cipherBytes);
        return new String(plaintext, "UTF-8");
    }

    static SecretKey deriveKey(String passphrase, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PBEParametersGenerator generator = new PKCS5S2ParametersGenerator();
        generator.init(
                PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(passphrase.toCharArray()),
                salt,
                ITERATION_COUNT);
        // KEY_LENGTH is in bits, so this yields a 32-byte AES-256 key.
        KeyParameter key = (KeyParameter) generator.generateDerivedParameters(KEY_LENGTH);
        return new SecretKeySpec(key.getKey(), "AES");
    }

    static byte[] getRandomBytes(int byteCount) {
        byte[] result = new byte[byteCount];
        random.nextBytes(result);
        return result;
    }

    static String toHex(byte[] key) {
        StringBuilder hex = new StringBuilder();
        for (byte b : key) {
            // Each byte becomes two uppercase hex digits; bytes 0x0A and -1 give "0AFF".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }


    /**
     * Extending Throwable makes this a checked exception, so callers must catch or declare it; the
     * cause holds the underlying failure.
     */
    public static final class EncryptionException extends Throwable {
        EncryptionException(Throwable e) {
            super(e);
        }
    }
}
