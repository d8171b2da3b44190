/*
 * Exposes a mutable value of type T that the unwrap helpers read.
 */
package com.prilebex.base.data_wrapper

interface DataWrapperInterface<T> {

    var data: T

}
