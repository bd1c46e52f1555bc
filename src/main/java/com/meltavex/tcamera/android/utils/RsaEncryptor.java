/*
 * Encrypts strings with RSA using a public key fetched at runtime. initKeysAsync reads one line
 * from a remote endpoint on a new thread and fills the static exponent, modulus and randomKey
 * fields. encrypt builds the key from the hex modulus and exponent and returns the ciphertext as
 * lowercase hex. encrypt therefore needs initKeysAsync to have finished; with modulus or exponent
 * still null, building the key fails.
 */
package com.meltavex.tcamera.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 
 *         RSA公钥加密算法
 */
public final class RsaEncryptor {

    public static String randomKey = null;
    public static String exponent = null;
    public static String modulus = null;
    static String rawResponse = null;
    public static int status = 0;

    public static String encrypt(String src) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // "RSA" alone leaves mode and padding to the provider's default.
        Cipher ci = Cipher.getInstance("RSA");
        ci.init(Cipher.ENCRYPT_MODE, buildPublicKey(modulus, exponent));
        // A single doFinal call, so the encoded input must fit in one RSA block for the key size.
        byte[] result = ci.doFinal(src.getBytes());
        return toHex(result);
    }

    /**
     * 将byte数组转成16进制的字符串
     */
    private static String toHex(byte[] result) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the first, keeping the
            // leading zero; e.g. 0x0a becomes "10a" and then "0a", and 0xff becomes "1ff" and then
            // "ff".
            sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * 产生公钥
     */
    private static RSAPublicKey buildPublicKey(String modulus, String exponent) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Both modulus and exponent strings are parsed as base-16 numbers.
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16));
            try {
                return (RSAPublicKey) keyFactory.generatePublic(keySpec);
            } catch (InvalidKeySpecException e) {
                // The spec error is rewrapped, and the outer catch then rethrows whatever was
                // thrown through sneakyThrow.
                throw new Exception(e.getMessage());
            }
        } catch (Throwable thrown) {
            // 不经包装地抛出原异常
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * 获取ENCRYPT KEY
     */
    public static void initKeysAsync() {
        // Starts a new thread on each call and does not join it; the only sign of completion is
        // that the fields become non-null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    rawResponse = fetchEncryptKey();
                    if (rawResponse != null) {
                        // Splits the line on ":" and takes the third piece up to its first comma;
                        // the modulus uses the fourth piece, and randomKey the sixth up to its
                        // first "}".
                        exponent = rawResponse.split(":")[2].split(",")[0].trim();
                        modulus = rawResponse.split(":")[3].split(",")[0].trim();
                        randomKey = rawResponse.split(":")[5].split("\\}")[0].trim();
                        // Removes the first and last character of each value; e.g. a piece read as
                        // "abc" wrapped in two delimiter characters becomes abc.
                        exponent = exponent.substring(1, exponent.length() - 1);
                        modulus = modulus.substring(1, modulus.length() - 1);
                        randomKey = randomKey.substring(1, randomKey.length() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * @return the randomKey
     */
    public static String getRandomKey() {
        return randomKey;
    }

    /** 获取加密key的响应内容 */
    static String fetchEncryptKey() throws IOException {
        URL url = new URL(" https://login.service.example/ajax/getEncryptKey");
        InputStream in = url.openStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "GB2312"));
        // Only the first line of the response is read, decoded as GB2312; null means the response
        // had no lines.
        String line = reader.readLine();
        // Closing the reader also closes the underlying URL stream.
        reader.close();
        return line == null ? null : line;
    }
}
