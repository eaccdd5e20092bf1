package com.meltarix.portal.pgp

import com.meltarix.portal.pgp.PgpEngine.Signature
import org.bouncycastle.openpgp.PGPException
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PgpEngineTest {
    private val me = TestPgp("Me <me@example.com>", "secret")
    private val sender = TestPgp("Sender <sender@example.com>", "other")
    private val known = PgpEngine.readPublicKeys(sender.armoredPublic.toByteArray())
    private val none = PGPPublicKeyRingCollection(emptyList())

    private fun decrypt(message: ByteArray, keys: PGPPublicKeyRingCollection = known, password: String = "secret") =
        PgpEngine.decrypt(message, me.secretKeys, keys, password.toCharArray())

    @Test
    fun signatureStates() {
        val signed = sender.encrypt("<p>hi</p>", me, "other")
        decrypt(signed).let { assertEquals("<p>hi</p>", String(it.body)); assertEquals(Signature.VALID, it.signature) }
        assertEquals(Signature.UNKNOWN_KEY, decrypt(signed, none).signature)
        assertEquals(Signature.INVALID, decrypt(sender.encrypt("x", me, "other", tamper = true)).signature)
        assertEquals(Signature.NONE, decrypt(sender.encrypt("x", me, "other", signed = false)).signature)
        // A message the account signed itself is checked against its own key.
        assertEquals(Signature.VALID, decrypt(me.encrypt("x", me, "secret"), none).signature)
    }

    @Test
    fun wrongPasswordAndBrokenData() {
        val message = sender.encrypt("x", me, "other")
        assertThrows(PgpEngine.WrongPasswordException::class.java) { decrypt(message, password = "wrong") }
        assertThrows(PGPException::class.java) { decrypt(sender.encrypt("x", sender, "other")) }
        val broken = String(message).replaceRange(120, 140, "AAAAAAAAAAAAAAAAAAAA").toByteArray()
        assertThrows(Exception::class.java) { decrypt(broken) }
        assertThrows(Exception::class.java) { PgpEngine.readPublicKeys("no key".toByteArray()) }
    }
}
