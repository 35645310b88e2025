/*
 * Stand-in for zxing's barcode formats (com.google.zxing.BarcodeFormat): the app names it only as the
 * element type of the formats it hands the decoder (always null), and the typed-code scanner stand-in
 * reads every format alike.
 */
package com.google.zxing;

public enum BarcodeFormat {
}
