package ru.fenvalin.yoradio.manager.billing

import android.util.Base64
import timber.log.Timber
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Класс для проверки платежей в приложении (In-app Billing).
 *
 * Данные покупки сопровождаются подписью, которая проверяется в клиентском приложении
 * открытым ключом приложения.
 */
object Security {
    private val KEY_FACTORY_ALGORITHM = "RSA"
    private val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /**
     * Проверка подписи платежа открытым ключом приложения.
     *
     * @param base64PublicKey Открытый ключ в кодировке Base64.
     * @param signedData Подписанные данные.
     * @param signature  Подпись. которую следует проверить.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Empty input counts as a failed check and returns before any decoding, so no key is built
        // and nothing is thrown for it.
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            Timber.w("Ошибка проверки покупки: отсутствуют данные")
            return false
        }

        // A key that fails to parse throws IOException from here instead of returning false, so
        // callers must handle both outcomes.
        val key = generatePublicKey(base64PublicKey)
        return verify(key, signedData, signature)
    }

    /**
     * Создание открытого ключа на основе открытого ключа, закодированного в base64
     *
     * @param encodedPublicKey открытый ключ в кодировке base64
     * @return открытый ключ вашего приложения
     */
    @Throws(IOException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // A missing algorithm is rethrown unchecked, so it is not reported as a failed
            // verification.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            Timber.w(e, "Недопустимая спецификация ключа")
            // Wrapped in IOException to match the @Throws declaration, which Java callers see as a
            // checked exception.
            throw IOException("Недопустимая спецификация ключа", e)
        }

    }

    /**
     * Проверка, что данные подписаны парой открытых/закрытых ключей. Подпись является
     * преобразование строки данных. Соответствующий закрытый ключ подписывает данные
     * используя алгоритм RSA со схемой подписи SHA1. Используя открытый ключ
     * выполняется преобразование подписи обратно в строку данных.
     *
     * @param publicKey     открытый ключ, связанный с владельцем разработчика.
     * @param signedData    подписанный JSON
     * @param encodedSignature  подпись для проверки
     * @return подтверждает успешное конвертирование подписи обратно, сравнивая ее с
     * предоставленными данными или нет.
     */
    private fun verify(publicKey: PublicKey, signedData: String, encodedSignature: String): Boolean {
        val signature: ByteArray
        try {
            // A signature that is not valid Base64 counts as a failed check, not an error.
            signature = Base64.decode(encodedSignature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Timber.w(e, "Не удалось декодировать Base64")
            return false
        }

        try {
            val sig = Signature.getInstance(SIGNATURE_ALGORITHM)
            sig.initVerify(publicKey)
            // toByteArray() encodes in UTF-8, so the string must be exactly the text that was
            // signed; any change to it breaks verification.
            sig.update(signedData.toByteArray())

            if (!sig.verify(signature)) {
                Timber.w("Ошибка проверки подписи")
                return false
            }
            return true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            // Это означает, что ключ кодированный по формату x509 недействителен.
            Timber.w(e, "Недопустимая спецификация ключа")
        } catch (e: SignatureException) {
            Timber.w(e, "Ошибка подписи")
        }

        // Reached only after an InvalidKeyException or SignatureException was logged; both count
        // as a failed check.
        return false
    }
}
