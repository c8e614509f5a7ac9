/*
 * Inherits all of its behaviour from FileProvider and adds none.
 */
package com.soltevan.fxmusicplayer;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
