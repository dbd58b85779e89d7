/*
 * Supplier that returns a new empty mutable list on each call.
 */
package chat.ui

internal class ListFactory : () -> MutableList<Any?> {
    override fun invoke(): MutableList<Any?> {
        return mutableListOf<Any?>();
    }
}
