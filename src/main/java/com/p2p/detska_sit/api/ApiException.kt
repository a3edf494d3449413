/*
 * Exception that carries an error message together with an integer status code.
 */
package com.p2p.detska_sit.api

class ApiException(message: String, val status: Int) : Exception(message)
