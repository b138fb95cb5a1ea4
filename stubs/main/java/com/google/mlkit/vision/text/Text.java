// Stands in for ML Kit's recognised Text (com.google.mlkit:text-recognition), whose recognizer is
// native Android code; here it holds what tesseract read.
package com.google.mlkit.vision.text;

/**
 * The text recognised in one image, lines separated by "\n".
 */
public final class Text {
  private final String text;

  Text(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
