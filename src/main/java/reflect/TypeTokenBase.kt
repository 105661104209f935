package reflect

/**
 * Gson's TypeToken: an anonymous subclass keeps the generic type that erasure would lose. (An alias,
 * not a subclass: Gson accepts only direct subclasses of TypeToken.)
 */
typealias TypeTokenBase<T> = com.google.gson.reflect.TypeToken<T>
