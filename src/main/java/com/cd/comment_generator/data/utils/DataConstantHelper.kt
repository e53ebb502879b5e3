package com.cd.comment_generator.data.utils

/**
 * Codes 1 and 2 cannot clash with HTTP status codes, which start at 100.
 */
object DataConstantHelper {

    /**Constants representing error codes.*/
    const val UNKNOWN_ERROR = 1
    const val NO_INTERNET_CONNECTION = 2
}
