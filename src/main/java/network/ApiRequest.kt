package network

import java.io.File

/**
 * A request to the backend: [path] relative to config.ServerConfig.baseUrl, query parameters (null values are
 * left out), headers, and either a text [body] or a multipart [filePart].
 */
class ApiRequest(
    val method: String,
    val path: String,
    val query: Map<String, String?> = emptyMap(),
    val headers: Map<String, String> = emptyMap(),
    val body: String? = null,
    val filePart: FilePart? = null,
) {
    /** A file sent as the multipart form field [name]. */
    class FilePart(val name: String, val fileName: String, val mimeType: String, val file: File)
}
