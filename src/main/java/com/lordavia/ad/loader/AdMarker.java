/*
 * Empty marker interface that AdBase implements; it declares no methods.
 */
package com.lordavia.ad.loader;

public interface AdMarker {
}
