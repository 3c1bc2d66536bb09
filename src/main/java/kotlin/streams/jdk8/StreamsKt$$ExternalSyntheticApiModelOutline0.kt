package kotlin.streams.jdk8

import java.util.StringJoiner
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`
import me.zhanghai.android.materialprogressbar.internal.DrawableContainerCompat

object `StreamsKt$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(compat: DrawableContainerCompat?): Int {
        return compat!!.layoutDirection
    }

    @JvmStatic
    fun m(o: `ClassValueCtorCache$cache$1`?, c: Class<*>?): Any? {
        return o!!.get(c)
    }

    @JvmStatic
    fun m(
        sequence: CharSequence?,
        sequence1: CharSequence?,
        sequence2: CharSequence?
    ): StringJoiner {
        // Arguments are delimiter, prefix, suffix in that order; StringJoiner throws
        // NullPointerException if any is null.
        return StringJoiner(sequence, sequence1, sequence2)
    }

    @JvmStatic
    fun m(): CompletableFuture<Any> {
        // The future starts incomplete; callers must complete it themselves.
        return CompletableFuture<Any>()
    }
}
