/*
 * Wraps a list of StringDataType values and evaluates string filters over all of them. Equality
 * with another list ignores order. The single-string operations (equality, contains, prefix,
 * suffix) each run the element's own check. They combine the results under an ArrayFilterType and
 * stop as soon as the outcome is settled.
 */
package com.moengage.condition.evaluator.internal.model.datatype

import com.moengage.condition.evaluator.internal.model.ArrayFilterType

class StringArrayDataType(private val values: List<StringDataType>) :
    DataType<List<StringDataType>> {

    /**
     * Returns the constructor list itself, so value and values always refer to the same list.
     */
    override val value: List<StringDataType>
        get() = values

    // Same size and every element present in the expected list, regardless of order.
    override fun isEqual(expected: List<StringDataType>): Boolean {
        if (this.value.size != expected.size) {
            return false
        }

        for (item in this.value) {
            var foundEqual = false
            // Each element is looked up on its own without pairing off matches, so ["a", "a", "b"]
            // equals ["a", "b", "b"]. The size check above rejects lists of different lengths.
            for (se in expected) {
                if (se.value == item.value) {
                    foundEqual = true
                    break
                }
            }
            if (!foundEqual) {
                return false
            }
        }

        return true
    }

    /**
     * The default is ANY_OF, so a caller passing only the string gets true when at least one
     * element's isEqual passes. An empty list then gives false.
     */
    fun isEqual(
        expectedValues: String,
        arrayFilterType: ArrayFilterType = ArrayFilterType.ANY_OF
    ): Boolean {
        this.value.forEach {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!it.isEqual(expectedValues)) {
                        return false
                    }
                }

                ArrayFilterType.ANY_OF -> {
                    if (it.isEqual(expectedValues)) {
                        return true
                    }
                }

                else -> {}
            }
        }

        // This line is reached only when no early return fired. It gives true for ALL_OF, where
        // all elements passed or the list is empty. It gives false for ANY_OF and for any other
        // filter type, whose else branch never returns.
        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    fun contains(
        expectedValues: String,
        arrayFilterType: ArrayFilterType
    ): Boolean {
        // The returns inside this inline forEach exit contains itself. startsWith and endsWith
        // below repeat the same loop and change only the per-element check.
        this.value.forEach {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!it.contains(expectedValues)) {
                        return false
                    }
                }

                ArrayFilterType.ANY_OF -> {
                    if (it.contains(expectedValues)) {
                        return true
                    }
                }

                else -> {}
            }
        }

        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    fun startsWith(
        expectedValues: String,
        arrayFilterType: ArrayFilterType
    ): Boolean {
        this.value.forEach {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!it.startsWith(expectedValues)) {
                        return false
                    }
                }

                ArrayFilterType.ANY_OF -> {
                    if (it.startsWith(expectedValues)) {
                        return true
                    }
                }

                else -> {}
            }
        }

        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    fun endsWith(
        expectedValues: String,
        arrayFilterType: ArrayFilterType
    ): Boolean {
        this.value.forEach {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!it.endsWith(expectedValues)) {
                        return false
                    }
                }

                ArrayFilterType.ANY_OF -> {
                    if (it.endsWith(expectedValues)) {
                        return true
                    }
                }

                else -> {}
            }
        }

        return arrayFilterType == ArrayFilterType.ALL_OF
    }
}
