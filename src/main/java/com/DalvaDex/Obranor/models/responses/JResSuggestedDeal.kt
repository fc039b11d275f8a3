/*
 * Wraps one read-only reference to an ArrayList of JDeal suggestions.
 */
package com.DalvaDex.Obranor.models.responses

import com.DalvaDex.Obranor.models.JDeal

import java.util.ArrayList

data class JResSuggestedDeal(val suggestedDeals:ArrayList<JDeal>)
