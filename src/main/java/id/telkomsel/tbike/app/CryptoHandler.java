/*
 * Holds one process-wide instance that turns a string into Base64 text and back with AES, reading
 * its key through SessionHandler. encrypt and decrypt share getKey, so a string decrypts only
 * while the same key is stored. When getKey finds no valid key it makes a new one, and text
 * encrypted before that no longer decrypts.
 */
package id.telkomsel.tbike.app;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short strings (the password kept between registration and OTP) with AES/CBC. The
 * 128-bit key is created once and kept as the session seed, so logout drops it. The output is
 * Base64 of a random 16-byte IV followed by the cipher text.
 */
public class CryptoHandler {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * Created by the first getInstance call; later calls ignore their context.
     */
    private static CryptoHandler mInstance;
    private SessionHandler session;

    private CryptoHandler(Context context) {
        // The application context keeps a short-lived caller such as an activity from being held
        // by the singleton.
        session = new SessionHandler(context.getApplicationContext());
    }

    public static synchronized CryptoHandler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CryptoHandler(context);
        }
        return mInstance;
    }

    public String encrypt(String plain) throws NoSuchAlgorithmException, InvalidKeyException,
            NoSuchPaddingException, BadPaddingException, UnsupportedEncodingException,
            IllegalBlockSizeException, InvalidAlgorithmParameterException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV on each call means the same plain text gives different output each time.
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
        // PKCS5 padding always adds 1 to 16 bytes: a 7-byte password becomes 16 bytes of cipher
        // text, so the result is 32 bytes and 44 Base64 characters.
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));

        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public String decrypt(String encoded) throws NoSuchAlgorithmException, InvalidKeyException,
            NoSuchPaddingException, BadPaddingException, UnsupportedEncodingException,
            IllegalBlockSizeException, InvalidAlgorithmParameterException {
        byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
        byte[] iv = Arrays.copyOfRange(data, 0, IV_LENGTH);
        // Math.min keeps copyOfRange from failing on input under 16 bytes: for 10 bytes the IV is
        // padded with zeros to 16 and the cipher text is empty.
        byte[] encrypted = Arrays.copyOfRange(data, Math.min(IV_LENGTH, data.length), data.length);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(iv));
        return new String(cipher.doFinal(encrypted), "UTF-8");
    }

    /**
     * Reads the key from the session, creating and storing a new random one when none is kept.
     */
    private SecretKeySpec getKey() throws NoSuchAlgorithmException {
        byte[] seed = session.getSeed();
        if (seed == null || seed.length != 16) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            seed = generator.generateKey().getEncoded();
            session.setSeed(seed);
        }
        return new SecretKeySpec(seed, "AES");
    }
}
