/*
 * Declares the class PhotoUtils, which holds no fields or methods.
 */
package com.evlavia.utils;

public class PhotoUtils {

}
