package io.refiner.shared.model

/**
 * The state of one API call: the response, or an error message, and whether it is still loading.
 * The view model's flows start from DataState(loading = true) and RefinerModel emits
 * DataState(data, null, false, false) on success and DataState(null, message, false, false) on
 * failure.
 */
data class DataState<T>(
    val data: T?,
    val exception: String?,
    val empty: Boolean,
    val loading: Boolean,
) {
    /**
     * The form the Java files call: the bits of defaults mark the leading arguments that take
     * their defaults (1 data, 2 exception, 4 empty, 8 loading): null, null, false, false.
     */
    constructor(data: T?, exception: String?, empty: Boolean, loading: Boolean, defaults: Int, marker: Any?) : this(
        if (defaults and 1 != 0) null else data,
        if (defaults and 2 != 0) null else exception,
        if (defaults and 4 != 0) false else empty,
        if (defaults and 8 != 0) false else loading,
    )
}
