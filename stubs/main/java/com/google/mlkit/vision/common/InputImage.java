// Stands in for ML Kit's InputImage (com.google.mlkit:vision-common), whose recognizer is native
// Android code; here it only carries the bitmap to the tesseract-backed TextRecognizer stand-in.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * An image to recognise: a bitmap and the clockwise rotation that makes it upright.
 */
public final class InputImage {
  private final Bitmap bitmap;
  private final int rotationDegrees;

  private InputImage(Bitmap bitmap, int rotationDegrees) {
    this.bitmap = bitmap;
    this.rotationDegrees = rotationDegrees;
  }

  public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
    return new InputImage(bitmap, rotationDegrees);
  }

  /**
   * The bitmap turned upright; the same bitmap when the rotation is 0.
   */
  public Bitmap getUprightBitmap() {
    if (rotationDegrees % 360 == 0) return bitmap;
    Matrix matrix = new Matrix();
    matrix.postRotate(rotationDegrees);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }
}
