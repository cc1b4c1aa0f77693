/*
 * Declares five fixed logo choices; their order follows declaration order.
 */
package com.ixtator.sahagozlem.ui

enum class LogoSecenegi { DISLI_HAC, KALKAN_BARET, IKAZ_UCGENI, ISG_ROZETI, KONTROL_LISTESI }
