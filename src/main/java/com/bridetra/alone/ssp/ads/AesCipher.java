/*
 * Each instance reads its transformation and Base64 key from the raw resource once, in the
 * constructor, and encrypt then works from those fields alone. Every call builds its own Cipher
 * and random IV, so one instance can serve many calls.
 */
package com.bridetra.alone.ssp.ads;

import android.util.Base64;

import com.kk.bridetra.KanWanApplication;
import com.kk.bridetra.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the data a web page gets back after a rewarded video, so that only the app's server
 * reads it. The transformation and key are the setting res/raw/aes_cipher.properties, which the
 * server shares; the result is Base64 of a random IV followed by the cipher text.
 */
public class AesCipher {

    private final String transformation;
    private final SecretKeySpec key;

    public AesCipher() {
        Properties setting = new Properties();
        try (InputStream in = KanWanApplication.getInstance().getResources().openRawResource(R.raw.aes_cipher)) {
            setting.load(in);
        } catch (IOException e) {
            // A missing or unreadable resource fails construction, so no instance exists without
            // its setting.
            throw new IllegalStateException(e);
        }
        transformation = setting.getProperty("transformation");
        key = new SecretKeySpec(Base64.decode(setting.getProperty("key"), Base64.NO_WRAP), "AES");
    }

    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // The IV is one block long, which is 16 bytes for AES. It is fresh for each call, so
            // the same text encrypts differently each time.
            byte[] iv = new byte[cipher.getBlockSize()];
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The first block-size bytes of the decoded output are the IV. For example, 16 IV
            // bytes and 32 cipher bytes give 48 bytes, which Base64 writes as 64 characters.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Any crypto failure, such as an unknown transformation or a key of the wrong length,
            // comes out unchecked.
            throw new IllegalStateException(e);
        }
    }
}
