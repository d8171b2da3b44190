/*
 * The error carried by a profile share result when the chooser could not be started.
 */
package com.prilebex.skylex_app.i_deeplinks

class UnableToShareError: Throwable()
