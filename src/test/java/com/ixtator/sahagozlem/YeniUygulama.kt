/*
 * Test rule: Robolectric gives each test a new Application but keeps androidx statics, and
 * ViewModelProvider.AndroidViewModelFactory keeps the first test's Application in its singleton, so
 * later tests' SahaViewModel (and its DocumentStore, preferences, cache dir) would live in the first
 * test's data. Put it before the activity rule: @get:Rule(order = 0) val yeni = YeniUygulama().
 */
package com.ixtator.sahagozlem

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

class YeniUygulama : TestRule {
    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
            base.evaluate()
        }
    }
}
