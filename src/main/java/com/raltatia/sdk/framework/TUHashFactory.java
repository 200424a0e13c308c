/*
 * Turns a file into a hex SHA-256 digest by way of its CRC32. computeCRC32 reads the file into an
 * 8-digit lowercase hex string, and createFileHash or getSalt turns that string into UTF-8 bytes.
 * shuffleBits scrambles those bytes, and sha256HashAString hashes them to hex. If the file cannot
 * be opened or read, the CRC string stays "0", and hashing still goes ahead on that value.
 */
package com.raltatia.sdk.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.zip.CRC32;

class TUHashFactory {

    private static final String TAG = "HashFactory";

    private static String computeCRC32(File file) {

        FileInputStream inputStream = null;

        String result = "0";

        try {
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error find file: " + file.getPath(), e);
                return result;
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG,
                        "Exception while accessing file: " + file.getPath(), e);
                return result;
            }

            CRC32 crc32 = new CRC32();

            // Reads in 64 KiB chunks, so memory use stays fixed whatever the file size.
            byte[] buffer = new byte[65536];

            int numRead;
            do {
                numRead = inputStream.read(buffer);

                if (numRead == -1) {
                    break;
                }

                crc32.update(buffer, 0, numRead);
            } while (true);

            // Zero-pads to eight lowercase hex digits, so a CRC of 0x1a2b becomes "00001a2b".
            result = String.format("%08x", crc32.getValue());

        } catch (Exception e) {
            // Read errors leave the default result.
        } finally {
            TUUtilityFunctions.ioStreamSafeClose(inputStream);
        }

        return result;
    }

    public static String createFileHash(File file) {
        String crc32 = computeCRC32(file);

        // Only the scrambled CRC string is hashed here, and the result keeps the uppercase hex of
        // sha256HashAString.
        byte[] salt = shuffleBits(crc32.getBytes(Charset.forName("UTF-8")));

        return sha256HashAString(salt);
    }

    public static String getSalt(File file, String SAFELIST_SALT, String secretSalt) {

        String crc32 = computeCRC32(file);
        // The two caller strings wrap the CRC text before scrambling, so changing either one
        // changes the resulting hash.
        String saltValue = SAFELIST_SALT + crc32 + secretSalt;

        byte[] salt = shuffleBits(saltValue.getBytes(Charset.forName("UTF-8")));

        String hash = sha256HashAString(salt);
        // Lowercases the uppercase digest and passes a null result through unchanged.
        return hash != null ? hash.toLowerCase() : hash;
    }

    public static String sha256HashAString(byte[] bytes) {

        try {

            byte[] hash = MessageDigest.getInstance("SHA-256").digest(bytes);

            StringBuilder hexString = new StringBuilder(hash.length * 2);

            for (byte b : hash) {

                // %02X on a byte prints its unsigned value, so -1 gives "FF" and a 32-byte digest
                // gives 64 characters.
                hexString.append(String.format("%02X", b));
            }

            return hexString.toString();

        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Error in hashAString()", e);
        }

        return null;
    }

    private static byte[] shuffleBits(byte[] bytes) {

        // Empty input becomes one zero byte rather than an empty array.
        if (bytes.length == 0) {
            return new byte[1];
        }

        byte[] byte_copy = new byte[bytes.length];

        for (int i = 0; i < bytes.length; ++i) {

            // Rotates each byte right by its index, then inverts it. For example, '1' (0x31) at
            // index 1 rotates to 0x98, then inverts to 0x67.
            byte_copy[i] = rightRotateBits(bytes[i], i);
            byte_copy[i] = (byte) (~byte_copy[i]);

        }

        return byte_copy;
    }

    public TUHashFactory() {}

    public static byte rightRotateBits(byte value, int count) {
        // Reduces large counts modulo 8, so index 9 rotates by 1. Smaller counts are used as
        // given.
        if (count >= Byte.SIZE || count <= -Byte.SIZE) {
            count %= Byte.SIZE;
        }

        // Count 0 yields the value itself, because the byte cast drops the bits shifted left by 8.
        return (byte) ((value << (Byte.SIZE - count)) | (value >> count));
    }
}
