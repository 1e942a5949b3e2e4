/*
 * Builds a short caller chain from the current thread's stack for debug logs, joining method names
 * with " <- " and stopping after limit frames, e.g. "foo <- Other.bar <- baz".
 */
package com.ixriza.im

internal object DebugUtil {

    /**
     * Get current stack trace.
     *
     * @param limit depth limit
     */
    fun stackTrace(self: Any, limit: Int = 3): String {
        val builder = StringBuilder()
        var count = 0
        Thread.currentThread().stackTrace.forEachIndexed { index, element ->
            if (index < 4 || element.methodName.contains("\$default")) {
                return@forEachIndexed
            }
            if (count > 0) {
                builder.append(" <- ")
            }
            // Frames from self's own class show only the method name.
            if (self.javaClass.name != element.className) {
                builder.append(element.className).append(".")
            }
            builder.append(element.methodName.replace("\$app_debug", ""))
            count++
            if (count >= limit) {
                return builder.toString()
            }
        }
        return builder.toString()
    }
}
