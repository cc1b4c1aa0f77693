/*
 * Lists the input kinds a form field can take.
 */
package com.ixtator.sahagozlem.excel

enum class FieldKind { TEXT, MULTILINE, NUMBER, DATE, PHONE }
