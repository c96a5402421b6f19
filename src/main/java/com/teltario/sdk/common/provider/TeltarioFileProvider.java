/*
 * Subclasses FileProvider unchanged, giving the SDK its own provider class to declare.
 */
package com.teltario.sdk.common.provider;

import android.support.v4.content.FileProvider;

public class TeltarioFileProvider extends FileProvider {
}
