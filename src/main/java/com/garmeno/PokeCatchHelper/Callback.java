/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package com.garmeno.PokeCatchHelper;

public interface Callback {
}
