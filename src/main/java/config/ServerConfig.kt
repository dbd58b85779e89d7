/*
 * A single mutable base address; @JvmStatic lets Java code read and set it as a static property.
 */
package config

/**
 * The address of the backends the app talks to (feedback and log upload, events and crashes, remote config,
 * app updates, the chat API): the one setting the network code reads. The example and the tests point it at
 * the stand-in server in stubs/.
 */
object ServerConfig {
    @JvmStatic
    var baseUrl: String = "http://localhost:8080/"
}
