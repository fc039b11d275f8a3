/*
 * Holds a single mutable coupon string, with no parceling or serialization support.
 */
package com.DalvaDex.Obranor.models

class JDiscountCode(var coupon: String)
