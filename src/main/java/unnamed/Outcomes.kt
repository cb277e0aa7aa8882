@file:JvmName("Outcomes")

package unnamed

/** A boxed kotlin.Result, as a Kotlin callback hands it to Java, read as an Outcome. */
fun of(result: Any?): Outcome = Outcome((result as Result<*>).fold({ it }, { ErrorHolder(it) }))
