/*
 * Carries a request's outcome back from ApiClient and ApiAuthProtocol; the error tells where a
 * failure arose, and json is never null, only empty.
 */
package network

import org.json.JSONObject

/** The outcome of a request: the answer's JSON (empty when there is none) and what went wrong. */
class ApiResult(val isSuccessful: Boolean, val json: JSONObject, val error: ApiError)

enum class ApiError {
    /**
     * ApiClient sets this only together with a successful status.
     */
    NONE,

    /** The backend's host name can't be resolved (e.g. no network). */
    UNKNOWN_HOST,

    /** The connection failed. */
    NETWORK,

    /** The backend answered with an error status. */
    SERVER,

    /** The request's device isn't registered. */
    UNKNOWN_DEVICE
}
