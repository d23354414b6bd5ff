/*
 * Declares no methods, so implementing it adds no calls or behaviour.
 */
package com.rensavo.videomaker.model;

public interface OnLoadMoreListener {
}
