/*
 * A single shared error instance that ContactsRepositoryImpl checks for to detect an empty memory
 * cache.
 */
package com.prilebex.i_contacts.error

internal object HasNotContactsInMemory : Exception()
