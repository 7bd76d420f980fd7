package com.altarix.viberatorapp.models

/**
 * priceValue and priceText are set separately; nothing here keeps them consistent with each other.
 */
data class SkuDetails(var productId: String,
                      var title: String,
                      var description: String,
                      var isSubscription: Boolean,
                      var currency: String,
                      var priceValue: Double,
                      var priceText: String,
                      var type: String)
