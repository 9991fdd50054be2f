/*
 * Holds a list of DoubleDataType values and compares the whole list against filter values.
 * Equality with another list ignores order. Each single-value comparison calls the element's own
 * check and combines the per-element results under an ArrayFilterType: ALL_OF needs every element
 * to pass and ANY_OF needs at least one.
 */
package com.moengage.condition.evaluator.internal.model.datatype

import com.moengage.condition.evaluator.internal.model.ArrayFilterType

class DoubleArrayDataType(override val value: List<DoubleDataType>) : DataType<List<DoubleDataType>> {
    // Same size and every element present in the expected list, regardless of order.
    override fun isEqual(expected: List<DoubleDataType>): Boolean {
        if (this.value.size != expected.size) {
            return false
        }

        for (item in this.value) {
            var foundEqual = false
            for (se in expected) {
                if (se.value.toDouble() == item.value.toDouble()) {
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

    fun isEqual(expected: Double, arrayFilterType: ArrayFilterType): Boolean {
        // forEach is inline, so the returns inside it exit the method itself. ALL_OF stops at the
        // first failing element and ANY_OF at the first passing one. With per-element results
        // [true, false], ALL_OF gives false on the second element and ANY_OF gives true on the
        // first.
        this.value.forEach {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!it.isEqual(expected)) {
                        return false
                    }
                }

                ArrayFilterType.ANY_OF -> {
                    if (it.isEqual(expected)) {
                        return true
                    }
                }

                else -> {
                }
            }
        }

        // This line is reached only when no early return fired. For ALL_OF that means every
        // element passed, or the list was empty, so the result is true. For ANY_OF nothing
        // matched, and any other filter type skips every element, so both give false.
        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    fun isLessThan(expected: Double, arrayFilterType: ArrayFilterType): Boolean {
        this.value.forEach {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!it.isLessThan(expected)) {
                        return false
                    }
                }

                ArrayFilterType.ANY_OF -> {
                    if (it.isLessThan(expected)) {
                        return true
                    }
                }

                else -> {
                }
            }
        }

        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    fun isGreaterThan(expected: Double, arrayFilterType: ArrayFilterType): Boolean {
        this.value.forEach {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!it.isGreaterThan(expected)) {
                        return false
                    }
                }

                ArrayFilterType.ANY_OF -> {
                    if (it.isGreaterThan(expected)) {
                        return true
                    }
                }

                else -> {
                }
            }
        }

        return arrayFilterType == ArrayFilterType.ALL_OF
    }

    /**
     * Every element is checked against the same pair of bounds. Otherwise it follows the same
     * early-exit scheme as the methods above, so an empty list gives true only for ALL_OF.
     */
    fun isInBetween(
        lowerRange: Double,
        upperRange: Double,
        arrayFilterType: ArrayFilterType
    ): Boolean {
        this.value.forEach {
            when (arrayFilterType) {
                ArrayFilterType.ALL_OF -> {
                    if (!it.isInBetween(lowerRange, upperRange)) {
                        return false
                    }
                }

                ArrayFilterType.ANY_OF -> {
                    if (it.isInBetween(lowerRange, upperRange)) {
                        return true
                    }
                }

                else -> {
                }
            }
        }

        return arrayFilterType == ArrayFilterType.ALL_OF
    }
}
