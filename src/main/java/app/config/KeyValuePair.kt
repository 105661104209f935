/*
 * Holds one mutable string key together with its string value.
 */
package app.config

class KeyValuePair(
    var key: String,
    var value: String)
