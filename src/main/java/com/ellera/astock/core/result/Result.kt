/*
 * A load's state: in progress, failed with its error, or data.
 */
package com.ellera.astock.core.result

sealed class Result<out T> {
    object Loading : Result<Nothing>()
    data class Error(val error: Throwable) : Result<Nothing>()
    data class Success<T>(val data: T) : Result<T>()
}
