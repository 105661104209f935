package serialization

/** Gson's field name annotation: the JSON name, and other names accepted when reading. */
typealias JsonField = com.google.gson.annotations.SerializedName
