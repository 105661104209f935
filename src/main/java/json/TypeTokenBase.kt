package json

/** Gson's TypeToken: a subclass keeps the generic type that erasure would lose. */
open class TypeTokenBase<T> : com.google.gson.reflect.TypeToken<T>()
