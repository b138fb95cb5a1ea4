// Stands in for ML Kit's TextRecognition (com.google.mlkit:text-recognition), whose recognizer is
// native Android code; the client it gives runs Debian's tesseract instead.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

/**
 * Entry point for text recognizers.
 */
public final class TextRecognition {
  private TextRecognition() {
  }

  public static TextRecognizer getClient(TextRecognizerOptions options) {
    return new TextRecognizer();
  }
}
