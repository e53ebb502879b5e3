/*
 * Calls the comment use cases and DataFunctionHelper.parseException directly, with no IDE, and
 * checks the decoded reply text or the Failure that each gives. Reading Fixtures.stub in init
 * starts the local server and sets the endpoint property before any test sends a request.
 */
package com.cd.comment_generator

import com.cd.comment_generator.data.entities.GeminiResponseEntity
import com.cd.comment_generator.data.network.ResponseStatus
import com.cd.comment_generator.data.utils.DataConstantHelper
import com.cd.comment_generator.data.utils.DataFunctionHelper
import com.cd.comment_generator.domain.use_cases.GetCommentForFileUseCase
import com.cd.comment_generator.domain.use_cases.GetCommentForFunctionUseCase
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.channels.UnresolvedAddressException

class DataLayerTest {

    init {
        Fixtures.stub
    }

    /**
     * Casts to Success and digs out the first candidate's first part. A Failure, or any null along
     * the way, throws, and that fails the test.
     */
    private fun text(status: ResponseStatus<GeminiResponseEntity>) =
        (status as ResponseStatus.Success).data.candidates!![0]!!.content!!.parts[0]!!.text!!

    @Test
    fun `one function gets its block`() = runBlocking {
        val reply = text(GetCommentForFunctionUseCase()(Fixtures.KEY, "fun add(a: Int, b: Int): Int = a + b"))
        assertEquals("/**\n * Add.\n *\n * @param a the a\n * @param b the b\n * @return the Int\n */", reply)
    }

    @Test
    fun `functions of a file come back in their order in one reply`() = runBlocking {
        val reply = text(
            GetCommentForFileUseCase()(Fixtures.KEY, listOf("fun second() {}", "public void first(String s) {}"))
        )
        // indexOf gives -1 for missing text, so this holds only when both blocks exist and Second
        // comes before First, which is the order the functions were sent in.
        assertTrue(reply.indexOf("Second.") in 0 until reply.indexOf("First.\n *\n * @param s the s"), reply)
    }

    @Test
    fun `a refused request and an exception become failures`() = runBlocking {
        // A blank key fails the server's key check, so the 400 status and the server's message
        // come back inside a Failure.
        val refused = GetCommentForFunctionUseCase()(" ", "fun f() {}") as ResponseStatus.Failure
        assertEquals(400, refused.errorCode)
        assertTrue(refused.errorMessage.contains("API key not valid"), refused.errorMessage)

        assertEquals(
            DataConstantHelper.NO_INTERNET_CONNECTION,
            (DataFunctionHelper.parseException<Unit>(UnresolvedAddressException()) as ResponseStatus.Failure).errorCode
        )
        assertEquals(
            ResponseStatus.Failure("down", DataConstantHelper.UNKNOWN_ERROR),
            DataFunctionHelper.parseException<Unit>(IllegalStateException("down"))
        )
    }
}
