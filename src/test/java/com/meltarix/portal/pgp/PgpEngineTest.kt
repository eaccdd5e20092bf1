/*
 * Checks PgpEngine's decryption results against keys generated at run time by TestPgp. Messages
 * built by the sender, or by the account itself, are decrypted with the account's secret ring. The
 * tests check the reported signature state and that broken or foreign data fails with an error
 * other than a wrong password.
 */
package com.meltarix.portal.pgp

import com.meltarix.portal.pgp.PgpEngine.Signature
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class PgpEngineTest {
    private val me = TestPgp("Me <me@example.com>", "secret")
    private val sender = TestPgp("Sender <sender@example.com>", "other")

    /**
     * Decryption uses the account's secret ring and the password "secret" that unlocks it, and
     * verifies signatures against the sender's public keys.
     */
    private fun decrypt(message: ByteArray) = PgpEngine.decrypt(message, PGPSecretKeyRingCollection(listOf(me.secretRing)),
        PgpEngine.readPublicKeys(sender.armoredPublic.toByteArray()), "secret".toCharArray())

    @Test
    fun signatureStatesAndBrokenData() {
        // A tampered message is signed over other data than it carries, so it decrypts but reports
        // an invalid signature.
        assertEquals(Signature.INVALID, decrypt(sender.encrypt("x", me, tamper = true)).signature)
        assertEquals(Signature.NONE, decrypt(sender.encrypt("x", me, signed = false)).signature)
        // The account's own signatures are checked against its own key.
        assertEquals(Signature.VALID, decrypt(me.encrypt("x", me)).signature)

        // Overwriting characters 120 to 140 of the armored text with "A" corrupts the encoded body
        // while the armor stays intact.
        val broken = String(sender.encrypt("x", me)).replaceRange(120, 140, "A".repeat(20)).toByteArray()
        // The second message is encrypted to the sender's own key, which the account's ring cannot
        // open.
        for (bad in listOf(broken, sender.encrypt("not for me", sender))) {
            // Each of these must fail, but not with WrongPasswordException, so a broken or foreign
            // message is never reported as a password problem.
            assertThrows(Exception::class.java) { decrypt(bad) }.let { assertFalse(it is PgpEngine.WrongPasswordException) }
        }
        assertThrows(Exception::class.java) { PgpEngine.readPublicKeys("no key".toByteArray()) }
    }
}
