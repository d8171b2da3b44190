/*
 * Signals a credential sign-in that failed or finished without a user.
 */
package com.prilebex.i_auth

class AuthWithCredentialsException : Throwable()
