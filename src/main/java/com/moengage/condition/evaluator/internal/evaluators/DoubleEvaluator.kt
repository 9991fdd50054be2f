/*
 * Checks one tracked event attribute against a campaign filter by reading both as doubles and
 * choosing a DoubleDataType comparison by the filter's operator. A missing filter value returns
 * before any parsing. BETWEEN also needs value1, and IN reads the filter value as a JSON array
 * instead of a single number.
 */
package com.moengage.condition.evaluator.internal.evaluators

import com.moengage.condition.evaluator.LoggerHandler
import com.moengage.condition.evaluator.internal.model.AttributeFilter
import com.moengage.condition.evaluator.internal.model.SupportedOperator
import com.moengage.condition.evaluator.internal.model.datatype.DoubleDataType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

internal class DoubleEvaluator : Evaluator {

    private val tag = "ConditionEvaluator_DoubleEvaluator"

    override fun evaluate(
        campaignAttributeFilter: AttributeFilter,
        trackedEventAttributes: JsonElement
    ): Boolean {
        LoggerHandler.log { "$tag evaluate(): $trackedEventAttributes" }

        val filterValue = campaignAttributeFilter.value
        // With no filter value only EXISTS can hold, so every other operator gives false without
        // the event attribute being read.
        if (filterValue == null) {
            LoggerHandler.log { "$tag evaluate(): filter value is null" }
            return campaignAttributeFilter.operator == SupportedOperator.EXISTS
        }

        // The attribute is parsed before the operator is checked, so a non-primitive or
        // non-numeric attribute makes kotlinx parsing throw even when the operator is unsupported.
        val inputData = DoubleDataType(trackedEventAttributes.jsonPrimitive.double)
        val operator = campaignAttributeFilter.operator
        return when (operator) {
            SupportedOperator.EQUAL_TO -> {
                inputData.isEqual(filterValue.jsonPrimitive.double)
            }

            SupportedOperator.LESS_THAN -> {
                inputData.isLessThan(filterValue.jsonPrimitive.double)
            }

            SupportedOperator.GREATER_THAN -> {
                inputData.isGreaterThan(filterValue.jsonPrimitive.double)
            }

            SupportedOperator.BETWEEN -> {
                val filterValue2 = campaignAttributeFilter.value1
                // A missing value1 gives false rather than throwing.
                if (filterValue2 == null) {
                    LoggerHandler.log { "$tag evaluate(): value1 can't be null for between operator" }
                    return false
                }
                inputData.isInBetween(
                    filterValue.jsonPrimitive.double,
                    filterValue2.jsonPrimitive.double
                )
            }

            SupportedOperator.IN -> {
                // True when any array element equals the input: filter [1, 2.5] with input 2.5
                // matches on the second element, and an empty array gives false.
                filterValue.jsonArray.find {
                    it.jsonPrimitive.double == inputData.value.toDouble()
                }?.run {
                    true
                } ?: false
            }

            else -> {
                LoggerHandler.log { "$tag evaluate(): operator not supported" }
                false
            }
        }
    }
}
