/*
 * Signs a purchase-like JSON string with a fresh RSA key using SHA1withRSA, then checks that
 * SignatureVerifier accepts that exact pair and rejects changed data or a changed signature.
 */
package ru.fenvalin.yoradio.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    @Test
    public void acceptsOnlyTheSignedDataWithItsSignature() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The verifier takes the public key as Base64 of its standard encoding.
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        String data = "{\"productId\":\"disable_ad\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        byte[] signature = signer.sign();

        assertTrue(SignatureVerifier.verifySignature(key, data, Base64.encodeToString(signature, Base64.DEFAULT)));
        // Turning each '0' into '1' makes purchaseState 1 while the signature stays the same.
        assertFalse(SignatureVerifier.verifySignature(key, data.replace('0', '1'),
                Base64.encodeToString(signature, Base64.DEFAULT)));
        // Flipping the low bit of the first byte breaks the signature itself.
        signature[0] ^= 1;
        assertFalse(SignatureVerifier.verifySignature(key, data, Base64.encodeToString(signature, Base64.DEFAULT)));
    }
}
