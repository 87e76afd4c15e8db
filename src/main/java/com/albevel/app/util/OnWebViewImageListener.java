/*
 * Callback that receives a clicked image's URL as a string.
 */
package com.albevel.app.util;

public interface OnWebViewImageListener {

    public void onImageClick(String imageUrl);

}
