// Stands in for ML Kit's Latin-script TextRecognizerOptions (com.google.mlkit:text-recognition),
// whose recognizer is native Android code; the stand-in recognizer reads English and Polish.
package com.google.mlkit.vision.text.latin;

/**
 * Options for recognising Latin-script text.
 */
public final class TextRecognizerOptions {
  public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

  private TextRecognizerOptions() {
  }
}
