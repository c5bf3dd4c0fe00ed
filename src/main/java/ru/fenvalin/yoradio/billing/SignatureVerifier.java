/*
 * Checks that a purchase's JSON was signed with the private key matching a given RSA public key.
 * The key arrives as Base64 of an X.509-encoded key and the signature as Base64 of the signature
 * bytes, and the data is verified as UTF-8 with SHA1withRSA. It returns false for empty inputs, an
 * undecodable signature or a failed check. It throws IOException when the key cannot be parsed,
 * and RuntimeException when the platform lacks RSA or SHA1withRSA. handlePurchase, its caller,
 * treats the IOException as a failed check.
 */
package ru.fenvalin.yoradio.billing;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import timber.log.Timber;

public final class SignatureVerifier {
    public static final boolean verifySignature(String base64PublicKey, String signedData, String signature) throws IOException {
        PublicKey publicKey;
        // Starts as true and is cleared only when verify returns false. The other failure paths
        // return false directly.
        boolean verified = true;
        Intrinsics.checkParameterIsNotNull(base64PublicKey, "base64PublicKey");
        Intrinsics.checkParameterIsNotNull(signedData, "signedData");
        Intrinsics.checkParameterIsNotNull(signature, "signature");
        // Any empty argument fails at once without decoding. A null argument throws earlier, in
        // the not-null checks.
        if (!(base64PublicKey.length() == 0) && !(signedData.length() == 0) && !(signature.length() == 0)) {
            try {
                // Flag 0 is Base64.DEFAULT.
                byte[] decodedKey = Base64.decode(base64PublicKey, 0);
                publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
                Intrinsics.checkExpressionValueIsNotNull((Object) publicKey, "KeyFactory.getInstance(K\u2026codedKeySpec(decodedKey))");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                Timber.w(e, "\u041d\u0435\u0434\u043e\u043f\u0443\u0441\u0442\u0438\u043c\u0430\u044f \u0441\u043f\u0435\u0446\u0438\u0444\u0438\u043a\u0430\u0446\u0438\u044f \u043a\u043b\u044e\u0447\u0430", new Object[0]);
                throw new IOException("\u041d\u0435\u0434\u043e\u043f\u0443\u0441\u0442\u0438\u043c\u0430\u044f \u0441\u043f\u0435\u0446\u0438\u0444\u0438\u043a\u0430\u0446\u0438\u044f \u043a\u043b\u044e\u0447\u0430", e);
            }
            byte[] decodedSignature;
            try {
                decodedSignature = Base64.decode(signature, 0);
            } catch (IllegalArgumentException e) {
                Timber.w(e, "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0434\u0435\u043a\u043e\u0434\u0438\u0440\u043e\u0432\u0430\u0442\u044c Base64", new Object[0]);
                return false;
            }
            try {
                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(publicKey);
                // The bytes must match the signed bytes exactly, so the JSON string is encoded as
                // UTF-8 without any change.
                byte[] msg = signedData.getBytes(Charsets.UTF_8);
                Intrinsics.checkExpressionValueIsNotNull((Object) msg, "(this as java.lang.String).getBytes(charset)");
                sig.update(msg);
                if (!sig.verify(decodedSignature)) {
                    Timber.e("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0438 \u043f\u043e\u0434\u043f\u0438\u0441\u0438", new Object[0]);
                    verified = false;
                }
                return verified;
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                Timber.w(e, "\u041d\u0435\u0434\u043e\u043f\u0443\u0441\u0442\u0438\u043c\u0430\u044f \u0441\u043f\u0435\u0446\u0438\u0444\u0438\u043a\u0430\u0446\u0438\u044f \u043a\u043b\u044e\u0447\u0430", new Object[0]);
                return false;
            } catch (SignatureException e) {
                Timber.w(e, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u0434\u043f\u0438\u0441\u0438", new Object[0]);
                return false;
            }
        } else {
            Timber.e("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0438 \u043f\u043e\u043a\u0443\u043f\u043a\u0438: \u043e\u0442\u0441\u0443\u0442\u0441\u0442\u0432\u0443\u044e\u0442 \u0434\u0430\u043d\u043d\u044b\u0435", new Object[0]);
            return false;
        }
    }
}
