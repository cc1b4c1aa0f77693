/*
 * Test rule: Robolectric gives each test a new Application but keeps androidx statics, and
 * ViewModelProvider.AndroidViewModelFactory keeps the first test's Application in its singleton, so
 * later tests' SahaViewModel (and its DocumentStore, preferences, cache dir) would live in the first
 * test's data. FileProvider likewise keeps its first path table (an earlier test's cache dir) in a
 * static map, so a later share would find no root for its file. Put it before the activity rule:
 * @get:Rule(order = 0) val yeni = YeniUygulama().
 */
package com.ixtator.sahagozlem

import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

class YeniUygulama : TestRule {
    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
            base.evaluate()
        }
    }
}
